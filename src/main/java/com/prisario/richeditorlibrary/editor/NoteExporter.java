/*
 * Exports a note as a plain text file or as a JPEG picture of the edit screen. Text export runs
 * ExportTextTask on the IO executor, which calls saveTextFile to write the summary from
 * buildNoteSummary. Picture export builds a NoteSnapshot from the live views of NoteEditActivity
 * and draws it onto an RGB_565 bitmap. compressNoteBitmap then writes that bitmap either to a
 * stream from ImageSaver (exportAsPicture) or to a FileOutputStream (savePictureFile). Success and
 * failure are reported back through dialogs and toasts.
 */
package com.prisario.richeditorlibrary.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;
import com.task.notes.R;

import utils.DensityUtils;
import util.FileUtils;
import app.common.IoUtils;
import app.util.Logger2;
import utils.ToastUtils;

import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.ImageSaver;
import app.common.NoteBackground;

import app.prefs.store.PlainTextExporter;

import app.theme2.MaterialCatalog;

import dialog.DialogUtils;

import app.executor.ThreadPools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import notes.resource.ResourceUpdater;

public class NoteExporter {

    /**
     * Layout is: modified date, newline, optional title line, blank line, spanned content rendered
     * at 16sp in black, then two newlines. An empty title drops its line entirely.
     */
    private static String buildNoteSummary(Context context, Note note) {
        String formatDateTime = context.getString(R.string.format_datetime_mdhm);
        StringBuilder sb = new StringBuilder();
        sb.append(DateFormat.format(formatDateTime, note.getModifiedDate()));
        sb.append("\n");
        if (!TextUtils.isEmpty(note.getTitle())) {
            sb.append(note.getTitle());
            sb.append("\n");
        }
        PlainTextExporter exporter = new PlainTextExporter(context, DensityUtils.spToPx(context, 16F), Color.BLACK, note);
        sb.append("\n");
        sb.append(exporter.buildSpannedContent());
        sb.append("\n\n");
        return sb.toString();
    }

    public static void exportAsPicture(NoteEditActivity activity, RichTextEditor editorView, Note note, String path, String filename) {
        // Loading is shown and the editor disabled here; both ImageSaver callbacks undo them the
        // same way.
        activity.showLoading(true);
        editorView.setEnabled(false);
        ImageSaver.SaveRequest saveRequest = new ImageSaver.SaveRequest();
        saveRequest.setFileName(filename);
        saveRequest.setFolder(path);
        // The MIME type matches the JPEG format and quality 100 passed to compressNoteBitmap in
        // writeTo.
        saveRequest.setMimeType("image/jpeg");
        ImageSaver.getInstance().save(activity, saveRequest, new ImageSaver.Callback() {
            @Override
            public void writeTo(OutputStream outputStream) {
                compressNoteBitmap(activity, note, Bitmap.CompressFormat.JPEG, 100, outputStream);
            }

            @Override
            public void onSuccess(ImageSaver.SaveRequest request, Uri uri) {
                showExportedLocation(activity, R.string.export_note_as_picture, path);
                editorView.setEnabled(true);
                activity.showLoading(false);
            }

            @Override
            public void onError(ImageSaver.SaveRequest request, Exception e) {
                ToastUtils.show(activity, R.string.failed_sdcard_export);
                editorView.setEnabled(true);
                activity.showLoading(false);
            }
        });
    }

    public static void exportAsText(Activity activity, RichTextEditor editorView, Note note, String path) {
        // Returns at once; the outcome is reported later by ExportTextTask through a dialog or
        // toast.
        ThreadPools.getIoExecutor().execute(new ExportTextTask(note, editorView, activity, path));
    }

    /**
     * Calls FileUtils.prepareFile on the path before writing, and returns the IoUtils.writeText
     * result.
     */
    static boolean saveTextFile(Context context, String path, Note note) {
        File dest = new File(path);
        FileUtils.prepareFile(path, true);
        return IoUtils.writeText(buildNoteSummary(context, note), dest);
    }

