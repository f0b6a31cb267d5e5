/*
 * Routes string paths through one shared singleton instance. createRequest parses a path into a
 * RouteRequest bound to the singleton's Navigator. Navigation runs the optional single
 * interceptor, then the engine's fabricate step, then the interceptor service. It then either
 * starts an Activity or dispatches inside the process, and finally reports a status to the
 * request's callback. A failed route can trigger one follow-up navigation to the request's
 * referUrl or the default path. lastPath and repeatCount persist across calls so that repeated
 * failures stop.
 */
package com.uc.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.uc.base.router.concurrent.ThreadPools;
import com.uc.base.router.log.LoggerImpl;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.impls.FabricateEngineImpl;
import com.uc.base.router.impls.InterceptorServiceImpl;
import com.uc.base.router.impls.interfaces.IFabricateEngine;
import com.uc.base.router.impls.interfaces.IInterceptorService;
import com.uc.base.router.impls.interfaces.INavigation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 外部调用入口，路由。
 */
public final class Router {

	// 日志输出
	static ILogger logger = new LoggerImpl();

	// 线程池
	private volatile static ThreadPoolExecutor executor = ThreadPools.createExecutor();

	/**
	 * Lazy holder: the Router and its collaborators are built on first use of Holder, such as from
	 * getInstance or createRequest.
	 */
	private static final class Holder {
		private static Router instance = new Router();
	}

	/**
	 * Only one interceptor is held; it stays null, and the first interception stage is skipped,
	 * until setInterceptor is called.
	 */
	private IInterceptor interceptor = null;                // 编排：拦截器
	private IFabricateEngine fabricateEngine = null;        // 编排：接口装配
    private IInterceptorService interceptorService = null;  // 编排：拦截器服务
	private Navigator navigation = null;                    // 编排：导航
	private String defaultPath = null;                      // 编排：默认路由
	/**
	 * Compared with each routed request's full URI string, not only its path.
	 */
	private String lastPath = null;                         // 上一次访问链接
	/**
	 * Counts consecutive routes of the same URI; finishRoute stops issuing fallbacks once it
	 * reaches 5.
	 */
	private int repeatCount = 0;                            // 同一条链接重复调用的次数

	/**
	 * 获获取路由。
	 * @return
	 */
	public static Router getInstance() {
		// The service, navigator and engine are created once, in the constructor, so handlers
		// and targets registered with the engine are kept.
		return Holder.instance;
	}

	/**
	 * 注册路由节点（含 RouteAction 方法的对象）。
	 * @param routeTable 路由节点
	 * @return
	 */
	public final Router register(Object routeTable) {
		fabricateEngine.injectRouteNode(routeTable);
		return this;
	}

	/**
	 * 设置拦截器，同 setInterceptor。
	 * @param interceptor 拦截器
	 * @return
	 */
	public final Router addInterceptor(IInterceptor interceptor) {
		// Replaces any earlier interceptor rather than adding a second one.
		return setInterceptor(interceptor);
	}

	/**
	 * 设置拦截器。
	 * @param interceptor 拦截器
	 * @return
	 */
	public final Router setInterceptor(IInterceptor interceptor) {
		this.interceptor = interceptor;
		return this;
	}

	/**
	 * 设置默认跳转。
	 * @param defaultPath 跳转
	 * @return
	 */
	public final Router setDefaultPath(String defaultPath) {
		this.defaultPath = defaultPath;
		return this;
	}

	/**
	 * 创建路由请求。
	 * @param path 路径
	 * @return 路径请求
	 */
	public static RouteRequest createRequest(String path) {
		logger.debug("UCRouter::", "====UACRouter=path=" + path);
		// Reading Holder.instance here initialises the singleton if needed, so a request can be
		// created before getInstance is ever called.
		Navigator navigation = Holder.instance.navigation;
		long startTime = SystemClock.uptimeMillis();
		RouteRequest request = new RouteRequest();
		request.ensureExtras();
		request.ensureExtras();
		request.extras.putLong("start", startTime);
		request.navigator = navigation;
		request.uri = Uri.parse(path);
		request.path = request.uri.getPath();
		request.host = request.uri.getHost();
		request.callback = null;
		return request;
	}

