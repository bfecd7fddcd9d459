/*
 * Builds a random string of uppercase letters and digits.
 */
package com.bratetra.other;

import java.util.Random;

public class RandomStringGenerator {

	public static String randomString(int length) {
		String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer result = new StringBuffer();
		Random rand = new Random();
		for (int i = 0; i < length; i++) {
			// 36 is the alphabet's length; each position is drawn independently.
			int randPos = rand.nextInt(36);
			result.append(str.substring(randPos, randPos + 1));
		}
		return result.toString();
	}
}
