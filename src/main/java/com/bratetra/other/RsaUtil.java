/*
 * Encrypts bytes with an RSA public key assembled at run time from the modulus in the app config
 * and values supplied by JniUtils. Any failure yields null instead of an exception.
 */
package com.bratetra.other;

import com.rensabex.JniUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	public static byte[] encrypt(final byte[] text) {
		byte[] encrypted = null;
		try {
			final PublicKey key = loadPublicKey();
			final Cipher cipher = Cipher.getInstance(new String(JniUtils.d()));
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = cipher.doFinal(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	private static PublicKey loadPublicKey() {
		// The exponent and the modulus are parsed from strings in the same radix, the int that
		// JniUtils.b() returns.
		final BigInteger exponent = new BigInteger(new String(
				JniUtils.a()), JniUtils.b());
		final BigInteger modulus = new BigInteger(
				AppConfig.getInstance().publicKey, JniUtils.b());
		final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
		PublicKey publicKey= null;
		try {
			// A failure here returns null; cipher.init then rejects the null key, and encrypt
			// returns null.
			publicKey = KeyFactory.getInstance(new String(JniUtils.c()))
					.generatePublic(spec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    return publicKey;
	}
}
