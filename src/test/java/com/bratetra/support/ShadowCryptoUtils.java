package com.bratetra.support;

import com.bratetra.other.CryptoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Test double: the cipher and keys come from JniUtils' natives, which this JVM lacks, so requests
 * pass through unencrypted and the device id is random hex.
 */
@Implements(CryptoUtils.class)
public class ShadowCryptoUtils {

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
