/*
 * Carries three text counts as a Parcelable. WordInfoParser fills them with set, and the parcel
 * passes them between components.
 */
package com.prisario.richeditorlibrary.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counts of a note's text, filled by WordInfoParser and shown in the details dialog.
 */
public class WordInfo implements Parcelable {
    private int wordCount;
    private int charCount;
    private int charCountWithSpace;

    /**
     * All counts are 0 until set is called.
     */
    public WordInfo() {
    }

    public int getWordCount() {
        return wordCount;
    }

    /**
     * Characters other than whitespace.
     */
    public int getCharCount() {
        return charCount;
    }

    /**
     * All characters, spaces included, line breaks not.
     */
    public int getCharCountWithSpace() {
        return charCountWithSpace;
    }

    /**
     * Replaces all three counts together. WordInfoParser never passes a charCount above
     * charCountWithSpace, because it increments the latter first for every non-line-break
     * character.
     */
    public void set(int wordCount, int charCount, int charCountWithSpace) {
        this.wordCount = wordCount;
        this.charCount = charCount;
        this.charCountWithSpace = charCountWithSpace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. Swapping
        // either side silently mixes up the counts.
        dest.writeInt(wordCount);
        dest.writeInt(charCount);
        dest.writeInt(charCountWithSpace);
    }

    /**
     * Reads in the order writeToParcel writes: words, characters, then characters with spaces.
     */
    protected WordInfo(Parcel in) {
        wordCount = in.readInt();
        charCount = in.readInt();
        charCountWithSpace = in.readInt();
    }

    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel source) {
            return new WordInfo(source);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };
}
