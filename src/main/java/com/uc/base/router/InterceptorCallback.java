package com.uc.base.router;

import com.uc.base.router.elements.RouteRequest;

/**
 * 拦截操作回调。
 */
public interface InterceptorCallback {

	/**
	 * 中断请求交互
	 * @param request 请求
	 */
	void onInterrupt(RouteRequest request, Throwable e);

	/**
	 * 继续请求交互
	 * @param request 请求
	 */
	void onContinue(RouteRequest request);
}
