package com.calleto.untilb;

/**
 * 广告回调接口
 * */
public interface AdListener2 {
	/**
	 * 加载成功的广告回调,广告数据加载成功时，回调此方法
	 * @param hint 位置/名字
	 */
	void onAdLoaded(String hint);

	/**
	 * 加载错误，拉取广告数据失败
	 * @param error 错误描述
	 */
	void onAdError(String error);
}
