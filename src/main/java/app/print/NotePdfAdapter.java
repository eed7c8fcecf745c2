/*
 * Renders a note into a PDF for the Android print framework, drawing its data entities in order
 * and moving to a new page whenever an entity does not fit. onLayout stores the negotiated print
 * attributes and reports an unknown page count. onWrite then builds a PrintedPdfDocument from
 * those attributes on an I/O executor, runs renderNote and writes the result to the print
 * service's file descriptor. renderNote builds every style once, then drives a shared [x, y]
 * cursor and the current page, and calls startNewPage whenever content overflows. onLayout must
 * run before onWrite, because printAttributes is only assigned there.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.prisario.richeditorlibrary.editor.EntityCodec;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.task.notes.R;

import app.common.BitmapUtils;
import app.common.FontManager;
import app.common.FontManager2;
import app.common.RichTextPreferences;
import app.common.AppUtils;
import app.emoji.EmojiSpanner;
import app.executor.ThreadPools;
import androidx.appcompat.content.res.AppCompatResources;
import app.common.CollectionUtils;
import utils.DensityUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import net.calrorex.notes.entity.Note;

/**
 * PDF print adapter for note export.
 *
 * <p>Lays out the note page by page with the {@link NoteRenderer} draw methods
 * and handles the print lifecycle: layout negotiation, cancellation
 * handling, and writing the PDF document to the print service output.
 */
public class NotePdfAdapter extends PrintDocumentAdapter {
    private final Context context;
    private final Note note;
    private final String jobName;
    /**
     * Assigned by onLayout and read by onWrite to size the document; null until the first layout
     * pass.
     */
    private PrintAttributes printAttributes;

    public NotePdfAdapter(Context context, Note note, String jobName) {
        this.context = context;
        this.note = note;
        this.jobName = jobName;
    }

    /**
     * Start a new page: finish the previous page and initialize
     * the new one with the header (date and note bitmap).
     */
    private PdfDocument.Page startNewPage(
            PrintedPdfDocument document, PdfDocument.Page prevPage,
            HeaderStyle headerStyle, Paint headerPaint) {
        // Page numbers are zero-based: a null previous page starts page 0, and each later call
        // uses the previous number plus one.
        int pageNumber = 0;
        if (prevPage != null) {
            pageNumber = prevPage.getInfo().getPageNumber() + 1;
            // The previous page must be finished before the next is started, because a PdfDocument
            // allows only one open page at a time.
            document.finishPage(prevPage);
        }
        PdfDocument.Page page = document.startPage(pageNumber);
        // Every new page gets the header (date and note bitmap) before any body content is drawn
        // on it.
        NoteRenderer.drawTextBlock(page, headerStyle, headerPaint);
        return page;
    }

