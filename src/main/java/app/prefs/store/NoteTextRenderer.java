/*
 * Turns a note's list of DataEntity blocks into styled text for list previews and search results.
 * The constructor stores the raw entities, and filterEntities builds a working list that keeps
 * non-empty text and title blocks and checklist items; it drops audio and file blocks but records
 * that it saw them. buildText renders the first visible line and can consume it from the working
 * list. getSearchPreview reuses that working list if it already exists, so calling getPreview
 * first changes what the search preview shows. Both paths strip absolute text sizes, draw checkbox
 * icons and, when isInteractive allows, replace emojis.
 */
package app.prefs.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import androidx.core.util.Pair;

import com.prisario.richeditorlibrary.editor.EditorTextUtils;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CenterImageSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.StringUtils;

import app.emoji.EmojiSpanner;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

public class NoteTextRenderer {
    /**
     * Working list from filterEntities. buildText rebuilds it on every call, but getSearchPreview
     * builds it only while it is still null. appendFirstLine may remove or replace its first
     * element.
     */
    protected List<DataEntity> entities;
    /**
     * Width and height in pixels of the square checkbox icon.
     */
    protected int checkSize;
    /**
     * Colour filter applied only to the unchecked checkbox icon.
     */
    protected int checkColor;
    protected Context context;
    /**
     * Entities as passed in; nothing here modifies this list, and each filtering pass reads from
     * it.
     */
    protected List<DataEntity> rawEntities;
    /**
     * Set to true by filterEntities when it skips an audio block, or a file block for fileFound.
     * Neither flag is ever reset, so each reflects every filtering pass since construction.
     */
    private boolean audioFound;
    private boolean fileFound;

    public NoteTextRenderer(Context context, int checkSize, int checkColor, Note note) {
        // Parses the note's stored data string into entities before delegating.
        this(context, checkSize, checkColor, NoteRawJsonUtil.parse(note.getData()));
    }

    public NoteTextRenderer(Context context, List<DataEntity> list) {
        // Defaults to a 16 dp checkbox tinted black.
        this(context, DensityUtils.dp2px(context, 16.0f), Color.BLACK, list);
    }

    public NoteTextRenderer(Context context, int checkSize, int checkColor, List<DataEntity> list) {
        this.context = context;
        this.checkSize = checkSize;
        this.checkColor = checkColor;
        this.rawEntities = list;
    }

    static String getFallbackText(Context context, List<DataEntity> list) {
        return "";
    }

    /**
     * Appends up to i preview lines to editable, starting from the first block that matches str.
     * Lines are counted, not characters: a checklist item is one line, and a normal block
     * contributes each of its non-blank lines. A newline follows each appended line except the one
     * that reaches the limit.
     */
    private void appendSearchLines(List<DataEntity> list, int i, Editable editable, String str) {
        int index = 0;
        int offset = -1;
        // Start from the first entity whose text contains the search text
        if (!TextUtils.isEmpty(str)) {
            // Matching is case-insensitive: the query and each block's text are both lower-cased
            // before indexOf.
            str = str.toLowerCase();
            while (true) {
                if (index >= list.size()) {
                    // No block contains the query, so the preview falls back to starting at the
                    // first block, with no trimming.
                    index = 0;
                    offset = -1;
                    break;
                }
                String text = list.get(index).getText();
                if (!TextUtils.isEmpty(text)) {
                    offset = text.toLowerCase().indexOf(str);
                    if (offset != -1) {
                        break;
                    }
                }
                index++;
            }
        }
        int count = 0;
        for (int i5 = index; i5 < list.size(); i5++) {
            DataEntity dataEntity = list.get(i5);
            SpannableStringBuilder deserialize = SpanSerializer.deserialize(this.context, dataEntity.getText(), dataEntity.getSpan());
            SpanUtils.removeAllSpans(deserialize, AbsoluteSizeSpan.class);
            // Only the first emitted block is trimmed, so that it starts five characters before
            // the match; offset is then reset so later blocks are appended whole. Example: a match
            // at offset 12 keeps text from index 7, while a match at offset 3 clamps to 0 and
            // keeps everything.
            if (offset != -1 && !TextUtils.isEmpty(str)) {
                int i6 = offset - 5;
                if (i6 < 0) {
                    i6 = 0;
                }
                CharSequence substring = EditorTextUtils.substring(deserialize, i6, deserialize.length());
                deserialize = substring instanceof SpannableStringBuilder ? (SpannableStringBuilder) substring : new SpannableStringBuilder(substring);
                offset = -1;
            }
            if (dataEntity.isCheckList()) {
                insertCheckBox(dataEntity, deserialize);
                EditorTextUtils.applyCheckStyle(deserialize, false);
                editable.append((CharSequence) deserialize);
                // Returning before the newline means a preview that hits the limit never ends with
                // a line break. One that runs out of blocks first does end with one, and
                // getSearchPreview removes it.
                if (++count >= i) {
                    return;
                }
                editable.append("\n");
            } else if (dataEntity.isNormal()) {
                // i7 is the start of the next line; adding the line length plus one steps over its
                // newline. Blocks that are neither checklist items nor normal text add nothing to
                // the preview.
                int i7 = 0;
                while (true) {
                    CharSequence nextLine = EditorTextUtils.nextLine(deserialize, i7);
                    if (nextLine == null) {
                        break;
                    }
                    i7 += nextLine.length() + 1;
                    // Blank lines are skipped and do not count toward the limit.
                    if (!StringUtils.isBlank(nextLine)) {
                        editable.append(EditorTextUtils.normalizeLine(nextLine, true));
                        if (++count >= i) {
                            return;
                        }
                        editable.append("\n");
                    }
                }
            }
        }
    }

