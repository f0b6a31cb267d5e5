/*
 * A serializable pair of a clip's file path and its duration.
 */
package com.garbeto.media.facade.record;

import java.io.Serializable;

public class VideoClip implements Serializable {
    public String path;
    public long duration;
}
