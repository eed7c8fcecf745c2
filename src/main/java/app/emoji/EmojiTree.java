/*
 * Builds and holds the code-point trie of emoji sequences that EmojiSpanner matches against.
 * buildTree splits each preset's unicode string into code points and lays a path for it from the
 * given root, storing the preset's resource id on the last node. Intermediate nodes get id 0
 * unless another preset ends there. getRoot builds the shared root on its first call through
 * initRoot, which fills it through EmojiCatalog.registerAll.
 */
package app.emoji;

import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;

import app.theme2.EmojiCatalog;

import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class EmojiTree {

    private static volatile EmojiNode root;

    // 按 Unicode 码点构建字典树，每条路径对应一个 Emoji
    public static void buildTree(EmojiNode root, List<EmojiPreset> emojiItems) {
        // 复用对象，减少内存消耗
        List<Integer> codePointList = new ArrayList<>(10);
        for (EmojiPreset item : emojiItems) {
            codePointList.clear();
            String unicode = item.getUnicode();
            int i = 0, len = unicode.length();
            EmojiNode child = null;
            while (i < len) {
                // 解码 Unicode 字符串
                int codePoint = Character.codePointAt(unicode, i);
                // 补充平面字符为 2，其余为 1
                int charCount = Character.charCount(codePoint);
                codePointList.add(codePoint);
                i += charCount;
            }

            // 遍历构建EmojiNode 树
            if (codePointList.size() == 1){
                int targetCodePoint = codePointList.get(0);

                // A single code point hangs directly off the root. If that node already exists,
                // even as an intermediate node of a longer sequence, this preset overwrites its id
                // and the duplicate is logged.
                if ((child = root.getChild(targetCodePoint)) == null){
                    child = new EmojiNode(targetCodePoint, item.getEmojiResId());
                    root.addChild(child);
                }else{
                    // 更新参数
                    child.setEmojiResId(item.getEmojiResId());

                    // 看日志信息的一部分重复情况
                    Logger2.info("myout","Found a Repetitive Node, unicode: " + UnicodeFormatter.format(item.getUnicode()));
                }
            }else if (codePointList.size() > 1) {
                EmojiNode currentNode = root;
                for (int j = 0; j < codePointList.size(); j++){
                    // 标记是否为组合的 Unicode 字符的末尾
                    boolean isFinal = (j == codePointList.size() - 1);
                    int targetCodePoint = codePointList.get(j);

                    // Shared prefixes reuse existing nodes. For the final node, the setEmojiResId
                    // call below makes the later preset's id win, so list order decides between
                    // duplicates.
                    if ((child = currentNode.getChild(targetCodePoint)) != null) {
                        // 存在重复 key 的情况，末尾节点以后出现的资源为准
                        if (isFinal && child.hasEmojiResId()) {
                            Logger2.info("myout","Found a Repetitive Multi Node, unicode: " + UnicodeFormatter.format(item.getUnicode()));
                        }
                    }else{
                        // non-existent, create these nodes
                        child = new EmojiNode(targetCodePoint, isFinal ? item.getEmojiResId() : 0);
                        currentNode.addChild(child);
                    }

                    if (isFinal) child.setEmojiResId(item.getEmojiResId());
                    // current node exists, traverse downward
                    currentNode = child;
                }
            }else {
                // An empty unicode string yields no code points and is only logged.
                Logger2.info("myout","Found a invalid Node, unicode: " + UnicodeFormatter.format(item.getUnicode()) + "-" + item.hashCode());
            }
        }
    }

    /*
     * Root Node
     * */
    public static EmojiNode getRoot(){
        if (root == null) {
            synchronized (EmojiTree.class) {
                if (root == null) {
                    initRoot();
                }
            }
        }
        return root;
    }

    /**
     * The tree is filled in a local node and assigned to the volatile root only afterwards, so
     * getRoot never returns a half-built tree. Calling initRoot again swaps in a freshly built
     * tree.
     */
    public static void initRoot(){
        EmojiNode node = new EmojiNode(0, 0);
        EmojiCatalog.registerAll(node);
        root = node;
    }
}
