/*
 * Only nests a listener interface with a single no-argument callback.
 */
package com.uc.base.router.elements;

public final class TransitionInfo {

  public interface TransformFinishedListener {
    void onFinished();
  }
}
