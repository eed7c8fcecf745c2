package com.prisario.richeditorlibrary.entity;

/**
 * A doodle background: the resource name of the image, the thumbnail shown in the picker, and
 * whether the image ships with the app (preset) or is downloaded.
 */
public class DoodleBg {
    private final String resName;
    private final int thumb;
    private final boolean preset;

    public DoodleBg(String resName, int thumb) {
        this(resName, thumb, false);
    }

    public DoodleBg(String resName, int thumb, boolean preset) {
        this.resName = resName;
        this.thumb = thumb;
        this.preset = preset;
    }

    public String getResName() {
        return resName;
    }

    public int getThumb() {
        return thumb;
    }

    public boolean isPreset() {
        return preset;
    }
}
