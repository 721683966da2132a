package com.garbenor.masteran_lovebird;

/**
 * The tags of a track.
 */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
    /** The album artist. */
    public String performer;
}
