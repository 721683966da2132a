package com.garbenor.masteran_lovebird;

/**
 * Receives a track's tags, or null when it has none or they can't be read.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
