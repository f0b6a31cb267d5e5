package com.uc.base.router;

import com.uc.base.router.elements.RouteRequest;

/**
 * 拦截器接口，用于拦截转发的路由请求。
 */
public interface IInterceptor {

	/**
	 * 拦截前置处理。
	 *
	 * @param path 请求路径
	 * @return false 不拦截，true 拦截
	 */
	boolean isNeedIntercept(String path);

	/**
	 * 进行拦截。
	 *
	 * @param routeRequest 请求
	 * @param callback 回调
	 */
	void process(RouteRequest routeRequest, InterceptorCallback callback);
}
