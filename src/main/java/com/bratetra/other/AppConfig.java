package com.bratetra.other;

/**
 * Shared SDK settings and session state (one instance per process).
 */
public class AppConfig {
	private static AppConfig instance;

	/** secret_id sent with every request (the screen argument of initialize). */
	public int secretId;
	public String appSecret;
	/** Manifest channel, sent as dianjin_channel. */
	public String channel;
	/** RSA public key (hex) from the server or preferences. */
	public String publicKey;
	public String deviceId;
	/** Token from the session reply. */
	public String token;
	/** Session id from the session reply. */
	public byte[] sessionId = new byte[32];
	/** is_show_shop of the session reply. */
	public boolean showShop;

	/**
	 * Created lazily under the class lock; every caller shares the one instance.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
