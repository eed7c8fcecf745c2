/*
 * Draws note content onto PdfDocument pages and builds note cover bitmaps. Each page method works
 * out free space as the page size minus the style padding, minus the cursor. It translates the
 * canvas to padding plus cursor and draws between save and restore. It reports what it used so the
 * caller can continue on a fresh page. drawTextLayout and drawImageGrid take a start index and
 * return the index to resume from, advancing cursor[1]. drawMediaItem and drawAudioItem return
 * false without drawing when their row does not fit. renderNoteThumbnail layers background, top
 * image, icon and bottom image in that order, and every Glide load blocks through fetchCopy.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;

import app.filetype.FileCategory;
import app.filetype.FileTypeResolver;
import app.common.BitmapUtils;
import app.common.NoteBackground;
import app.common.FileSizeFormatter;
import app.common.TextMeasure;
import app.imagefx.RoundedCornerTransform;
import app.prefs.store.NoteUtils;
import app.theme2.MaterialCatalog;
import com.bumptech.glide.Glide;
import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CenterImageSpan;
import com.task.notes.R;
import utils.DensityUtils;
import util.FileUtils;
import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.FutureTarget;
import notes.resource.ResourceUpdater;

import java.util.List;

import net.calrorex.notes.entity.Note;

/**
 * 笔记内容渲染器：将各类笔记块（图片网格、文字块、标题、分割线、音频、媒体等）
 * 绘制到 PDF 页面上。
 */
public class NoteRenderer {

    // ================= 标题 / 封面 =================

    public static void drawTextBlock(PdfDocument.Page page, HeaderStyle style, Paint paint) {
        // The optional header bitmap is drawn first at the page origin, so the date text lands on
        // top of it.
        Canvas canvas = page.getCanvas();
        if (style.bitmap != null) {
            canvas.drawBitmap(style.bitmap, 0, 0, null);
        }
        float startX = style.headerX;
        float startY = style.headerY;
        style.apply(paint);
        canvas.drawText(style.date, startX, startY, paint);
    }

