package com.bratetra.other;

/**
 * Shared SDK settings and session state (one instance per process).
 */
public class AppConfig {
	private static AppConfig instance;

	/** secret_id sent with every request (the screen argument of initialize). */
	public int versionCode;
	public String appSecret;
	/** Manifest channel, sent as dianjin_channel. */
	public String sessionToken;
	/** RSA public key (hex) from the server or preferences. */
	public String sourceId;
	public String deviceId;
	/** Token from the session reply. */
	public String channel;
	/** Session id from the session reply. */
	public byte[] key = new byte[32];
	public boolean debugMode;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
