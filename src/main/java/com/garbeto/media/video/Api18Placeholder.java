/*
 * Empty class that serves as the parameter type of VideoRenderer's deprecated, no-op
 * setSurfaceRecorder.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Api18Placeholder {}
