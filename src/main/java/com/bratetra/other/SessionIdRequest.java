/*
 * Builds the session request body as JSON text bytes. It holds the public key, a signature made by
 * RSA-encrypting the device id, and an encrypted body carrying the app's secret id and key, SDK
 * version, device identifiers, package name, device model, OS release, locale and network type.
 */
package com.bratetra.other;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class SessionIdRequest extends BaseHttpRequest {

	public SessionIdRequest(Context context) {
		super(context);
	}

	@Override
	protected byte[] buildBody() {
		JSONObject requestEntity = new JSONObject();
		try {
			Logger.debug("SessionIdRequest", "buildBody--- publicKey="
					+ AppConfig.getInstance().publicKey);

			byte[] signature = RsaUtil.encrypt(AppConfig.getInstance().deviceId.getBytes());
			Logger.debug("SessionIdRequest", "sign--" + Base64Utils.encode(signature));

			requestEntity.put("publickey", AppConfig.getInstance().publicKey);
			requestEntity.put("sign", Base64Utils.encode(RsaUtil.encrypt(AppConfig
					.getInstance().deviceId.getBytes())));

			JSONObject body = new JSONObject();
			body.put("secret_id", AppConfig.getInstance().secretId);
			body.put("secret_key", AppConfig.getInstance().appSecret);
			body.put("sdk_version", "1.15");
			body.put("imei", DeviceInfo.getImei(contextRef.get()));
			body.put("mac", DeviceInfo.getMac(contextRef.get()));
			body.put("package", StoragePaths.packageName);
			body.put("os", 4);
			body.put("model", Build.MODEL);
			body.put("version", Build.VERSION.RELEASE);
			body.put("country", Locale.getDefault().getCountry());
			body.put("language", Locale.getDefault().getLanguage());
			body.put("network", String.valueOf(NetworkUtils.getNetworkType(contextRef.get())));
			// The channel is sent only when one is set.
			if (!TextUtils.isEmpty(AppConfig.getInstance().channel)) {
				body.put("dianjin_channel", AppConfig.getInstance().channel);
			}
			// The inner JSON is encrypted with CryptoUtils and Base64-encoded before it goes into
			// the outer object, so only publickey and sign are readable fields.
			byte[] bodydata = CryptoUtils.encrypt(body.toString().getBytes());
			requestEntity.put("body", Base64Utils.encode(bodydata));

			Logger.debug("SessionIdRequest", "requestEntity="+requestEntity.toString());
			return requestEntity.toString().getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the body returns null instead of a body.
			return null;
		}
	}

}
