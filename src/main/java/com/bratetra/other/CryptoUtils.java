/*
 * Encrypts bytes with a cipher keyed from the device id, and produces random hex strings. encrypt
 * builds a key spec from the device id padded by padKey and an IV from its first bytes via
 * buildIv, then encrypts the whole input in one doFinal. Algorithm names, lengths and the hex
 * alphabet all come from JniUtils.
 */
package com.bratetra.other;

import com.rensabex.JniUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {

	public static byte[] encrypt(byte[] data) throws NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException {
		byte[] raw = AppConfig.getInstance().deviceId.getBytes();
		String algorithm = new String(JniUtils.g());
		Cipher cipher = Cipher.getInstance(algorithm);
		SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(JniUtils.f()));
		// the key is the zero-padded device id, the IV its leading unpadded bytes
		DESedeKeySpec spec = new DESedeKeySpec(padKey(raw));
		SecretKey key = factory.generateSecret(spec);
		IvParameterSpec ivSpec = buildIv(raw);
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		return cipher.doFinal(data);
	}

	/**
	 * Returns raw unchanged when it already has at least keyLength bytes; otherwise copies it into
	 * a new array of exactly keyLength bytes with the tail left as zeros, e.g. 5 raw bytes and a
	 * length of 8 give the 5 bytes followed by 3 zeros.
	 */
	private static byte[] padKey(byte[] raw) {
		int keyLength = JniUtils.h();
		byte[] temp = null;
		if (raw.length < keyLength) {
			temp = new byte[keyLength];
			byte[] patchBytes = new byte[keyLength - raw.length];
			for (int i = 0; i < keyLength - raw.length; i++) {
				patchBytes[i] = 0;
			}
			System.arraycopy(raw, 0, temp, 0, raw.length);
			System.arraycopy(patchBytes, 0, temp, raw.length, keyLength - raw.length);
		} else {
			temp = raw;
		}
		return temp;
	}

	/**
	 * Takes the first ivSize bytes of the unpadded id, so the id must be at least that long or
	 * arraycopy throws IndexOutOfBoundsException.
	 */
	private static IvParameterSpec buildIv(byte[] keyBytes) {
		int ivSize = JniUtils.i();
		byte[] iv = new byte[ivSize];
		System.arraycopy(keyBytes, 0, iv, 0, ivSize);
		return new IvParameterSpec(iv);
	}

	/**
	 * Built once at class load from the bytes of JniUtils.e() decoded as UTF-8; generateRandomHex
	 * indexes it with values 0 to 15.
	 */
	private static char hexDigits[] = toCharArray(JniUtils.e());

	public static String generateRandomHex() {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance(new String(JniUtils.f()));
			SecretKey key = kgen.generateKey();
			byte[] raw = key.getEncoded();
			int keyLength = JniUtils.h();
			StringBuilder str = new StringBuilder(keyLength);
			// Each of the first keyLength/2 key bytes yields two digits, high nibble first, so an
			// even length gives keyLength characters; e.g. byte 0x3C appends hexDigits[3] then
			// hexDigits[12].
			for (int i = 0; i < keyLength / 2; i++) {
				str.append(hexDigits[(raw[i] & 0xf0) >>> 4]);
				str.append(hexDigits[raw[i] & 0x0f]);
			}
			return str.toString();
		} catch (NoSuchAlgorithmException e) {
			// Returns null when the key generator algorithm is not available.
			e.printStackTrace();
			return null;
		}
	}

	private static char[] toCharArray(byte[] value) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(value.length);
		bb.put(value);
		bb.flip();
		CharBuffer cb = cs.decode(bb);
		return cb.array();
	}
}
