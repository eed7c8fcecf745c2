package com.prisario.richeditorlibrary.model.emoji;

/**
 * A built-in emoji: its image resource and the unicode text it stands for.
 */
public class EmojiPreset {
    private final int emojiResId;
    private final String unicode;

    public EmojiPreset(int emojiResId, String unicode) {
        this.emojiResId = emojiResId;
        this.unicode = unicode;
    }

    public int getEmojiResId() {
        return emojiResId;
    }

    public String getUnicode() {
        return unicode;
    }
}
