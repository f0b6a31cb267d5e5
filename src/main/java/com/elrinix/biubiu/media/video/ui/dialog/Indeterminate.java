package com.elrinix.biubiu.media.video.ui.dialog;

/** Implemented by views that show an indeterminate animation. */
public interface Indeterminate {

  /**
   * Sets the speed of the indeterminate animation, used as a scalar for the animation speed.
   */
  void setAnimationSpeed(float speed);
}
