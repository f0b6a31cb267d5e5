package com.uc.base.router;

import com.uc.base.router.elements.RouteRequest;

/**
 * Single entry point; the boolean reports whether the request was handled.
 */
public interface IFabricator {

	/**
	 * 处理routeRequest请求，执行相应的操作。
	 *
	 * @param routeRequest 请求
	 * @return true 处理成功，false 处理异常
	 */
	boolean dispatch(RouteRequest routeRequest);
}
