/*
 * Stand-in for the native library DianJin-jni (JniUtils) where CryptoUtils calls it: the cipher
 * and keys come from its natives, which this JVM lacks, so requests pass through unencrypted and
 * the device id is random hex. A Robolectric shadow for the tests and the example host.
 */
package nativecrypto;

import com.bratetra.other.CryptoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(CryptoUtils.class)
public class ShadowCryptoUtils {

	/**
	 * Empty, so the static initializer of CryptoUtils never runs under Robolectric.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static byte[] encrypt(byte[] data) {
		return data;
	}

	@Implementation
	protected static String generateRandomHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
