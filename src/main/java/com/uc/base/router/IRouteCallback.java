package com.uc.base.router;

import com.uc.base.router.elements.RouteRequest;

/**
 * 路由请求回调，表示路由请求处理完毕，路由的结果。
 *
 */
public interface IRouteCallback {

	/**
	 * 路由操作完成，入参中的 statusCode 返回路由结果码。
	 *
	 * @param routeRequest 路由请求
	 * @param statusCode 处理状态
	 */
	void onRouteAction(RouteRequest routeRequest, RouteStatusCode statusCode);

	/**
	 * 路由处理状态结果。
	 */
	enum RouteStatusCode {
		/**
		 * On failure Router picks REFER, NOT_FOUND or DO_NOTHING by which fallback path is
		 * configured.
		 */
		OK,         // 路由请求分发处理成功
		REFER,      // 失败引用跳转，即原来的request执行失败后，跳转到另一个链接
		NOT_FOUND,  // 请求链接无法处理
		DO_NOTHING  // 什么都不做
	}
}