    /**
     * Appends the first visible line of the working list, and when z is true also consumes that
     * content so the list holds only what follows. A title or checklist block is appended whole
     * and removed. A normal block contributes only its first non-blank line and is replaced by a
     * block holding the rest. The list must be non-empty, since list.get(0) throws otherwise.
     */
    private void appendFirstLine(List<DataEntity> list, Editable editable, boolean z) {
        DataEntity dataEntity = list.get(0);
        SpannableStringBuilder deserialize = SpanSerializer.deserialize(this.context, dataEntity.getText(), dataEntity.getSpan());
        SpanUtils.removeAllSpans(deserialize, AbsoluteSizeSpan.class);
        if (dataEntity.isTitle()) {
            if (z) {
                list.remove(0);
            }
            editable.append((CharSequence) deserialize);
            return;
        }
        int i = 0;
        if (dataEntity.isCheckList()) {
            insertCheckBox(dataEntity, deserialize);
        } else {
            while (true) {
                CharSequence nextLine = EditorTextUtils.nextLine(deserialize, i);
                if (nextLine == null) {
                    break;
                }
                // Example: for text "\nHello\nWorld", if nextLine returns "" and then "Hello", i
                // becomes 1 and then 7, so the remainder kept below starts at index 7, "World".
                i += nextLine.length() + 1;
                if (!StringUtils.isBlank(nextLine)) {
                    // Keep the rest of the entity after the first line in place of it
                    if (z) {
                        DataEntity dataEntity2 = new DataEntity();
                        dataEntity2.setType(dataEntity.getType());
                        CharSequence substring = EditorTextUtils.substring(deserialize, i, deserialize.length());
                        if (substring instanceof Spanned) {
                            dataEntity2.setSpan(SpanSerializer.serialize((Spanned) substring));
                        } else {
                            dataEntity2.setSpan("");
                        }
                        dataEntity2.setText(substring.toString());
                        list.set(0, dataEntity2);
                    }
                    editable.append(nextLine);
                    return;
                }
            }
        }
        // Reached for checklist blocks and for normal blocks whose lines are all blank; in both
        // cases the whole text is appended.
        if (z) {
            list.remove(0);
        }
        editable.append((CharSequence) deserialize);
    }