    /**
     * Synchronous variant: the nested try closes the stream in every case, and any exception is
     * logged and turned into false. This includes NoteSnapshot's check on an unmeasured root view.
     */
    public static boolean savePictureFile(NoteEditActivity activity, Note note, String path) {
        FileOutputStream fileOutputStream = null;
        try {
            try {
                FileUtils.prepareFile(path, true);
                fileOutputStream = new FileOutputStream(path);
                compressNoteBitmap(activity, note, Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                return true;
            } finally {
                IoUtils.closeQuietly(fileOutputStream);
            }
        } catch (Exception e) {
            Logger2.logError("makePicture", e);
            return false;
        }
    }

    /**
     * The bitmap is sized to the snapshot and recycled in finally even when drawing fails.
     * Exceptions still reach the caller. RGB_565 has no alpha, and drawCoverImage fills the whole
     * canvas first in each of its branches.
     */
    public static void compressNoteBitmap(NoteEditActivity activity, Note note, Bitmap.CompressFormat format, int quality, OutputStream outputStream) {
        Bitmap bitmap = null;
        try {
            NoteSnapshot snapshot = new NoteSnapshot(activity, note);
            bitmap = Bitmap.createBitmap(snapshot.getSnapshotWidth(), snapshot.getSnapshotHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            snapshot.draw(canvas);
            bitmap.compress(format, quality, outputStream);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    static void showExportedLocation(Activity activity, int titleRes, String source) {
        File file = new File(source);
        DialogUtils.DialogBuilder dialog = DialogHelper.createDefaultTipBuilder(activity);
        dialog.title = activity.getString(titleRes);
        // The message shows the file name and its parent folder, both split out of the exported
        // path.
        dialog.message = activity.getString(R.string.format_exported_file_location, file.getName(), file.getParent());
        dialog.positiveText = activity.getString(R.string.confirm);
        DialogUtils.show(activity, dialog);
    }

    /**
     * Captures view references and sizes from the activity at construction. draw then paints
     * layers in order: cover image, cover drawable, material background, time label, editor list,
     * brand footer.
     */
    private static class NoteSnapshot {
        private final NoteEditActivity activity;
        private final NoteBackground coverStyle;
        private final View headView;
        private final RichTextEditorLayout editorLayout;
        private final View recyclerView;
        private final View brandLayout;
        private final View rootView;
        private final long modifiedDate;
        private final int coverPadding;
        private final int brandHeight;
        private final int snapshotWidth;
        private final int snapshotHeight;

        public NoteSnapshot(NoteEditActivity activity, Note note) {
            this.activity = activity;
            coverStyle = NoteBackground.fromId(note.getCoverId());
            modifiedDate = note.getModifiedDate();
            rootView = activity.getNoteRootView();
            // Snapshot sizes come from laid-out views, so a missing or unmeasured root view aborts
            // with an exception.
            if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
                throw new RuntimeException();
            }
            headView = rootView.findViewById(R.id.note_edit_head);
            editorLayout = rootView.findViewById(R.id.richTextEditorLayout);
            recyclerView = editorLayout.findViewById(R.id.recyclerView);
            brandLayout = rootView.findViewById(R.id.product_brand_layout);
            // 8dp of padding is reserved only when the cover has a content drawable.
            coverPadding = coverStyle.getContentRes() != 0 ? DensityUtils.dpToPx(activity, 8F) : 0;
            brandHeight = brandLayout.getHeight();
            // The height is the larger of the two. Example: header 200, list 3000, 14dp = 42 at
            // density 3, padding 24, brand 90 gives 3356. A root of 2200 with header top 0 gives
            // 2200 + 90 = 2290, so the picture is 3356 tall.
            int min = headView.getHeight() + recyclerView.getHeight() + DensityUtils.dpToPx(activity, 14F) + coverPadding + brandHeight;
            int offsetTop = rootView.getHeight() - headView.getTop() + brandHeight;
            snapshotWidth = rootView.getWidth();
            snapshotHeight = Math.max(offsetTop, min);
        }

        private void drawCoverDrawable(Canvas canvas) {
            if (coverStyle.getContentRes() != 0) {
                Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), coverStyle.getContentRes(), null);
                if (drawable != null) {
                    View frameView = rootView.findViewById(R.id.frame_bg);
                    int left = frameView.getLeft();
                    int right = frameView.getRight();
                    // Spans the frame view's horizontal extent, from below the header down to just
                    // above the padding and brand strip.
                    drawable.setBounds(left, headView.getHeight(), right, snapshotHeight - coverPadding - brandHeight);
                    drawable.draw(canvas);
                }
            }
        }

        private void drawCoverImage(Canvas canvas) {
            Bitmap loadedBitmap = null;
            try {
                int groupType = coverStyle.getGroupType();
                // In the first branch, getBgColor is used as a drawable resource id. The second
                // branch tiles an image from getMainPath. Other group types fill a plain color.
                // Any failure is thrown into the catch, which fills the fallback color.
                if (groupType == 8) {
                    Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), coverStyle.getBgColor(), null);
                    if (drawable == null) {
                        throw new IllegalAccessException();
                    }
                    drawable.setBounds(0, 0, snapshotWidth, snapshotHeight);
                    drawable.draw(canvas);
                } else if (coverStyle.getGroupType() == 6) {
                    String resolvedPath = ResourceUpdater.resolveUrl(coverStyle.getMainPath());
                    // The image is scaled to the snapshot width, then tiled from the top. Example:
                    // a height of 3356 with 1000px tiles draws at y = 0, 1000, 2000 and 3000, and
                    // the last tile is cut off.
                    loadedBitmap = loadScaledBitmap(resolvedPath, snapshotWidth);
                    if (loadedBitmap == null) {
                        throw new IllegalAccessException();
                    }
                    // 纵向平铺背景图
                    for (int y = 0; y < snapshotHeight; y += loadedBitmap.getHeight()) {
                        canvas.drawBitmap(loadedBitmap, 0, y, null);
                    }
                } else {
                    canvas.drawColor(getFallbackColor(activity));
                }
            } catch (Exception e) {
                canvas.drawColor(getFallbackColor(activity));
            } finally {
                // The loaded bitmap has already been drawn into the canvas, so it is recycled here
                // on every path.
                if (loadedBitmap != null) {
                    loadedBitmap.recycle();
                }
            }
        }

