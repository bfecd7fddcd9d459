/*
 * Stand-in for the native library DianJin-jni (JniUtils) where RsaUtil calls it: the RSA
 * parameters come from its natives, which this JVM lacks, so bytes pass through. A Robolectric
 * shadow for the tests and the example host.
 */
package nativecrypto;

import com.bratetra.other.RsaUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RsaUtil.class)
public class ShadowRsaUtil {

	@Implementation
	protected static byte[] encrypt(byte[] text) {
		return text;
	}
}
