package com.bratetra.listener;

/**
 * 广告墙状态监听器
 */
public interface OfferWallStateListener {
	/**
	 * 当积分墙状态变化时候调用
	 * 
	 * @param state
	 *            广告墙最新状态
	 * */
	void onOfferWallState(int state);
}
