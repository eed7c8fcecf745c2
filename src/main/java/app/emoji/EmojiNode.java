/*
 * One node of a code-point trie used for emoji matching. Each node keys its children by the next
 * code point, and a non-zero emojiResId marks that the path from the root to this node spells a
 * complete emoji.
 */
package app.emoji;

import android.util.SparseArray;

public class EmojiNode {
    private int codePoint;

    private int emojiResId;

    private SparseArray<EmojiNode> children;

    // 主要作用是识别是否需要替换为 Emoji 图标
    public EmojiNode (int codePoint, int emojiResId) {
        this.codePoint = codePoint;
        this.emojiResId = emojiResId;
    }

    public EmojiNode getChild(int codePoint) {
        if (children == null){
            return null;
        }
        return children.get(codePoint);
    }

    public int getCodePoint() {
        return codePoint;
    }

    public int getEmojiResId() {
        return emojiResId;
    }

    public boolean hasEmojiResId() {
        return emojiResId != 0;
    }

    public void addChild(EmojiNode node) {
        if (children == null) {
            // 初始化时设置小容量，减少内存占用
            children = new SparseArray<>(1);
        }
        // A child with the same code point is replaced.
        children.put(node.getCodePoint(), node);
    }

    public void setEmojiResId(int emojiResId) {
        this.emojiResId = emojiResId;
    }
}
