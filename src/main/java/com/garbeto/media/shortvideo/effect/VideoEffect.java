/*
 * Serializable effect settings: a type that defaults to 1, plus intensity and brightness.
 */
package com.garbeto.media.shortvideo.effect;

import java.io.Serializable;

//视频特效
class VideoEffect implements Serializable {
    int type = 1;
    float intensity = 0.0f;
    float brightness = 0.0f;
}
