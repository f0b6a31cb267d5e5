/*
 * Contract for a view that supplies a progress label, itself, and a horizontal touch position.
 */
package com.elrinix.biubiu.media.video.ui.edit;

import android.view.View;

/**
 * 锚点 view 接口
 */
public interface IAnchorView {
  String getProgressString();

  View getView();

  float getTouchX();
}