    /**
     * Main PDF rendering loop: iterate all paragraphs in the note
     * and render each using {@link NoteRenderer} draw methods.<br>
     * Handles page pagination when content overflows.
     */
    private void renderNote(PrintedPdfDocument document, CancellationSignal cancellationSignal) throws PdfException {
        // All margins are given in dp and converted through DensityUtils, so the page spacing
        // depends on the context's display metrics.
        int horizontalPadding = DensityUtils.dp2px(context, 10);
        int topPadding = DensityUtils.dp2px(context, 26);
        int bottomPadding = DensityUtils.dp2px(context, 24);
        int textIndentExtra = DensityUtils.dp2px(context, 10);
        int textTopExtra = DensityUtils.dp2px(context, 18);
        int textBottomExtra = DensityUtils.dp2px(context, 12);

        // padding is the outer margin used for the header and thumbnail; textPadding adds indent
        // and vertical space for body content, e.g. 10 dp left plus 10 dp indent gives 20 dp, and
        // 24 dp bottom plus 12 dp gives 36 dp.
        Rect padding = new Rect(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        Rect textPadding = new Rect(padding);
        textPadding.left += textIndentExtra;
        textPadding.right += textIndentExtra;
        textPadding.top += textTopExtra;
        textPadding.bottom += textBottomExtra;

        // The body is drawn 4 sp smaller and titles 2 sp smaller than this base size.
        int textSize = FontManager.getInstance().getTextSize();

        /* 1. Note bitmap drawn with the header on every page */
        int[] headerInfo = new int[2];
        // renderNoteThumbnail fills headerInfo: index 0 is used as the text colour for titles and
        // body, and index 1 as a height that enlarges the body's bottom padding.
        Bitmap headerThumb = NoteRenderer.renderNoteThumbnail(context, note,
                document.getPageWidth(), document.getPageHeight(), padding, headerInfo, 0.25f);

        /* 2. Body text style */
        TextStyle textStyle = new TextStyle();
        // A copy is made so that growing the body's bottom padding leaves textPadding, which is
        // shared by the audio, file and image styles, unchanged.
        textStyle.padding = new Rect(textPadding.left, textPadding.top, textPadding.right, textPadding.bottom);
        // The outer bottom margin is swapped for headerInfo[1]: with a 36 px text bottom, a 24 px
        // outer bottom and headerInfo[1] of 80, the body's bottom padding becomes 36 + 80 - 24 =
        // 92 px.
        if (headerInfo[1] > 0) {
            textStyle.padding.bottom += headerInfo[1] - padding.bottom;
        }
        // Body text uses the header colour at alpha 166 of 255, while the title below keeps it
        // fully opaque.
        textStyle.color = ColorUtils.setAlphaComponent(headerInfo[0], 166);
        textStyle.textSize = DensityUtils.sp2px(context, textSize - 4);
        textStyle.lineSpacing = RichTextPreferences.getInstance().getTextSpacePx(context);
        textStyle.typeface = FontManager2.getInstance().getTypeface(context, note.getFontName());

        /* 3. Header style */
        HeaderStyle headerStyle = new HeaderStyle(textStyle);
        // Header text is translucent white only when the colour is exactly white, and translucent
        // black otherwise; both use alpha 0x8A.
        headerStyle.color = headerInfo[0] == Color.WHITE ? 0x8AFFFFFF : 0x8A000000;
        headerStyle.textSize = DensityUtils.sp2px(context, 12);
        headerStyle.typeface = Typeface.DEFAULT;
        headerStyle.headerX = textPadding.left;
        // The header is placed 3 dp above the outer top margin, aligned with the body text's left
        // edge.
        headerStyle.headerY = padding.top - DensityUtils.dp2px(context, 3);
        headerStyle.date = AppUtils.formatYearOnly(note.getModifiedDate());
        headerStyle.bitmap = headerThumb;

        /* 4. Title style */
        TextStyle titleStyle = new TextStyle(textStyle);
        titleStyle.color = headerInfo[0];
        titleStyle.textSize = DensityUtils.sp2px(context, textSize - 2);
        titleStyle.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        /* 5. Audio style */
        AudioStyle audioStyle = new AudioStyle(textStyle);
        audioStyle.padding = textPadding;
        audioStyle.color = context.getResources().getColor(R.color.color_theme);
        audioStyle.typeface = Typeface.DEFAULT;
        audioStyle.backgroundColor = 0xFFF5F5F5;
        audioStyle.leftMargin = 0;
        audioStyle.paddingStart = DensityUtils.dp2px(context, 8);
        audioStyle.paddingEnd = DensityUtils.dp2px(context, 15);
        audioStyle.iconGap = DensityUtils.dp2px(context, 5);
        audioStyle.iconWidth = DensityUtils.dp2px(context, 70);
        audioStyle.iconHeight = DensityUtils.dp2px(context, 21);
        audioStyle.height = DensityUtils.dp2px(context, 36);

        /* 6. File attachment row style */
        TitleStyle fileStyle = new TitleStyle(textStyle);
        fileStyle.padding = textPadding;
        fileStyle.typeface = Typeface.DEFAULT;
        fileStyle.backgroundColor = 0xFFF5F5F5;
        fileStyle.rowHeight = DensityUtils.dp2px(context, 48);
        fileStyle.paddingStart = DensityUtils.dp2px(context, 8);
        fileStyle.paddingTop = DensityUtils.dp2px(context, 6);
        fileStyle.iconSize = DensityUtils.dp2px(context, 27.58f);
        fileStyle.labelWidth = DensityUtils.dp2px(context, 33.1f);
        fileStyle.dividerHeight = DensityUtils.dp2px(context, 4);
        fileStyle.captionColor = Color.WHITE;
        fileStyle.captionSize = DensityUtils.sp2px(context, 7);
        fileStyle.strokeWidth = DensityUtils.dp2px(context, 1);
        fileStyle.bodyColor = Color.BLACK;
        fileStyle.bodySize = DensityUtils.sp2px(context, 12);
        fileStyle.gapWidth = DensityUtils.dp2px(context, 8);
        // Masking with 0x80FFFFFF keeps the RGB bits and clears the top alpha bit, so 0xFF000000
        // becomes 0x80000000, a half-transparent black.
        fileStyle.titleColor = Color.BLACK & 0x80FFFFFF;
        fileStyle.titleSize = DensityUtils.sp2px(context, 10);
        fileStyle.spacing = DensityUtils.dp2px(context, 4);

        /* 7. Image style */
        ImageStyle imageStyle = new ImageStyle();
        audioStyle.padding = textPadding;
        imageStyle.badge = AppCompatResources.getDrawable(context, R.drawable.vector_note_item_video);
        imageStyle.placeholder = AppCompatResources.getDrawable(context, R.drawable.note_editor_image_bg);
        imageStyle.padding = textPadding;
        // The media grid has two columns separated by 8 dp gaps, with 8 dp between rows.
        imageStyle.columns = 2;
        imageStyle.sidePadding = DensityUtils.dp2px(context, 0);
        imageStyle.columnGap = DensityUtils.dp2px(context, 8);
        imageStyle.rowGap = DensityUtils.dp2px(context, 8);
        imageStyle.badgeSize = DensityUtils.dp2px(context, 48);

        /* 8. Paint objects */
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);

        /* 9. Iterate data entities */
        List<DataEntity> dataList = EntityCodec.parse(note.getData());
        // The first page is opened before measuring, so widths below come from the actual page
        // info.
        PdfDocument.Page page = startNewPage(document, null, headerStyle, paint);

        PdfDocument.PageInfo pageInfo = page.getInfo();
        // Available body width, later used to cap the checklist indent.
        int contentWidth = pageInfo.getPageWidth() - textPadding.left - textPadding.right;
        // The grid cell size is computed once per document from the page size, text padding, side
        // padding, column gap and column count.
        imageStyle.cellSize = NoteRenderer.calcGridCellSize(textPadding,
                pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                imageStyle.sidePadding, imageStyle.columnGap, imageStyle.columns);

        // The finally block finishes whichever page is open and recycles the thumbnail, even on
        // cancellation or any other exception.
        try {
            Log.v("myout", "PDF-PageWidth = " + pageInfo.getPageWidth()
                    + ", PageHeight = " + pageInfo.getPageHeight());

            // Shared cursor: the draw methods read it and advance it; point[1] is reset to 0
            // whenever a new page starts.
            int[] point = new int[2]; // [X, Y]
            for (DataEntity dataEntity : dataList) {
                SpannableStringBuilder builder = SpanSerializer.deserialize(
                        context, dataEntity.getText(), dataEntity.getSpan());

                // Filled only for image and video entities; it stays empty for every other type.
                List<MediaEntry> mediaList = new ArrayList<>();
                if (dataEntity.isText()) {
                    // Replace emoji
                    EmojiSpanner.getInstance().replaceEmojis(context, builder);
                    int indicatorWidth = 0;

                    if (dataEntity.isNormal() || dataEntity.isCheckList()) {
                        textPaint.setTextSize(textStyle.textSize);
                        // The width of "ABCD" at body size serves as the unit for checklist
                        // indentation.
                        indicatorWidth = (int) textPaint.measureText("ABCD");
                    }

                    int indentWidth = 0;
                    if (dataEntity.isCheckList()) {
                        if (dataEntity.isChecked()) {
                            // Checked items get colour and strikethrough spans covering the whole
                            // text.
                            builder.setSpan(new CheckedColorSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new CheckedStrikethroughSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // The checklist indent is three quarters of the unit, e.g. 30 px when
                        // "ABCD" measures 40 px.
                        indentWidth += (int) (indicatorWidth * 3 / 4f);
                    }

                    // The indent is capped at contentWidth minus the unit, so at least one unit of
                    // width is left for the text.
                    int maxIndent = contentWidth - indicatorWidth;
                    if (indentWidth > maxIndent) {
                        indentWidth = maxIndent;
                    }

                    point[0] = indentWidth;
                } else if (dataEntity.isImage()) {
                    List<DataEntity> items = dataEntity.getChildList();
                    if (!CollectionUtils.isEmpty(items)) {
                        for (DataEntity item : items) {
                            // Image entries keep their timestamp, while video entries store 0 and
                            // set the video flag.
                            mediaList.add(new MediaEntry(item.getMediaPath(), item.getMediaTimestamp(), false));
                        }
                    }
                } else if (dataEntity.isVideo()) {
                    List<DataEntity> items = dataEntity.getChildList();
                    if (!CollectionUtils.isEmpty(items)) {
                        for (DataEntity item : items) {
                            mediaList.add(new MediaEntry(item.getMediaPath(), 0, true));
                        }
                    }
                }

                // Each pass draws as much of the entity as fits from textIndex (a character offset
                // for text, a media index for grids), then either finishes or opens a new page and
                // continues from nextIndex.
                boolean finished = false;
                int textIndex = 0;
                while (!finished) {
                    // Cancellation is checked before each chunk; the exception reaches onWrite,
                    // which reports onWriteCancelled.
                    if (cancellationSignal.isCanceled()) {
                        throw new CancellationException();
                    }

                    boolean wrapEntity;
                    int nextIndex = textIndex;
                    if (dataEntity.isText()) {
                        int startY = point[1];
                        TextStyle style = dataEntity.isTitle() ? titleStyle : textStyle;
                        nextIndex = NoteRenderer.drawTextLayout(page, style, textPaint, builder, textIndex, point);
                        // A nonzero index that did not advance means nothing more fit, so a new
                        // page is opened and the same index is retried; empty text returns 0,
                        // which is >= length 0 and finishes.
                        if (nextIndex != 0 && nextIndex == textIndex) {
                            // Nothing more fits on this page
                            wrapEntity = true;
                        } else if (nextIndex >= builder.length()) {
                            finished = true;
                            wrapEntity = false;
                        } else {
                            // Start New Page
                            wrapEntity = true;
                        }
                        // The checkbox is drawn only with the first chunk, at the y where that
                        // chunk began, so an item that spans pages gets one box.
                        if (textIndex == 0 && dataEntity.isCheckList()) {
                            NoteRenderer.drawCheckListItem(context, page, textStyle, textPaint, dataEntity, 0, startY);
                        }
                    } else if (dataEntity.isImage() || dataEntity.isVideo()) {
                        int mediaCount = CollectionUtils.size(mediaList);
                        // An image or video block with no children finishes without drawing
                        // anything.
                        if (mediaCount == 0) {
                            finished = true;
                            wrapEntity = false;
                        } else {
                            int result = NoteRenderer.drawImageGrid(context, page, imageStyle, mediaList, textIndex, point);
                            // The grid is done only if it advanced and reached the item count;
                            // otherwise the loop opens a new page and resumes at result.
                            if (result != textIndex && result >= mediaCount) {
                                finished = true;
                                wrapEntity = false;
                            } else { // Start New Page
                                nextIndex = result;
                                wrapEntity = true;
                            }
                        }
                    } else if (dataEntity.isAudio()) {
                        // Audio and file rows are drawn whole: a false return means the row did
                        // not fit, so a new page is opened and the same row is retried; on success
                        // y advances by the fixed row height.
                        if (NoteRenderer.drawAudioItem(context, page, audioStyle, textPaint, dataEntity, 0, point[1])) {
                            point[1] += audioStyle.height;
                            finished = true;
                            wrapEntity = false;
                        } else {
                            wrapEntity = true;
                        }
                    } else if (dataEntity.isFile()) {
                        if (NoteRenderer.drawMediaItem(context, page, fileStyle, textPaint, dataEntity, 0, point[1])) {
                            point[1] += fileStyle.rowHeight;
                            finished = true;
                            wrapEntity = false;
                        } else {
                            wrapEntity = true;
                        }
                    } else {
                        // A divider is drawn at the current y and moves it down one pixel; any
                        // other unhandled type is skipped.
                        if (dataEntity.isDivider()) {
                            NoteRenderer.drawDivider(page, textStyle, textPaint, dataEntity, 0, point[1]);
                            point[1]++;
                        }
                        finished = true;
                        wrapEntity = false;
                    }

                    // A wrap resets y to the page top; a finished entity instead adds line spacing
                    // before the next one.
                    if (wrapEntity) {
                        point[1] = 0;
                        page = startNewPage(document, page, headerStyle, paint);
                    } else {
                        point[1] += textStyle.lineSpacing;
                    }
                    // For audio and file retries nextIndex still equals textIndex, because it was
                    // initialised from it.
                    textIndex = nextIndex;
                }
            }
        } finally {
            // Only the last page is finished here, since startNewPage finished all earlier ones.
            document.finishPage(page);
            BitmapUtils.recycleBitmap(headerThumb);
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle bundle) {
        // The attributes are stored even when the layout is cancelled.
        printAttributes = newAttributes;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // The page count is reported as unknown because pagination happens only while writing.
            PrintDocumentInfo documentInfo = new PrintDocumentInfo.Builder(jobName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // Passing true when the attributes differ tells the framework that the layout changed.
            callback.onLayoutFinished(documentInfo, !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        // Rendering and writing run on the I/O executor, so the write callbacks are invoked from
        // that thread.
        ThreadPools.getIoExecutor().execute(() -> {
            PrintedPdfDocument document = null;
            try {
                // The page size comes from the attributes saved by onLayout.
                document = new PrintedPdfDocument(context, printAttributes);
                renderNote(document, cancellationSignal);

                FileOutputStream outputStream = new FileOutputStream(destination.getFileDescriptor());
                document.writeTo(outputStream);
                // All pages are reported as written, whatever ranges were requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (CancellationException e) {
                callback.onWriteCancelled();
            } catch (PdfException e) {
                callback.onWriteFailed(context.getString(R.string.pdf_page_size_tips));
            } catch (Exception e) {
                callback.onWriteFailed(context.getString(R.string.convert_failed));
            } finally {
                // The document is closed after every outcome; a failure while closing is only
                // printed.
                if (document != null) {
                    try {
                        document.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
