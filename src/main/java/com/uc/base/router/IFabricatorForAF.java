package com.uc.base.router;

import java.util.HashMap;

/**
 * Generated for activity and fragment hosts: puts the host's RouteTarget into the engine's map.
 */
public interface IFabricatorForAF {

	/**
	 * 注册路由目标。
	 *
	 * @param rawTargets host 到 RouteTarget 的映射
	 */
	void loadRouteMetas(HashMap rawTargets);
}
