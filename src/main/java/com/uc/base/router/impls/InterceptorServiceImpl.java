/*
 * Runs the interceptors that fabricate attached to a request, one after another, on the Router
 * executor, and reports the outcome to the callback. A latch sized to the interceptor count is
 * awaited for up to timeoutSeconds. A count still above zero is reported as a timeout, a recorded
 * interruptReason as an interrupt, and anything else as continue.
 */
package com.uc.base.router.impls;

import com.uc.base.router.IInterceptor;
import com.uc.base.router.InterceptorCallback;
import com.uc.base.router.Router;
import com.uc.base.router.concurrent.DrainableLatch;
import com.uc.base.router.elements.RouteRequest;
import com.uc.base.router.impls.interfaces.IInterceptorService;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class InterceptorServiceImpl implements IInterceptorService {

  @Override
  public final void doInterception(RouteRequest routeRequest,
      InterceptorCallback interceptorCallback) {
    final List<IInterceptor> interceptors = routeRequest.interceptors;
    // With no interceptors, the callback continues at once on the calling thread.
    if (interceptors == null || interceptors.size() <= 0) {
      interceptorCallback.onContinue(routeRequest);
      return;
    }
    Router.getExecutor().execute(
        new Runnable() {

          @Override
          public final void run() {
            DrainableLatch latch = new DrainableLatch(interceptors.size());
            try {
              runInterceptor(0, latch, routeRequest);
              latch.await(routeRequest.timeoutSeconds, TimeUnit.SECONDS);
              if (latch.getCount() > 0) {
                interceptorCallback.onInterrupt(routeRequest,
                    new RuntimeException("The interceptor processing timed out."));
              } else if (routeRequest.interruptReason != null) {
                interceptorCallback.onInterrupt(routeRequest,
                    new RuntimeException(routeRequest.interruptReason.toString()));
              } else {
                interceptorCallback.onContinue(routeRequest);
              }
            } catch (Exception exception) {
              // Exceptions thrown by an interceptor's process method, or by the wait, also end in
              // an interrupt.
              interceptorCallback.onInterrupt(routeRequest, exception);
            }
          }
        });
  }

  /**
   * Recursive step: every onContinue counts down and starts interceptor index + 1.
   */
  static void runInterceptor(
      final int index,
      final DrainableLatch latch,
      final RouteRequest routeRequest) {
    if (index < routeRequest.interceptors.size()) {
      routeRequest.interceptors.get(index).process(routeRequest, new InterceptorCallback() {

        @Override
        public final void onContinue(RouteRequest routeRequest) {
          // Each continue counts down before starting the next interceptor, so the chain runs
          // strictly in list order.
          latch.countDown();
          runInterceptor(index + 1, latch, routeRequest);
        }

        @Override
        public final void onInterrupt(RouteRequest routeRequest, Throwable throwable) {
          // A missing message stores a RuntimeException whose toString later becomes the interrupt
          // text; otherwise the message string itself is stored, so an interrupt with message
          // login ends in onInterrupt with message login.
          routeRequest.interruptReason = throwable == null || throwable.getMessage() == null
              ? new RuntimeException("No message.")
              : throwable.getMessage();
          latch.drain();
        }
      });
    } else {
      latch.countDown();
    }
  }
}