        /**
         * The material view is rendered into its own bitmap and placed bottom-aligned just above
         * the padding and brand strip. Failures are only logged, so the rest of the snapshot still
         * draws.
         */
        private void drawMaterialBackground(Canvas canvas) {
            Bitmap materialBitmap = null;
            try {
                View materialView = rootView.findViewById(R.id.material_bg);
                if (materialView.getWidth() > 0 && materialView.getHeight() > 0) {
                    materialBitmap = Bitmap.createBitmap(materialView.getWidth(), materialView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas materialCanvas = new Canvas(materialBitmap);
                    materialView.draw(materialCanvas);
                    canvas.drawBitmap(materialBitmap, 0, snapshotHeight - materialBitmap.getHeight() - coverPadding - brandHeight, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (materialBitmap != null) {
                    materialBitmap.recycle();
                }
            }
        }

        /**
         * getBgColor is read as a color resource id here. If either lookup throws, the literal
         * 0xFFF9F9F9 is used.
         */
        private int getFallbackColor(Activity activity) {
            try {
                if (coverStyle.getGroupType() == 8) {
                    return activity.getResources().getColor(MaterialCatalog.defaultMaterial.getBgColor());
                }
                return activity.getResources().getColor(coverStyle.getBgColor());
            } catch (Exception e) {
                e.printStackTrace();
                return 0xFFF9F9F9;
            }
        }

        /**
         * Example: a 720px-wide image with target 1080 scales by 1.5 in both directions. The
         * original is recycled unless createBitmap returned the same object. A file that fails to
         * decode returns null.
         */
        private Bitmap loadScaledBitmap(String filePath, int targetWidth) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    return null;
                }
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                float scaleFactor = (float) targetWidth / originalWidth;
                if (scaleFactor == 1.0F) {
                    return bitmap;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scaleFactor, scaleFactor);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                if (!bitmap.equals(scaledBitmap)) {
                    bitmap.recycle();
                }
                return scaledBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Each translate is undone right after its view is drawn, so every layer is placed from
         * the canvas origin. The time text's baseline sits at the label's height, which is its
         * bottom edge. The editor list is drawn directly under the header at the editor layout's
         * left offset. The brand footer is drawn at the bottom.
         */
        public void draw(Canvas canvas) {
            drawCoverImage(canvas);
            drawCoverDrawable(canvas);
            drawMaterialBackground(canvas);
            TextView timeLabel = headView.findViewById(R.id.create_time);
            float labelLeft = timeLabel.getLeft();
            float labelTop = timeLabel.getTop();
            canvas.translate(labelLeft, labelTop);
            canvas.drawText(AppUtils.formatYearOnly(modifiedDate), 0, timeLabel.getHeight(), timeLabel.getPaint());
            canvas.translate(-labelLeft, -labelTop);
            float editorLeft = editorLayout.getLeft();
            float editorTop = headView.getHeight();
            canvas.translate(editorLeft, editorTop);
            recyclerView.draw(canvas);
            canvas.translate(-editorLeft, -editorTop);
            float brandTop = snapshotHeight - brandHeight;
            canvas.translate(0, brandTop);
            brandLayout.draw(canvas);
            canvas.translate(-0, -brandTop);
        }

        public int getSnapshotHeight() {
            return snapshotHeight;
        }

        public int getSnapshotWidth() {
            return snapshotWidth;
        }
    }
}