	/**
	 * 路由处理。
	 * @param context 上下文
	 * @param request 请求
	 * @param requestCode 请求码
	 */
	final void route(Context context, RouteRequest request, int requestCode) {

		// 判断请求是否处于重复，防止死循环
		if (lastPath != null && lastPath.equals(request.uri.toString())) {
			// Example: if a failing default path D falls back to D again, each repeat of D raises
			// repeatCount (0, 1, 2, 3, 4, 5). At 5 the fallback chain ends.
			repeatCount++;
		} else {
			lastPath = request.uri.toString();
			repeatCount = 0;
		}

		// Only ACTIVITY and INNER are handled; any other type finishes without the fallback and
		// without the callback.
		switch (request.type) {
			case ACTIVITY:

				// 执行路由
				if (context == null) {
					// With no context, the request is reported as failed without attempting a
					// launch.
					finishRoute(context,request, requestCode, false);
				} else {
					finishRoute(context, request, requestCode, startActivity(context, request, requestCode));
				}
				break;
			case INNER:
				finishRoute(context, request, requestCode, fabricateEngine.dispatch(request));
				break;
			default:
		}
	}

	/**
	 * 路由完成退出。
	 * @param context 上下文
	 * @param request 请求
	 * @param requestCode 请求码
	 * @param success 是否成功
	 */
	private void finishRoute(Context context, RouteRequest request, int requestCode, boolean success) {

		// 处理失败路由回调
		if (!success && repeatCount < 5) {

			String path;
			// A non-null referUrl takes precedence over defaultPath, even when it is empty, in
			// which case the length check below skips the fallback.
			if (request.referUrl != null) {
				path = request.referUrl;
			} else {
				path = defaultPath;
			}

			try {
				if (path != null && path.length() > 0) {
					// The fallback request is created fresh, so the original request's extras and
					// callback do not carry over.
					createRequest(path).navigate(context, requestCode);
				}
			} catch (Exception e) {
				StringWriter res = new StringWriter();
				e.printStackTrace(new PrintWriter(res));
				// A failing fallback is only logged; the callback below still runs.
				logger.debug("UCRouter::", "====UACRouter Exception for path=" + path + " with " + res.toString());
			}
		}

		// 处理路由回调
		if (request.callback != null) {

			IRouteCallback.RouteStatusCode routeCode = IRouteCallback.RouteStatusCode.OK;

			// Status precedence on failure: a non-empty referUrl gives REFER, otherwise a
			// non-empty defaultPath gives NOT_FOUND, otherwise DO_NOTHING.
			if (!success) {
				if (request.referUrl != null && request.referUrl.length() > 0) {
					routeCode = IRouteCallback.RouteStatusCode.REFER;
				} else if (defaultPath != null && defaultPath.length() > 0) {
					routeCode = IRouteCallback.RouteStatusCode.NOT_FOUND;
				} else {
					routeCode = IRouteCallback.RouteStatusCode.DO_NOTHING;
				}
			}

			request.callback.onRouteAction(request, routeCode);
		}
	}

