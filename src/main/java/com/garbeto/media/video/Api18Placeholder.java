package com.garbeto.media.video;

import android.annotation.TargetApi;

/**
 * Has no members. It is the parameter type of the deprecated setSurfaceRecorder.
 */
@TargetApi(18)
public final class Api18Placeholder {}