    /**
     * Builds a multi-line search preview of at most i lines; zero or a negative i yields empty
     * text. Any exception is printed, and the text built so far is returned.
     */
    public final CharSequence getSearchPreview(int i, String str) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (i <= 0) {
            return spannableStringBuilder;
        }
        try {
            // Reuses the working list when buildText already built it, including any first line
            // that buildText consumed.
            if (this.entities == null) {
                this.entities = filterEntities(this.rawEntities);
            }
            if (CollectionUtils.size(this.entities) > 0) {
                appendSearchLines(this.entities, i, spannableStringBuilder, str);
                if (spannableStringBuilder.length() > 0) {
                    // Drops the single trailing newline left when the blocks ran out before the
                    // line limit.
                    int length = spannableStringBuilder.length() - 1;
                    if (spannableStringBuilder.charAt(length) == '\n') {
                        spannableStringBuilder.delete(length, spannableStringBuilder.length());
                    }
                }
                if (isInteractive()) {
                    EmojiSpanner.getInstance().replaceEmojis(this.context, spannableStringBuilder);
                }
            }
            return spannableStringBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            return spannableStringBuilder;
        }
    }

    public Pair<String, Boolean> getTitleInfo() {
        return EntityQueries.findFirstMedia(this.rawEntities, true);
    }

    public CharSequence getPreview() {
        return buildText(true);
    }

    /**
     * Returns the one-line preview, starting five characters before the first case-insensitive
     * match of str. A match at index 12 starts the result at index 7. A match at index 5 or less
     * leaves the preview whole, because indexOf minus 5 must be above 0. Like getPreview, this
     * rebuilds and consumes the working list.
     */
    public final CharSequence getSearchSnippet(String str) {
        CharSequence preview = getPreview();
        if (!TextUtils.isEmpty(str)) {
            String lowerCase = str.toLowerCase();
            int indexOf = preview.toString().toLowerCase().indexOf(lowerCase);
            if (indexOf != -1 && (indexOf = indexOf - 5) > 0) {
                return EditorTextUtils.substring(preview, indexOf, preview.length());
            }
        }
        return preview;
    }

    /**
     * Renders the first visible line; z is passed to appendFirstLine and decides whether that line
     * is consumed from the working list. An empty working list yields getFallbackText instead.
     */
    public final CharSequence buildText(boolean z) {
        Editable spannableStringBuilder = new SpannableStringBuilder();
        try {
            // Always re-filters from rawEntities, so each call starts from an untrimmed working
            // list and re-runs the audio and file flag updates.
            this.entities = filterEntities(this.rawEntities);
            if (CollectionUtils.size(this.entities) == 0) {
                spannableStringBuilder.append(getFallbackText(this.context, this.rawEntities));
                return spannableStringBuilder;
            }
            appendFirstLine(this.entities, spannableStringBuilder, z);
            if (isInteractive()) {
                EmojiSpanner.getInstance().replaceEmojis(this.context, spannableStringBuilder);
            }
            return spannableStringBuilder;
        } catch (Exception e) {
            e.printStackTrace();
            return spannableStringBuilder;
        }
    }

    /**
     * Returns a new list. Normal and title blocks stay only if their text, with line breaks
     * removed, is not empty according to StringUtils.isEmptyText. Checklist items always stay,
     * audio and file blocks are dropped after setting their flags, and any other type is dropped
     * without a flag.
     */
    protected List<DataEntity> filterEntities(List<DataEntity> list) {
        List<DataEntity> arrayList = new ArrayList<>();
        for (DataEntity dataEntity : list) {
            if (!dataEntity.isNormal() && !dataEntity.isTitle()) {
                if (dataEntity.isCheckList()) {
                    arrayList.add(dataEntity);
                } else if (dataEntity.isAudio()) {
                    this.audioFound = true;
                } else if (dataEntity.isFile()) {
                    this.fileFound = true;
                }
            } else {
                String text = dataEntity.getText();
                if (text != null) {
                    text = text.replaceAll("\n", "");
                }
                if (!StringUtils.isEmptyText(text)) {
                    arrayList.add(dataEntity);
                }
            }
        }
        return arrayList;
    }

    /**
     * Prepends a checkbox icon to editable, chosen by the block's checked state. Does nothing when
     * editable is null or the drawable cannot be loaded.
     */
    protected void insertCheckBox(DataEntity dataEntity, Editable editable) {
        if (editable != null) {
            Drawable drawable = AppCompatResources.getDrawable(this.context, dataEntity.isChecked() ? R.drawable.ic_list_check : R.drawable.ic_list_uncheck);
            if (drawable != null) {
                int i = this.checkSize;
                drawable.setBounds(0, 0, i, i);
                if (!dataEntity.isChecked()) {
                    // The unchecked icon is wrapped and mutated before tinting, so the colour
                    // filter does not reach other users of the drawable's shared state.
                    drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
                    drawable.setColorFilter(this.checkColor, PorterDuff.Mode.SRC_ATOP);
                }
                // The five-character placeholder carries the image span over indices 0 to 5. 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not covered by the
                // span.
                SpannableString spannableString = new SpannableString("check");
                spannableString.setSpan(new CenterImageSpan(drawable), 0, 5, 33);
                editable.insert(0, spannableString);
                // Checked items get the checked colour and a strikethrough across the whole text,
                // icon included.
                if (dataEntity.isChecked()) {
                    editable.setSpan(new CheckedColorSpan(), 0, editable.length(), 33);
                    editable.setSpan(new CheckedStrikethroughSpan(), 0, editable.length(), 33);
                }
            }
        }
    }

    public boolean hasAudio() {
        return this.audioFound;
    }

    public boolean hasFile() {
        return this.fileFound;
    }

    /**
     * Controls whether emoji replacement runs after rendering; a subclass can override it to
     * return false.
     */
    protected boolean isInteractive() {
        return true;
    }
}
