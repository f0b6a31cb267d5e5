/*
 * Carries the outcome of one page fetch, its reload-or-append flag, the parsed items and any error
 * text.
 */
package com.elrinix.biubiu.media.video.music;

import com.elrinix.biubiu.media.video.bean.MaterialEntity;

import java.util.List;

public final class MusicListResult {
    public boolean success;
    public boolean refresh;
    public List<MaterialEntity> musics;
    public String errorMessage;
}