	/**
	 * 路由之打开视图页面。
	 * @param context 上下文
	 * @param request 请求
	 * @param requestCode 请求码
	 * @return 启动成功或失败
	 */
	@SuppressWarnings("rawtypes")
	private static boolean startActivity(Context context, RouteRequest request, int requestCode) {

		// Without a target class nothing can be launched, so the method returns false.
		if (request.targetClass != null) {

			try {

				final Intent intent = new Intent(context, request.targetClass);

				if (request.extras != null) {
					// All extras travel as one Bundle-style value under "router_extra"; receivers
					// must read that key.
					intent.putExtra("router_extra", request.extras);
				}

				if (request.extras != null) {
					// A positive "with_flags" value replaces the intent's flags entirely, because
					// setFlags is used rather than addFlags.
					int flag = request.extras.getInt("with_flags");
					if (flag > 0) {
						intent.setFlags(flag);
					}
				}

				if (context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, requestCode);
				} else {
					// Android requires FLAG_ACTIVITY_NEW_TASK when starting an Activity from a
					// non-Activity context; it is added after any custom flags, so it is not lost.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

				// True only means the start call did not throw, not that the Activity actually
				// opened.
				return true;

			} catch (Exception e) {
				StringWriter res = new StringWriter();
				e.printStackTrace(new PrintWriter(res));
				logger.debug("UCRouter::", "====UACRouter Exception for " + res.toString());
			}
		}

		return false;
	}

	/**
	 * 获取线程池。
	 * @return 线程池
	 */
	public static synchronized ThreadPoolExecutor getExecutor() {
		return executor;
	}

	/**
	 * 获取日志对象。
	 * @return logger
	 */
	public static ILogger getLogger() {
		return logger;
	}

    /**
     * 构造方法私有化。
     */
	private Router() {
		interceptorService = new InterceptorServiceImpl();
		navigation         = new Navigator();
		// The engine is shared by register, the fabricate step and INNER dispatch, so nodes
		// registered once serve every request.
		fabricateEngine    = new FabricateEngineImpl();
	}

	/**
	 * 导航功能实现。
	 */
	private final class Navigator implements INavigation {

		@Override
		public final void navigation(final Context context,
									 final RouteRequest request,
									 final int requestCode,
									 final NavigationCallback callback) {

			// 判断是否进行拦截
			if (interceptor != null && interceptor.isNeedIntercept(request.path)) {

				// The interceptor may resume asynchronously; navigation returns right away and the
				// later stages run inside onContinue.
				interceptor.process(request, new InterceptorCallback() {
					@Override
					public void onInterrupt(RouteRequest request, Throwable e) {
						if (callback != null) {
							callback.onLost(request);
						}
					}

					@Override
					public void onContinue(RouteRequest request) {
						// The same sequence as the direct path below: fabricate, report onFound,
						// then the interceptor service or a direct route.
						fabricateEngine.fabricate(request);

						if (callback != null) {
							callback.onFound(request);
						}

						// skipInterceptors bypasses only the interceptor service, not the single
						// interceptor checked above.
						if (!request.skipInterceptors) {
							interceptorService.doInterception(request, new InterceptorCallback() {
								@Override
								public void onInterrupt(RouteRequest routePostcard, Throwable e) {
									if (callback != null) {
										callback.onLost(routePostcard);
									}

									logger.info("UCRouter::", "Navigation failed, termination by interceptor : " + e.getMessage());
								}

								@Override
								public void onContinue(RouteRequest postcard) {
									route(context, postcard, requestCode);
								}
							});
						} else {
							route(context, request, requestCode);
						}
					}
				});
				return;
			}

			// 进行直接路由
			fabricateEngine.fabricate(request);

			if (callback != null) {
				// onFound fires before the interceptor service runs, so a callback may receive
				// onFound and then onLost for the same request.
				callback.onFound(request);
			}

			if (!request.skipInterceptors) {
				interceptorService.doInterception(request, new InterceptorCallback() {
					@Override
					public void onInterrupt(RouteRequest postcard, Throwable e) {
						if (callback != null) {
							callback.onLost(postcard);
						}

						logger.info("UCRouter::", "Navigation failed, termination by interceptor : " + e.getMessage());
					}

					@Override
					public void onContinue(RouteRequest postcard) {
						// The request passed back by the service, which may be a different object,
						// is the one that gets routed.
						route(context, postcard, requestCode);
					}
				});
			} else {
				route(context, request, requestCode);
			}
		}
	}
}
