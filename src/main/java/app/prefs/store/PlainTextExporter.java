/*
 * Renders a note's parsed entities as mostly plain text by extending NoteTextRenderer. Checklist
 * items get a text mark instead of a widget, font-size spans are dropped, and media become
 * repeated placeholder strings. buildSpannedContent walks rawEntities in order, appending one line
 * per kept entry and trimming the final newline, while getPreview delegates to the parent's
 * buildText(false). Both constructors parse the note's stored data with EntityCodec before passing
 * the entities to the parent.
 */
package app.prefs.store;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.prisario.richeditorlibrary.editor.EntityCodec;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.task.notes.R;

import utils.StringUtils;

import net.calrorex.notes.entity.Note;

/**
 * 将富文本笔记转换为纯文本输出。
 * - 移除字号变化
 * - 媒体条目替换为文本占位符
 * - 检查清单保留文本提示（☑ / □）
 */
public class PlainTextExporter extends NoteTextRenderer {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param note    笔记对象
     */
    public PlainTextExporter(Context context, Note note) {
        super(context, EntityCodec.parse(note.getData()));
    }

    public PlainTextExporter(Context context, int maxItems, int rowHeightDp, Note note) {
        super(context, maxItems, rowHeightDp, EntityCodec.parse(note.getData()));
    }

    // ==================== 重写方法 ====================

    /**
     * 是否交互：纯文本不交互
     */
    @Override
    protected boolean isInteractive() {
        return false;
    }

    /**
     * 插入检查框：纯文本用文本标记
     */
    @Override
    protected void insertCheckBox(DataEntity entity, Editable editable) {
        // A null editable is ignored. Otherwise the mark is inserted at index 0, in front of the
        // item text.
        if (editable == null) return;

        if (entity.isChecked()) {
            // 已勾选：用 ☑ 标记
            editable.insert(0, "\u2611 ");
        } else {
            // 未勾选：用 □ 标记
            editable.insert(0, "\u25a1 ");
        }

        // 已完成项：添加删除线和颜色效果
        if (entity.isChecked()) {
            // The spans are set after the mark is inserted, so for a checked item they cover the
            // mark as well as the text.
            editable.setSpan(new CheckedColorSpan(), 0, editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.setSpan(new CheckedStrikethroughSpan(), 0, editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // ==================== 主要方法 ====================

    /**
     * 获取纯文本预览
     */
    @Override
    public CharSequence getPreview() {
        return buildText(false);
    }

    // ==================== 构造内容 ====================

    /**
     * 构造富文本内容（移除字号变化）
     */
    public CharSequence buildSpannedContent() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Any exception while appending is printed, and the partly built text is returned instead
        // of being thrown.
        try {
            appendEntries(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * 追加所有条目到内容
     */
    private void appendEntries(Editable builder) {
        for (DataEntity entity : rawEntities) {
            String text = entity.getText();
            // Branches are tested in order: image, video, audio, file, then text. A text entry is
            // kept only if it is not a title and is either not normal or has non-blank text, so
            // titles and blank normal paragraphs add nothing.
            if (entity.isImage()) {
                // Images and videos go through appendPlaceholders with the entity's child count;
                // audio writes one label line, and files write their media title.
                appendPlaceholders(builder, context.getResources().getString(R.string.note_list_show_title_image), entity.getChildSize());
            } else if (entity.isVideo()) {
                appendPlaceholders(builder, context.getResources().getString(R.string.note_list_show_title_video), entity.getChildSize());
            } else if (entity.isAudio()) {
                builder.append(context.getResources().getString(R.string.note_list_show_title_audio));
                builder.append("\n");
            } else if (entity.isFile()) {
                builder.append(entity.getMediaTitle());
                builder.append("\n");
            } else if (entity.isText() && !entity.isTitle() && (!entity.isNormal() || !StringUtils.isBlank(text))) {
                // 重新构造 Spannable：从文本和 span 规格还原格式，然后移除字号变化
                SpannableStringBuilder spannableContent = SpanSerializer.deserialize(context,
                        entity.getText(), entity.getSpan());
                // 移除所有字号 span
                SpanUtils.removeAllSpans(spannableContent, AbsoluteSizeSpan.class);

                // 处理检查清单的复选框前缀
                if (entity.isCheckList()) {
                    // The mark is inserted into this entry's own spannable before it is appended,
                    // so index 0 is the start of this item, not of the whole output.
                    insertCheckBox(entity, spannableContent);
                }
                builder.append(spannableContent);
                builder.append("\n");
            }
        }
        // 移除末尾的换行
        int builderLength = builder.length();
        // Removes only one trailing newline: output built as "a", newline, "b", newline ends as
        // "a", newline, "b". Empty output is left as it is.
        if (builderLength > 0 && builder.charAt(builderLength - 1) == '\n') {
            builder.delete(builderLength - 1, builderLength);
        }
    }

    /**
     * 添加媒体占位符（用于图片/视频）
     */
    private void appendPlaceholders(Editable builder, String text, int childSize) {
        // Writes the label twice on one line for each pair of children, then once on its own line
        // for an odd leftover. A childSize of 5 gives two double lines and one single line, and 0
        // writes nothing.
        int pairs = childSize / 2;
        for (int i = 0; i < pairs; i++) {
            builder.append(text);
            builder.append(text);
            builder.append("\n");
        }
        if (childSize % 2 > 0) {
            builder.append(text);
            builder.append("\n");
        }
    }
}
