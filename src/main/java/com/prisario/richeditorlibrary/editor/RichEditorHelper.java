/*
 * Helpers for a rich editor that shows a list of DataEntity items in a RecyclerView, each text
 * item holding plain text plus a span string handled by SpanSerializer. Split methods cut an
 * EditText's content at the cursor or its line, using the [start, end, count, line, offset] array
 * from getLineInfo. They write each part's text and re-serialized spans into entities, hand focus
 * and cursor to the target, and renumber list markers in the outer parts. mergeTextEntities does
 * the reverse, folding runs of adjacent normal text entities into one. The rest are index-checked
 * queries on the entity list and line-range arithmetic on Editable text.
 */
package com.prisario.richeditorlibrary.editor;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.GroupEntity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.entity.VideoEntity;
import com.prisario.richeditorlibrary.editor.span.IParagraphSpan;
import com.prisario.richeditorlibrary.editor.span.ITextListSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;

import app.common.CollectionUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RichEditorHelper {
    // ==================== 静态工具方法 ====================

    /**
     * 转为 TextCheck 类型：{@link IParagraphSpan} + {@link ITextListSpan} 在实体层清理。
     */
    public static void toTextCheck(Context context, DataEntity entity) {
        // Type and checked state are reset first, so they change even when no span cleanup
        // follows.
        entity.setType(EntityType.TEXT_CHECK.getType());
        entity.setChecked(false);
        String span = entity.getSpan();
        // The substring test skips deserializing when the span string mentions no paragraph or
        // list style. Text is rewritten from the builder as well, because removing list spans can
        // change the text itself.
        if (!TextUtils.isEmpty(span) && (span.contains("align") || span.contains("indent")
                || span.contains("number") || span.contains("point"))) {
            SpannableStringBuilder ssb = SpanSerializer.deserialize(context, entity.getText(), span);
            SpanUtils.removeAllSpans(ssb, IParagraphSpan.class);
            ListSpanUtils.removeListSpans(ssb, ssb.getSpans(0, ssb.length(), ITextListSpan.class));
            entity.setSpan(SpanSerializer.serialize(ssb));
            entity.setText(ssb.toString());
        }
    }

    /**
     * 列表 span 有变化时，把新的文本和 span 写回实体
     */
    private static void refreshSpan(Context context, DataEntity dataEntity) {
        // A null entity is ignored. The entity is written back only when renumberLists reports a
        // change, so unchanged entities keep their original span string.
        if (dataEntity != null) {
            SpannableStringBuilder builder = SpanSerializer.deserialize(context, dataEntity.getText(), dataEntity.getSpan());
            if (ListSpanUtils.renumberLists(builder)) {
                dataEntity.setSpan(SpanSerializer.serialize(builder));
                dataEntity.setText(builder.toString());
            }
        }
    }

    /**
     * 从 {@code position} 分割 editable 为两段，写入 top/bottom。
     */
    public static void splitText(Editable editable, int position, DataEntity top, DataEntity bottom, boolean centerCursor) {
        // Top takes [0, position) and bottom takes [position, length). centerCursor picks copyHead
        // over copyPrefix for the head. The top span is stored only for Spanned text, and the
        // bottom span only for Editable text.
        CharSequence topText;
        if (centerCursor) {
            topText = ImageGridStyle.copyHead(editable, 0, position);
        } else {
            topText = ImageGridStyle.copyPrefix(editable, 0, position);
        }
        CharSequence bottomText = ImageGridStyle.copyTail(editable, position, editable.length());

        top.setText(topText.toString());
        if (topText instanceof Spanned) {
            top.setSpan(SpanSerializer.serialize((Spanned) topText));
        }

        bottom.setHasFocus(true);
        bottom.setCursor(0);

        // bottom 沿用光标所在行的列表类型
        if (!centerCursor) {
            // The line range excludes its newline. When several list spans cover the line, the
            // last one found supplies the list type, and its marker is inserted at offset 0 of the
            // bottom text so the new entity continues the same list.
            int[] lineRange = getLineRange(editable, position, false);
            ITextListSpan[] lineListSpans = editable.getSpans(lineRange[0], lineRange[1], ITextListSpan.class);
            if (lineListSpans.length > 0) {
                ITextListSpan listSpan = lineListSpans[lineListSpans.length - 1];
                if (bottomText instanceof Editable) {
                    ListSpanUtils.insertListMarker((Editable) bottomText, listSpan.getTextListType(), 0);
                }
            }
        }

        bottom.setText(bottomText.toString());
        if (bottomText instanceof Editable) {
            bottom.setSpan(SpanSerializer.serialize((Editable) bottomText));
        }
    }

    /** 获取 view 所在 item 在列表中的位置，失败返回 -1 */
    public static <T> int getPositionOf(List<T> list, RecyclerView recyclerView,View view) {
        // Returns -1 when the view is not in the RecyclerView or the adapter position is outside
        // the list, for example -1 while a layout is pending.
        int pos = getViewPosition(recyclerView, view);
        if (pos < 0 || pos >= list.size()) return -1;
        return pos;
    }

    public static boolean isTextItemAt(List<DataEntity> list, RecyclerView recyclerView, View view) {
        int pos = getPositionOf(list, recyclerView, view);
        if (pos == -1) return false;
        DataEntity e = list.get(pos);
        return e.isText();
    }

    /** 检查指定索引之后是否有文本类型 item */
    public static boolean hasTextAfter(List<DataEntity> list, int index) {
        // Only items strictly after index are checked. An invalid index returns false rather than
        // throwing.
        if (CollectionUtils.isEmpty(list)) return false;
        if (index < 0 || index >= list.size()) return false;
        for (int i = index + 1; i < list.size(); i++) {
            if (list.get(i).isText()) return true;
        }
        return false;
    }

    /** 判断指定索引是否为图片或视频 */
    public static boolean isMediaAt(List<DataEntity> list, int index) {
        if (CollectionUtils.isEmpty(list)) return false;
        if (index < 0 || index >= list.size()) return false;
        DataEntity e = list.get(index);
        return e.isImage() || e.isVideo();
    }

    /** 检查指定索引的 item 是否为目标类型 */
    public static boolean isTypeAt(List<DataEntity> list, int index, EntityType type) {
        if (CollectionUtils.isEmpty(list)) return false;
        // Compares the entity's int type code with the EntityType's code.
        return index >= 0 && index < list.size() && list.get(index).getType() == type.getType();
    }

    public static boolean isTextAt(List<DataEntity> list, int index) {
        if (CollectionUtils.isEmpty(list)) return false;
        if (index < 0 || index >= list.size()) return false;
        return list.get(index).isText();
    }

    /** 将 DataEntity 转为普通文本类型 */
    public static void setAsText(DataEntity entity) {
        entity.setType(EntityType.TEXT.getType());
        entity.setChecked(false);
    }

    /**
     * 判断光标所在行的位置是否与 type 相符：0=仅有一行，1=首行，2=末行，3=中间行。
     *
     * @param info         {@link #getLineInfo} 的返回值
     */
    public static boolean isAtListBoundary(int[] info, int type) {
        if (info == null) return false;
        int totalLines = info[2];
        int lineIndex = info[3];
        if (totalLines == 1) return type == 0;
        if (totalLines > 1) {
            if (lineIndex == 0) return type == 1;
            else if (lineIndex == totalLines - 1) return type == 2;
            else if (type == 3) return true;
        }
        return false;
    }

    public static boolean focusIfSelected(RichEditText editText) {
        // Acts only when the field already has a selection.
        return focusEditText(editText, false);
    }

    /**
     * 让 EditText 获得输入焦点：先 clearFocus 再 requestFocus。
     */
    public static boolean focusEditText(RichEditText editText, boolean selectAll) {
        // Clearing focus before requesting it re-triggers focus handling even when the field was
        // already focused. Any exception is logged and returns false.
        try {
            if (editText != null && (editText.hasSelection() || selectAll)) {
                editText.clearFocus();
                editText.requestFocus();
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger2.error("myout", e.toString());
        }
        return false;
    }

    /**
     * 格式化时长（毫秒），如 1h2'3"
     */
    public static String formatDuration(long ms) {
        // Milliseconds are truncated to whole seconds, and anything up to 1 second, including
        // negatives, shows as 1". For example, 3723000 gives 1h2'3", 65000 gives 1'5", and 3605000
        // gives 1h0'5", since minutes are printed whenever hours are.
        long total = ms / 1000;
        if (total <= 1) return "1\"";
        long h = total / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h");
        if (m > 0 || h > 0) sb.append(m).append("'");
        sb.append(s).append('\"');
        return sb.toString();
    }

    /** 清除 entityList 中所有 entity 的焦点状态 */
    public static void clearAllFocus(List<DataEntity> entityList) {
        // Only the focus flag changes. Cursor values stay as they were.
        for (DataEntity e : entityList) {
            e.setHasFocus(false);
        }
    }

    /**
     * 目标段落在 editable 中间，拆为上、中、下三份。
     */
    public static void splitAtMiddle(RichEditText editText, int[] lineInfo,
                          DataEntity topEntity, DataEntity target, DataEntity bottomEntity) {
        Logger2.info("myout", "目标段落在中间");
        // lineInfo is the getLineInfo array: [0] line start, [1] line end (the newline index or
        // the text length), and [4] cursor offset within the line. Top gets [0, start), target
        // gets [start, end) and bottom gets [end, length).
        int itemStart = lineInfo[0];
        int itemEnd = lineInfo[1];
        int cursorInItem = lineInfo[4];
        CharSequence fullText = editText.getText();

        CharSequence topText = ImageGridStyle.copyHead(fullText, 0, itemStart);
        CharSequence targetText = ImageGridStyle.copyMiddle(fullText, itemStart, itemEnd);
        CharSequence bottomText = ImageGridStyle.copyTail(fullText, itemEnd, fullText.length());

        // 上段落：列表 span 有变化时重新取文本，再序列化
        topEntity.setText(topText.toString());
        // The text is set again after renumbering because renumberLists can change the list
        // markers and so the text. The span is serialized from the same Editable either way.
        if (topText instanceof Editable) {
            Editable topEditable = (Editable) topText;
            if (ListSpanUtils.renumberLists(topEditable)) {
                topEntity.setText(topText.toString());
            }
            topEntity.setSpan(SpanSerializer.serialize(topEditable));
        }

        // The cursor is relative to the line start, which is where the target's text begins, so it
        // lands at the same character.
        target.setHasFocus(true);
        target.setCursor(cursorInItem);
        target.setText(targetText.toString());
        if (targetText instanceof Spanned) {
            target.setSpan(SpanSerializer.serialize((Spanned) targetText));
        }

        // 下段落：列表 span 有变化时重新取文本，再序列化
        bottomEntity.setText(bottomText.toString());
        if (bottomText instanceof Editable) {
            Editable bottomEditable = (Editable) bottomText;
            if (ListSpanUtils.renumberLists(bottomEditable)) {
                bottomEntity.setText(bottomText.toString());
            }
            bottomEntity.setSpan(SpanSerializer.serialize(bottomEditable));
        }
    }

    /**
     * 目标段落在 editable 底部，拆为上下两份。
     */
    public static void splitAtBottom(RichEditText editText, int[] lineInfo, DataEntity topEntity, DataEntity target) {
        Logger2.info("myout", "目标段落在底部");
        // Same as splitAtMiddle without a bottom part: the target runs from the line start to the
        // end of the text.
        int itemStart = lineInfo[0];
        int cursorInItem = lineInfo[4];
        CharSequence fullText = editText.getText();

        CharSequence topText = ImageGridStyle.copyHead(fullText, 0, itemStart);
        CharSequence targetText = ImageGridStyle.copyTail(fullText, itemStart, fullText.length());

        topEntity.setText(topText.toString());
        if (topText instanceof Editable) {
            Editable topEditable = (Editable) topText;
            if (ListSpanUtils.renumberLists(topEditable)) {
                topEntity.setText(topText.toString());
            }
            topEntity.setSpan(SpanSerializer.serialize(topEditable));
        }

        target.setHasFocus(true);
        target.setCursor(cursorInItem);
        target.setText(targetText.toString());
        if (targetText instanceof Spanned) {
            target.setSpan(SpanSerializer.serialize((Spanned) targetText));
        }
    }

    /**
     * 目标段落在 editable 顶部，拆为上下两份。
     */
    public static void splitAtTop(RichEditText editText, int[] lineInfo, DataEntity target, DataEntity bottomEntity) {
        Logger2.info("myout", "目标段落在顶部");
        // The target takes everything from 0 to the line end, and the bottom takes the rest. The
        // cursor offset is still taken relative to the line start.
        int itemEnd = lineInfo[1];
        int cursorInItem = lineInfo[4];
        CharSequence fullText = editText.getText();

        CharSequence targetText = ImageGridStyle.copyHead(fullText, 0, itemEnd);
        CharSequence bottomText = ImageGridStyle.copyTail(fullText, itemEnd, fullText.length());

        target.setHasFocus(true);
        target.setCursor(cursorInItem);
        target.setText(targetText.toString());
        if (targetText instanceof Spanned) {
            target.setSpan(SpanSerializer.serialize((Spanned) targetText));
        }

        bottomEntity.setText(bottomText.toString());
        if (bottomText instanceof Editable) {
            Editable bottomEditable = (Editable) bottomText;
            if (ListSpanUtils.renumberLists(bottomEditable)) {
                bottomEntity.setText(bottomText.toString());
            }
            bottomEntity.setSpan(SpanSerializer.serialize(bottomEditable));
        }
    }

    // ==================== EditText/RecyclerView 辅助方法 ====================

    /**
     * 获取光标所在行的完整信息。
     *
     * @return {@code [lineStart, lineEnd, lineCount, currentLine, cursorInLine]}，
     * 若位置无效返回 null
     */
    public static int[] getLineInfo(EditText editText) {
        // Returns null when there is no cursor or it lies past the text. Exceptions are printed
        // and also yield null.
        try {
            Editable editable = editText.getText();
            int len = editable.length();
            int cursor = editText.getSelectionStart();
            if (cursor == -1 || cursor > len) return null;

            // 索引 4 额外提供光标在当前行中的位置
            int[] lineInfo = new int[5];
            // Empty text counts as one empty line with everything at 0.
            if (len == 0) {
                lineInfo[0] = 0;
                lineInfo[1] = 0;
                lineInfo[2] = 1;
                lineInfo[3] = 0;
                lineInfo[4] = 0;
                return lineInfo;
            }

            // Each newline index ends a line, and the text length ends the last one. A text ending
            // in "\n" therefore counts a trailing empty line.
            List<Integer> lineEnds = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                if (editable.charAt(i) == '\n') lineEnds.add(i);
            }
            lineEnds.add(len);

            int lineStart = -1;
            int lineEnd = len;
            int currentLine = 0;
            for (int i = 0; i < lineEnds.size(); i++) {
                int end = lineEnds.get(i);
                if (cursor <= end) {
                    currentLine = i;
                    lineStart = i > 0 ? lineEnds.get(i - 1) + 1 : 0;
                    lineEnd = end;
                    break;
                }
            }

            lineInfo[0] = Math.max(lineStart, 0);
            lineInfo[1] = lineEnd;
            lineInfo[2] = lineEnds.size();
            lineInfo[3] = currentLine;
            lineInfo[4] = cursor - lineInfo[0]; // 索引 4：cursorInLine = cursor - lineStart
            return lineInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取给定光标位置所在行的起止范围。
     *
     * @param includeNewline true=包含行尾换行符
     * @return [yStart, yEnd]，位置无效时返回 [0, length]
     */
    public static int[] getLineRange(Editable editable, int cursor, boolean includeNewline) {
        int len = editable.length();
        // Invalid input returns the whole text range [0, length].
        if (len == 0 || cursor == -1 || cursor > len) return new int[]{0, len};

        // Walks back to just after the previous newline and forward to the next newline or the
        // end. For example, "ab\ncd" with cursor 1 gives [0,2], or [0,3] when the newline is
        // included. The final min clamps the extra step on the last line.
        int yStart = cursor;
        while (yStart > 0 && editable.charAt(yStart - 1) != '\n') yStart--;
        int yEnd = cursor;
        while (yEnd < editable.length() && editable.charAt(yEnd) != '\n') yEnd++;
        if (includeNewline) yEnd++;

        return new int[]{Math.max(yStart, 0), Math.min(yEnd, len)};
    }

    /**
     * 获取 EditText 光标所在行的范围
     *
     * @param includeNewline true=包含行尾换行符
     * @return [yStart, yEnd] 起止索引
     * @see #getLineRange(Editable, int, boolean)
     */
    public static int[] getCurrentLineRange(EditText editText, boolean includeNewline) {
        return getLineRange(editText.getText(), editText.getSelectionStart(), includeNewline);
    }

    /** 获取 view 所在 item 在 RecyclerView 中的位置 */
    public static <T> int getViewPosition(RecyclerView recyclerView, View view) {
        // Returns -1 for a null view or one not held by this RecyclerView. getAdapterPosition can
        // itself return -1 (NO_POSITION).
        if (view == null) return -1;
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
        if (holder == null) return -1;
        return holder.getAdapterPosition();
    }

    /** 获取 position 前后相连的 checklist 范围 [start, end] */
    public static int[] getCheckListRange(List<DataEntity> entityList, int position) {
        // Expands outward from position over adjacent checklist items without testing position
        // itself. For example, [text, check, check, check, text] at position 2 gives [1,3]. With
        // no checklist neighbours it gives [position, position]. An empty list returns null.
        if (CollectionUtils.isEmpty(entityList)) return null;

        int start = -1;
        for (int i = position - 1; i >= 0; i--) {
            if (entityList.get(i).isCheckList()) start = i;
            else break;
        }

        int end = -1;
        for (int i = position + 1; i < entityList.size(); i++) {
            if (entityList.get(i).isCheckList()) end = i;
            else break;
        }
        return new int[]{start != -1 ? start : position, end != -1 ? end : position};
    }

    /** 将列表中的图片提取为 ImageEntity 列表 */
    public static ArrayList<ImageEntity> getImageEntities(List<DataEntity> entityList) {
        // Only group entities of image type are expanded, each child wrapped in an ImageEntity.
        // Non-group images are not included.
        ArrayList<ImageEntity> ret = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entityList)) {
            for (DataEntity entity : entityList) {
                if (entity.isImage() && entity.isGroup()) {
                    for (DataEntity image : entity.getChildList()) {
                        ret.add(new ImageEntity(image));
                    }
                }
            }
        }
        return ret;
    }

    /** 将列表中的视频提取为 VideoEntity 列表 */
    public static ArrayList<VideoEntity> getVideoEntities(List<DataEntity> entityList) {
        // Mirrors getImageEntities for group entities of video type.
        ArrayList<VideoEntity> ret = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entityList)) {
            for (DataEntity entity : entityList) {
                if (entity.isVideo() && entity.isGroup()) {
                    for (DataEntity image : entity.getChildList()) {
                        ret.add(new VideoEntity(image));
                    }
                }
            }
        }
        return ret;
    }

    /** 将一组子实体合并为一个 GroupEntity 插入列表 */
    public static void insertGroup(List<DataEntity> entityList, List<DataEntity> newEntities, int pos, EntityType type) {
        // The children become one GroupEntity inserted at pos, so the list grows by exactly one
        // item.
        GroupEntity groupEntity = new GroupEntity(type);
        groupEntity.addChildAll(newEntities);
        entityList.add(pos, groupEntity);
    }

    /**
     * 合并列表中连续的普通文本实体，拼入第一个
     */
    public static boolean mergeTextEntities(Context context, List<DataEntity> entities) {
        // Each run of consecutive normal entities is folded into its first member. Later members
        // are removed through the iterator, which keeps iteration valid while the list shrinks.
        // For example, [N1, N2, Img, N3] becomes [N1+N2, Img, N3] and returns true.
        if (CollectionUtils.isEmpty(entities)) {
            return false;
        }
        boolean isSetForAll = false;
        DataEntity target = null;
        Iterator<DataEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            DataEntity next = iterator.next();
            if (next.isNormal()) {
                if (target == null) {
                    target = next;
                } else {
                    iterator.remove();
                    mergeEntity(context, target, next);
                    isSetForAll = true;
                }
            } else {
                // A non-normal entity ends the current run. Its target, merged or not, gets its
                // list numbering refreshed, and a null target is ignored.
                refreshSpan(context, target);
                target = null;
            }
        }
        // Closes the last run, which the loop never ends itself.
        refreshSpan(context, target);
        return isSetForAll;
    }

    private static void mergeEntity(Context context, DataEntity topDataEntity, DataEntity bottomDataEntity) {
        // The bottom span is dropped when the bottom text is empty. Inserting top plus "\n" at the
        // start of bottom keeps both sets of spans in one builder, with the bottom spans shifted
        // past the top.
        SpannableStringBuilder top = SpanSerializer.deserialize(context, topDataEntity.getText(), topDataEntity.getSpan());
        String bottomSpan = "";
        if (!TextUtils.isEmpty(bottomDataEntity.getText())) {
            bottomSpan = bottomDataEntity.getSpan();
        }
        SpannableStringBuilder bottom = SpanSerializer.deserialize(context, bottomDataEntity.getText(), bottomSpan);
        int bottomLen = bottom.length();
        top.append("\n");
        bottom.insert(0, top);
        String span = SpanSerializer.serialize(bottom);
        topDataEntity.setText(bottom.toString());
        topDataEntity.setSpan(span);

        // Focus moves to the merged entity with the cursor shifted past the top part. For example,
        // top "ab" and bottom "cd" with cursor 1 give "ab\ncd", and 5 - 2 + 1 = 4.
        if (bottomDataEntity.isHasFocus()) {
            topDataEntity.setHasFocus(true);
            topDataEntity.setCursor(bottom.length() - bottomLen + bottomDataEntity.getCursor());
        }
    }
}