    /**
     * Scales the bitmap to the target width and returns that width-scaled height, or 0 for a null,
     * recycled or empty bitmap; callers read 0 as nothing drawn. Example: a 200x100 bitmap into
     * 400x300 gives scale 2 and a scaled height of 200.
     */
    private static int fitBitmap(Canvas canvas, int targetWidth, int targetHeight, Bitmap bitmap, boolean fullFit) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return 0;
        }
        // expand to fit width first
        float scale = targetWidth * 1.0f / bitmapWidth;
        float newTargetHeight = bitmapHeight * scale;
        Matrix matrix = new Matrix();
        if (fullFit) {
            if (newTargetHeight < targetHeight) {
                // stretch the bitmap to fill the height
                float newScale = targetHeight * 1.0f / newTargetHeight;
                // The y factor is newScale*scale, so the drawn height equals targetHeight exactly;
                // in the example 100*2*1.5 = 300.
                matrix.postScale(scale, newScale * scale);
            } else {
                // align bottom
                matrix.postScale(scale, scale);
                // The offset is negative when the scaled image is taller than the target. A
                // 500-tall result in a 300 target shifts up by 200, so the top is cut off.
                matrix.postTranslate(0, targetHeight - newTargetHeight);
            }
        } else {
            // align bottom
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, targetHeight - newTargetHeight);
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // The value is the width-scaled height, truncated, even when the stretch branch drew it
        // taller.
        return (int) newTargetHeight;
    }

    // ================= 文字块 / 分割线 / 列表 =================

    public static int drawTextLayout(PdfDocument.Page page, TextStyle style, TextPaint paint, CharSequence sequence,
                                     int beginIndex, int[] cursor) throws PdfException {
        // Lays out text from beginIndex in the remaining width and draws only the whole lines
        // whose baseline fits in the remaining height. cursor[1] grows by the drawn height. It
        // returns the absolute end offset of the last drawn line, which equals sequence.length()
        // when everything fit, so the caller resumes there on a new page.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        int totalWidth = info.getPageWidth() - padding.left - padding.right;
        int totalHeight = info.getPageHeight() - padding.top - padding.bottom;

        // cursor[0] and cursor[1] are offsets inside the padded content area, so width and height
        // are the space still free.
        int width = totalWidth - cursor[0];
        int height = totalHeight - cursor[1];

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + cursor[0];
        int translateY = padding.top + cursor[1];

        // The finally block undoes the translate on every exit, including the early returns and
        // the thrown PdfException.
        try {
            canvas.save();
            canvas.translate(translateX, translateY);

            style.apply(paint);

            boolean empty = TextUtils.isEmpty(sequence);
            // An empty paragraph is laid out as one space, so it still moves the cursor down by
            // one line height; it then returns 0.
            if (empty) {
                sequence = " ";
            } else if (cursor[1] == 0) {
                // 页首跳过开头的换行符
                int offset = sequence.length();
                for (int i = beginIndex; i < sequence.length(); i ++) {
                    char ch = sequence.charAt(i);
                    if (ch != '\n' && ch != '\r') {
                        offset = i;
                        break;
                    }
                }
                // When only line breaks remain from beginIndex, it returns the text length without
                // drawing, so the caller treats the block as finished and the cursor does not
                // move.
                if (offset == sequence.length()) {
                    return offset;
                }
                // Skipping the leading line breaks keeps a new page from starting with blank
                // lines.
                beginIndex = offset;
            }

            // This first layout only measures, covering the whole rest of the text from
            // beginIndex.
            StaticLayout layout = new StaticLayout(sequence, beginIndex, sequence.length(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1, style.lineSpacing, false);
            if (empty) {
                cursor[1] += layout.getHeight();
                return 0;
            }
            // 找出基线不超过height的最后一行，并取其结束位置
            int offset = sequence.length();
            for (int i = 0, count = layout.getLineCount(); i < count; i ++) {
                int bottom = layout.getLineBaseline(i);
                if (bottom <= height) {
                    continue;
                }
                int line = i - 1;
                if (line >= 0) {
                    offset = layout.getLineEnd(line);
                } else if (cursor[1] == 0) {
                    // 空页也不够容纳一行字，出异常
                    throw new PdfException();
                } else {
                    // -1 marks that not even the first line fits on this partly used page.
                    offset = -1;
                }
                break;
            }
            if (offset == -1) {
                // 当前页剩余空间不足一行
                return beginIndex;
            }
            // The second layout covers only [beginIndex, offset), so just the fitting lines are
            // drawn and its height is exactly what the cursor advances by.
            layout = new StaticLayout(sequence, beginIndex, offset, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, style.lineSpacing, false);
            layout.draw(canvas);
            cursor[1] += layout.getHeight();
            return offset;
        } finally {
            canvas.restore();
        }

    }

    public static void drawDivider(PdfDocument.Page page, TextStyle style, TextPaint paint, DataEntity entity,
                                   int cursorX, int cursorY) {
        // Draws a single horizontal line at the cursor's top edge across the remaining width. It
        // uses the paint as passed, since no style is applied, and it does not move the cursor.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        int totalWidth = info.getPageWidth() - padding.left - padding.right;
        int width = totalWidth - cursorX;

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + cursorX;
        int translateY = padding.top + cursorY;

        try {
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.drawLine(0, 0, width, 0, paint);
        } finally {
            canvas.restore();
        }

    }

    public static void drawCheckListItem(Context context, PdfDocument.Page page, TextStyle style, TextPaint paint, DataEntity entity,
                                         int cursorX, int cursorY) {
        // Draws only the checkbox glyph of a list item. Nothing is drawn when the entity is not a
        // checklist or the drawable cannot be loaded; those returns still pass through the finally
        // restore.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        int totalWidth = info.getPageWidth() - padding.left - padding.right;
        int width = totalWidth - cursorX;

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + cursorX;
        int translateY = padding.top + cursorY;

        try {
            canvas.save();
            canvas.translate(translateX, translateY);

            style.apply(paint);

            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

            if (entity.isCheckList()) {
                @DrawableRes int id = entity.isChecked() ? R.drawable.ic_list_check : R.drawable.ic_list_uncheck;
                Drawable drawable = AppCompatResources.getDrawable(context, id);
                if (drawable != null) {
                    // The icon side is the font height plus 4dp, so it matches the text line.
                    // Example: a 20px font and 4dp at density 2 give 28px.
                    int size = TextMeasure.getFontHeight(paint) + DensityUtils.dpToPx(context, 4f);
                    drawable.setBounds(0, 0, size, size);
                    if (!entity.isChecked()) {
                        // Wrapping and mutating before the tint gives this drawable its own state,
                        // so the colour filter does not change other drawables loaded from the
                        // same resource; the checked icon keeps its own colours.
                        drawable = DrawableCompat.wrap(drawable).mutate();
                        drawable.setColorFilter(style.color, PorterDuff.Mode.SRC_ATOP);
                    }

                    // The placeholder word only carries the image span across all its characters,
                    // so the layout shows the drawable in place of text.
                    String string = "check";
                    SpannableString spannableString = new SpannableString(string);
                    spannableString.setSpan(new CenterImageSpan(drawable), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.append(spannableString);
                } else {
                    return;
                }
            } else {
                return;
            }

            // A StaticLayout with the style's line spacing puts the glyph where a text line of the
            // same style would sit.
            new StaticLayout(stringBuilder, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, style.lineSpacing, false).draw(canvas);
        } finally {
            canvas.restore();
        }
    }

    public static boolean drawMediaItem(Context context, PdfDocument.Page page, TitleStyle style, TextPaint paint, DataEntity entity,
                                        int cursorX, int cursorY) {
        // Draws an attachment row: a rounded background, a file-type icon with the uppercased
        // extension, then the file title and formatted size in two lines. It returns false without
        // drawing when the space left is less than rowHeight, otherwise true, and it does not move
        // the cursor.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        int totalWidth = info.getPageWidth() - padding.left - padding.right;
        if (info.getPageHeight() - padding.top - padding.bottom - cursorY < style.rowHeight) {
            return false;
        }

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + cursorX;
        int translateY = padding.top + cursorY;

        try {
            canvas.save();
            canvas.translate(translateX, translateY);

            style.apply(paint);
            // The background spans the full content width, and the corner radius reuses
            // paddingStart.
            RectF rectF = new RectF(0, 0, totalWidth, style.rowHeight);
            paint.setColor(style.backgroundColor);
            canvas.drawRoundRect(rectF, style.paddingStart, style.paddingStart, paint);

            String extName = FileUtils.getExtension(entity.getMediaPath(), false);
            FileCategory category = FileTypeResolver.getInstance().fromExtension(extName);
            @DrawableRes int id = category.getIconRes();
            Drawable drawable = AppCompatResources.getDrawable(context, id);
            if (drawable != null) {
                // The icon box is iconSize wide and labelWidth tall, inset by paddingTop plus
                // dividerHeight and centred vertically. Example: rowHeight 80 and labelWidth 48
                // give startY 16.
                int startX = style.paddingTop + style.dividerHeight;
                int startY = (style.rowHeight - style.labelWidth) / 2;
                drawable.setBounds(startX, startY, startX + style.iconSize, startY + style.labelWidth);
                drawable.draw(canvas);

                // The extension caption is drawn only for recognised categories. It sits at the
                // icon's horizontal centre, with its baseline raised above the icon's bottom by
                // the font bottom and strokeWidth.
                if (category != FileCategory.UNKNOWN) {
                    style.applyCaptionPaint(context, paint);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    float textX = startX + (style.iconSize >> 1);
                    float textY = startY + style.labelWidth - metrics.bottom - style.strokeWidth;
                    canvas.drawText(extName.toUpperCase(), textX, textY, paint);
                }
            }

            // The text column is what remains after the left inset, the icon, the gap, and a right
            // inset of paddingTop.
            float width = totalWidth - (style.dividerHeight + style.paddingTop + style.iconSize + style.gapWidth) - style.paddingTop;
            int startX = style.paddingTop + style.dividerHeight + style.iconSize + style.gapWidth;

            // Both line heights are measured first so that the two-line block can be centred.
            // Example: rowHeight 80, line heights 20 and 24, and spacing 4 give startY
            // (80-20-24-4)/2 = 16.
            paint.setTextSize(style.bodySize);
            int bodyHeight = TextMeasure.getFontHeight(paint);
            paint.setTextSize(style.titleSize);
            int titleHeight = TextMeasure.getFontHeight(paint);
            int startY = (style.rowHeight - bodyHeight - titleHeight - style.spacing) >> 1;

            style.applyBodyPaint(paint);
            // Middle ellipsizing keeps both the start of the title and its end, such as the file
            // extension.
            CharSequence title = TextUtils.ellipsize(entity.getMediaTitle(), paint, width, TextUtils.TruncateAt.MIDDLE);
            float baseY = startY + bodyHeight;
            // The baseline is the bottom of the line box minus the font's bottom metric, so
            // descenders end on the box edge.
            float tempY = baseY - paint.getFontMetrics().bottom;
            canvas.drawText(title.toString(), startX, tempY, paint);

            style.applyTitlePaint(paint);
            CharSequence size = TextUtils.ellipsize(FileSizeFormatter.formatBytes(entity.getMediaSize()), paint, width, TextUtils.TruncateAt.MIDDLE);
            // The size line starts spacing pixels below the first line's box.
            tempY = baseY + style.spacing + titleHeight - paint.getFontMetrics().bottom;
            canvas.drawText(size.toString(), startX, tempY, paint);
        } finally {
            canvas.restore();
        }
        return true;
    }

    public static boolean drawAudioItem(Context context, PdfDocument.Page page, AudioStyle style, TextPaint paint, DataEntity entity,
                                        int cursorX, int cursorY) {
        // Draws a pill-shaped chip holding the formatted duration followed by a wave icon, shifted
        // right by leftMargin. It returns false when the remaining height is under style.height.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        if (info.getPageHeight() - padding.top - padding.bottom - cursorY < style.height) {
            return false;
        }

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + cursorX + style.leftMargin;
        int translateY = padding.top + cursorY;

        try {
            canvas.save();
            canvas.translate(translateX, translateY);

            style.apply(paint);

            String time = RichEditorHelper.formatDuration(entity.getMediaDuration());
            float width = paint.measureText(time);
            // The chip width follows its content. Example: insets 12 and 12, text 40, gap 8 and
            // icon 24 give 96.
            float totalWidth = style.paddingStart + width + style.iconGap + style.iconWidth + style.paddingEnd;
            // A radius of half the height makes both ends semicircular.
            float radius = style.height >> 1;
            RectF rectF = new RectF(0, 0, totalWidth, style.height);
            paint.setColor(style.backgroundColor);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            float startX = style.paddingStart;
            // Subtracting descent and ascent, where ascent is negative, centres the text
            // vertically. Example: height 40, ascent -15 and descent 5 give a baseline at 25.
            float startY = (style.height - paint.descent() - paint.ascent()) / 2;
            // The colour is set again because the same paint just filled the background.
            paint.setColor(style.color);
            canvas.drawText(time, startX, startY, paint);

            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.vector_audio_wave);
            if (drawable != null) {
                startX = style.paddingStart + width + style.iconGap;
                startY = (style.height - style.iconHeight) / 2;
                drawable.setBounds((int) startX, (int) startY, (int) startX + style.iconWidth, (int) startY + style.iconHeight);
                drawable.draw(canvas);
            }
        } finally {
            canvas.restore();
        }
        return true;
    }

    // ================= 笔记图片网格 =================

    public static int drawImageGrid(Context context, PdfDocument.Page page, ImageStyle style, List<MediaEntry> dataList, int beginIndex, int[] cursor) throws PdfException {
        // Draws thumbnails from dataList, starting at beginIndex, as centred rows of square cells,
        // with as many rows as fit. It returns the index after the last drawn item and adds the
        // used rows to cursor[1]. When less than one cell of height remains, it returns beginIndex
        // without drawing.
        PdfDocument.PageInfo info = page.getInfo();
        Rect padding = style.padding;
        int totalWidth = info.getPageWidth() - padding.left - padding.right;
        int totalHeight = info.getPageHeight() - padding.top - padding.bottom;
        int height = totalHeight - cursor[1];
        int max = style.cellSize;
        if (height < max) {
            return beginIndex;
        }
        int margin = style.sidePadding * 2;
        // Columns per row come from the width left after both side paddings and one column gap.
        // Example: totalWidth 500, sidePadding 10, gap 10 and cell 150 give 470/150 = 3 columns.
        // The row is 3*150+2*10 = 470 wide, leaving a margin of 15 on each side.
        int blank = totalWidth - margin - style.columnGap;
        // 每行数量
        int itemCount = blank / max;
        // 行填充
        margin = itemCount * max + style.columnGap * (itemCount - 1);
        margin = (totalWidth - margin) / 2;

        // 行数
        int count = (height + style.rowGap) / (max + style.rowGap);
        if (count == 0) {
            throw new PdfException();
        }

        Canvas canvas = page.getCanvas();
        int translateX = padding.left + margin;
        int translateY = padding.top + cursor[1];
        int startX = 0, startY = 0;
        int lastIndex = beginIndex;

        try {
            canvas.save();
            canvas.translate(translateX, translateY);

            out:
            for (int i = 0; i < count; i++) {
                startX = 0;
                // max is reused here as the index of the first item in row i.
                max = i * itemCount + beginIndex;
                for (int j = max; j < max + itemCount && j < dataList.size(); j++) {
                    MediaEntry entity = dataList.get(j);
                    // Each image is loaded synchronously; when loading yields null, the
                    // placeholder fills the cell instead.
                    Bitmap bitmap = loadGridImage(context, entity, style.cellSize);
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, startX, startY, null);
                    } else {
                        Drawable drawable = style.placeholder;
                        if (drawable != null) {
                            drawable.setBounds(startX, startY, startX + style.cellSize, startY + style.cellSize);
                            drawable.draw(canvas);
                        }
                    }
                    // The video badge is centred in the cell. Example: cell 150 and badge 40
                    // offset it by 55 on both axes.
                    if (entity.video) {
                        Drawable drawable = style.badge;
                        if (drawable != null) {
                            Rect rect = new Rect(startX, startY, startX + style.badgeSize, startY + style.badgeSize);
                            margin = (style.cellSize - style.badgeSize) / 2;
                            rect.offset(margin, margin);
                            drawable.setBounds(rect);
                            drawable.draw(canvas);
                        }
                    }
                    startX += style.cellSize + style.columnGap;
                    lastIndex = j;
                }
                startY += style.cellSize + style.rowGap;

                // The loop stops after the row that drew the final item, so only the rows that
                // were used count toward startY.
                if (lastIndex < dataList.size() - 1) {
                    continue;
                }
                break out;
            }
        } finally {
            canvas.restore();
        }

        // The cursor grows by rows*(cellSize+rowGap), which includes the gap after the last row.
        cursor[1] += startY;
        // The result equals dataList.size() once the last item has been drawn.
        return ++lastIndex;
    }

    private static void drawCoverBackground(Context context, NoteBackground background, Canvas canvas, int width, int height) {
        // Fills the whole cover with the main image using fitBitmap in full-fit mode. When nothing
        // was drawn and bgColor is non-zero, bgColor is used as a drawable resource filling the
        // canvas. The decoded bitmap is recycled after drawing.
        String mainPath = TextUtils.isEmpty(background.getMainPath()) ? null : ResourceUpdater.resolveUrl(background.getMainPath());
        Bitmap bitmap = FileUtils.isFileExists(mainPath) ? BitmapUtils.decodeFile(mainPath) : null;
        int bodyHeight = fitBitmap(canvas, width, height, bitmap, true);
        if (bodyHeight == 0 && background.getBgColor() != 0) {
            // failed to draw background image
            Drawable drawable = AppCompatResources.getDrawable(context, background.getBgColor());
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
        }
        BitmapUtils.recycleBitmap(bitmap);
    }

    private static int drawCoverTop(NoteBackground background, Canvas canvas, int width, int height) {
        // Scales the sub image to the full width and aligns it to the canvas bottom through
        // fitBitmap. It returns the scaled height, or 0 when there is no path, no file or no
        // usable bitmap.
        int topHeight = 0;
        if (!TextUtils.isEmpty(background.getSubPath())) {
            String subPath = ResourceUpdater.resolveUrl(background.getSubPath());
            if (FileUtils.isFileExists(subPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(subPath);
                topHeight = fitBitmap(canvas, width, height, bitmap, false);
                BitmapUtils.recycleBitmap(bitmap);
            }
        }
        return topHeight;
    }

    private static int drawCoverBottom(NoteBackground background, Canvas canvas, int width, int height, float factor) {
        // Draws the preview image anchored at the bottom-right corner, never taller than
        // height*factor, never wider than width, and never enlarged. It returns the drawn height.
        // Example: height 400 and factor 0.3 cap the height at 120; a 300x200 image at width 200
        // scales by 0.6 to 180x120 at (20, 280) and returns 120.
        int bottomHeight = 0;
        if (!TextUtils.isEmpty(background.getPreviewPath())) {
            String previewPath = ResourceUpdater.resolveUrl(background.getPreviewPath());
            if (FileUtils.isFileExists(previewPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(previewPath);
                if (bitmap == null || bitmap.isRecycled()) {
                    return 0;
                }
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapWidth > 0 && bitmapHeight > 0) {
                    int bodyHeight = (int) (height * factor);
                    float scale;
                    if (bitmapHeight <= bodyHeight) {
                        // An image that already fits the height is only shrunk when it is wider
                        // than the cover.
                        scale = bitmapWidth > width ? width * 1.0f / bitmapWidth : 1f;
                    } else {
                        // scale to fit height
                        scale = bodyHeight * 1.0f / bitmapHeight;
                        int scaledWidth = (int) (bitmapWidth * scale);
                        if (scaledWidth > width) {
                            // continue scale to fit width
                            scale *= width * 1.0f / scaledWidth;
                        }
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // align bottom right corner
                    bodyHeight = (int) (bitmapWidth * scale);
                    bottomHeight = (int) (bitmapHeight * scale);
                    matrix.postTranslate(width - bodyHeight, height - bottomHeight);
                    canvas.drawBitmap(bitmap, matrix, null);
                    BitmapUtils.recycleBitmap(bitmap);
                }
            }
        }
        return bottomHeight;
    }


    /**
     * @param content 笔记对象
     * @param size 目标宽度
     * @param margin 指定笔记内容区域大小
     * @param factor 背景图装饰最大占比
     * @return 封面位图；palette[0] 为文字颜色，palette[1] 为装饰占用高度
     */
    public static Bitmap renderNoteThumbnail(Context context, Note content, int size, int height, Rect margin, int[] palette, float factor) {
        // These defaults are what the caller gets when the cover image path is drawn: black text
        // and no decoration height.
        palette[0] = Color.BLACK;
        palette[1] = 0;
        Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas, which smooths the scaled images.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        NoteBackground background = NoteBackground.findById(content.getCoverId());
        if (background == null) {
            // 未找到背景时优先绘制封面图片
            if (drawCoverFromPath(context, content.getCoverPath(), canvas, size, height)) {
                return bitmap;
            }
            // The default material is used when the cover has no background and its image path
            // could not be drawn.
            background = MaterialCatalog.defaultMaterial;
        }

        // Order matters: each later layer paints over the earlier ones, so the bottom preview ends
        // on top.
        drawCoverBackground(context, background, canvas, size, height);
        int topHeight = drawCoverTop(background, canvas, size, height);
        boolean drawn = drawCoverIcon(context, background, canvas, size, height, margin);
        int bottomHeight = drawCoverBottom(background, canvas, size, height, factor);

        // 绘制了图标时不计顶部装饰高度
        if (drawn) {
            topHeight = 0;
        }
        palette[0] = background.getTextColor();
        // palette[1] is the taller of the top and bottom decorations.
        palette[1] = Math.max(topHeight, bottomHeight);
        return bitmap;
    }

    private static boolean drawCoverIcon(Context context, NoteBackground background, Canvas canvas, int width, int height, Rect margin) {
        // Draws the background's content resource inset by margin, with an 8dp corner radius. It
        // returns true only when the drawable was found and drawn.
        if (background.getContentRes() != 0) {
            Drawable drawable = AppCompatResources.getDrawable(context, background.getContentRes());
            if (drawable != null) {
                NoteUtils.applyCornerRadius(drawable, DensityUtils.dpToPx(context, 8));
                drawable.setBounds(margin.left, margin.top, width - margin.right, height - margin.bottom);
                drawable.draw(canvas);
                return true;
            }
        }
        return false;
    }


    private static boolean drawCoverFromPath(Context context, String coverPath, Canvas canvas, int width, int height) {
        // Draws the cover image, already cropped to the full cover size. It returns true only when
        // a bitmap was drawn.
        if (FileUtils.isFileExists(coverPath)) {
            Bitmap bitmap = loadScaledBitmap(context, coverPath, width, height);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
                return true;
            }
        }
        return false;
    }


    // ================= Bitmap加载工具 =================

    private static Bitmap loadScaledBitmap(Context context, String path, int targetWidth, int targetHeight) {
        try {
            // override plus centerCrop yields a bitmap of exactly the target size. The load blocks
            // the calling thread, and any failure is printed and turns into null.
            return fetchCopy(context, Glide.with(context).asBitmap().load(path).override(targetWidth, targetHeight).centerCrop().submit());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap fetchCopy(Context context, FutureTarget<Bitmap> target) throws Exception {
        // Waits for the request, copies the result, then clears the target in finally so Glide
        // takes its own bitmap back. The copy is what callers keep, and an exception from get
        // propagates after the clear.
        try {
            Bitmap bitmap = target.get();
            return bitmap.copy(bitmap.getConfig(), false);
        } finally {
            Glide.with(context).clear(target);
        }
    }

    private static Bitmap loadGridImage(Context context, MediaEntry data, int cellSize) {
        try {
            // Both branches round the corners by 6dp, size the image to cellSize, and fall back to
            // note_editor_image_bg on error.
            if (data.video) {
                return fetchCopy(context, Glide.with(context).asBitmap().load(data.mediaPath)
                        .error(R.drawable.note_editor_image_bg)
                        .transform(RoundedCornerTransform.getInstance(DensityUtils.dpToPx(context, 6)))
                        .override(cellSize)
                        .submit());
            } else {
                // Stills are keyed by mediaTimestamp, so a file that changed at the same path is
                // not served from cache. Hardware bitmaps are disallowed because they cannot be
                // drawn on a software canvas such as a PDF page's.
                return fetchCopy(context, Glide.with(context).asBitmap().load(data.mediaPath)
                        .signature(new ObjectKey(data.mediaTimestamp))
                        .error(R.drawable.note_editor_image_bg)
                        .transform(RoundedCornerTransform.getInstance(DensityUtils.dpToPx(context, 6)))
                        .override(cellSize)
                        .disallowHardwareConfig()
                        .submit());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ================= 工具方法 =================

    public static int calcGridCellSize(Rect padding, int totalWidth, int totalHeight, int sidePadding, int columnGap, int columnCount) {
        // Takes the smaller of the usable width and height, each reduced by padding and by two
        // side paddings plus one gap, and divides it by columnCount. Example: 500x700 with padding
        // 20 on all sides, side 10 and gap 10 gives min(430, 630)/3 = 143.
        int margin = sidePadding * 2 + columnGap;
        int width = totalWidth - padding.left - padding.right - margin;
        int height = totalHeight - padding.top - padding.bottom - margin;
        int result = Math.min(width, height);
        return result / columnCount;
    }
}
