package com.bratetra.other;

/**
 * Last known balance and the money unit/name of the offer list.
 */
public class BalanceStore {
	private static BalanceStore instance;

	/**
	 * All three stay null until a caller assigns them.
	 */
	public String balance;
	public String moneyUnit;
	public String moneyName;

	public static synchronized BalanceStore getInstance() {
		if (instance == null) {
			instance = new BalanceStore();
		}
		return instance;
	}
}
