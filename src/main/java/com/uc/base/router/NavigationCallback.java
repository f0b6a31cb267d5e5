package com.uc.base.router;

import com.uc.base.router.elements.RouteRequest;

/**
 * 匹配处理回调。
 */
public interface NavigationCallback {

	/**
	 * 中断回调
	 * @param request 请求
	 */
	void onLost(RouteRequest request);

	/**
	 * 继续回调
	 * @param request 请求
	 */
	void onFound(RouteRequest request);
}
