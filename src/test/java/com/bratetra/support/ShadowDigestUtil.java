package com.bratetra.support;

import com.bratetra.other.DigestUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test double: the RSA parameters come from JniUtils' natives, so bytes pass through. */
@Implements(DigestUtil.class)
public class ShadowDigestUtil {

	@Implementation
	protected static byte[] encrypt(byte[] text) {
		return text;
	}
}
