package com.garbenor.masteran_lovebird;

/**
 * What a look at a track's audio found.
 */
public class AudioInfo {

    public final String path;
    /** Length in bytes, -1 when unknown (a live stream). */
    public final long length;

    public AudioInfo(String path, long length) {
        this.path = path;
        this.length = length;
    }
}
