package com.garbenor.masteran_lovebird;

/**
 * One track of a playlist.
 */
public class AudioItem {

    /** URL or file path of the track's audio. */
    public String path;
    public String title;
    public String description;
    public String type;

    public AudioItem(String path, String title, String description, String type) {
        this.path = path;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
