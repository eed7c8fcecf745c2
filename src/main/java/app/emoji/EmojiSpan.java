package app.emoji;

import android.graphics.drawable.Drawable;

/**
 * The emoji image of old notes. Its code is the emoji's drawable id, the key of EmojiTable's
 * map, and its index is the emoji's place in the panel.
 */
public class EmojiSpan extends EmojiImageSpan {
    private final int emojiIndex;

    public EmojiSpan(Drawable drawable, int emojiCode, int emojiIndex) {
        super(drawable, emojiCode);
        this.emojiIndex = emojiIndex;
    }

    public int getEmojiCode() {
        return getEmojiResId();
    }

    public int getEmojiIndex() {
        return emojiIndex;
    }
}
