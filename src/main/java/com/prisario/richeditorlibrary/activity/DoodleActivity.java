/*
 * Runs the drawing screen for one image entity. On first launch a DoodleState is built from the
 * launching intent; on recreation it is taken back from CacheStore, and initDoodleData copies its
 * entities, DrawingBoard and brush settings into the views. Strokes reach the DrawingBoard through
 * DoodleView, and brush and background choices come back through listener callbacks. A captured or
 * picked image sits in StickerView until confirmed, then is flattened into the doodle image.
 * Leaving compares originalEntity with editedEntity, writes changed files on the IO executor, then
 * returns the result to the caller or opens NoteEditActivity.
 */
package com.prisario.richeditorlibrary.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.prisario.richeditorlibrary.doodle.DoodleView;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.entity.DoodleBg;
import com.prisario.richeditorlibrary.view.BrushSupplierLayout;
import com.prisario.richeditorlibrary.view.sticker.StickerView;
import com.lb.library.AndroidUtil;
import com.task.notes.R;

import app.common.ClickThrottle;
import utils.ColorUtils2;
import util.CacheStore;
import app.util.DateFormatter;
import util.FileUtils;
import app.util.Logger2;
import utils.StatusBarHelper;
import utils.StringUtils;
import utils.ToastUtils;
import utils.ViewUtils;

import app.common.AppStorage;
import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.DialogHelper;
import app.common.FileTypeUtils;
import app.common.ImageSaver;
import app.common.ShareUtil;

import app.background.DoodleBgDialog;
import app.dialog.NoteDialogs;
import app.doodle.data.DoodleManager;
import app.doodle.ui.BrushSettingsPanel;
import app.doodle.ui.DoodleState;
import app.drawing.BrushType;
import app.drawing.DrawingBoard;
import app.drawing.ShapeType;
import app.executor.ThreadPools;
import app.theme2.DoodleCatalog;

import download.DownloadListener;

import file.importer.ImagePathCopier;
import file.importer.UriImageCopier;
import file.importer.UriUtils;

import menu.DoodleMenu;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;

import ui.dialog.TouchListAdapter;
import ui.insets.NavigationBarColorListener;
import ui.sticker.DrawableSticker;

import dialog.DialogUtils;

import java.io.OutputStream;

public class DoodleActivity extends BaseActivity implements View.OnClickListener, DrawingBoard.StateListener, BrushSupplierLayout.OnPaintStyleChangedListener, TouchListAdapter.OnItemTouchListener {

    private ImageView saveButton, undoButton, redoButton, moreButton;
    private View titleNormalLayout, titleStickerLayout;
    private FrameLayout doodleLayout;
    private ImageView doodleBgView, doodleImageView;
    private BrushSupplierLayout brushSupplierLayout;
    private DoodleView doodleView;
    private StickerView stickerView;

    private BrushSettingsPanel menuHelper;
    private DrawingBoard doodlePainter;
    private DoodleState doodleModel;
    /**
     * Both entities come from the DoodleState; originalEntity holds the values at load time and
     * editedEntity collects every edit, so comparing their doodleBg and doodleImage fields tells
     * whether anything changed.
     */
    private ImageEntity originalEntity,
            editedEntity;
    /**
     * When non-null, leaving the screen opens NoteEditActivity for this label instead of setting
     * an activity result.
     */
    private Label noteLabel;

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    /**
     * Runs saveDoodle on the IO executor, because it encodes bitmaps to disk, and hands the result
     * to the consumer on the UI thread, where the consumer may touch views and finish the
     * activity.
     */
    private void saveDoodleAsync(final Consumer<Boolean> consumer) {
        ThreadPools.getIoExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final boolean result = saveDoodle();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        consumer.accept(result);
                    }
                });

            }
        });
    }

    /**
     * Returns true when the background, the inserted image or the drawing differ from the loaded
     * state, and only then stamps editedEntity with the current time.
     */
    private boolean saveDoodle() {
        DateFormatter.begin();
        boolean bgChanged = !StringUtils.isEqual(originalEntity.doodleBg, editedEntity.doodleBg);
        boolean doodleBgChanged = !StringUtils.isEqual(originalEntity.doodleImage, editedEntity.doodleImage);
        boolean doodleChanged = doodlePainter.isEditable();
        boolean changed = bgChanged || doodleBgChanged || doodleChanged;
        if (changed) {
            editedEntity.timestamp = System.currentTimeMillis();
        }
        Logger2.log("myout", "bgChanged = " + bgChanged);
        Logger2.log("myout", "doodleBgChanged = " + doodleBgChanged);
        Logger2.log("myout", "doodleChanged = " + doodleChanged);

        String dir = AppStorage.getDoodleDir();
        // One timestamp prefixes both files, so the pen layer and the composite from one save
        // share a name stem.
        long currentTimeMillis = System.currentTimeMillis();
        String path = dir + currentTimeMillis +"_draw.jpg";
        String penPath = dir + currentTimeMillis + "pen_draw.png";
        // The pen layer alone is written as PNG, keeping its transparency, and only when the board
        // reports edits. A failed write is printed and does not change the returned value.
        if (doodleChanged) {
            try {
                editedEntity.penPath = penPath;
                BitmapUtils.saveBitmap(doodlePainter.getBitmap(), Bitmap.CompressFormat.PNG, 100, editedEntity.penPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The composite is a JPEG snapshot of doodleLayout at quality 90, taken whenever any part
        // changed, so a background-only change still produces a new picture at editedEntity.path.
        if (changed) {
            try {
                editedEntity.path = path;
                FileTypeUtils.saveViewToFile(doodleLayout, -1, Bitmap.CompressFormat.JPEG, 90, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DateFormatter.end("myout");
        return changed;
    }

    /**
     * Handles menu items from DoodleMenu and the add button, keyed by string resource id; returns
     * true for each handled id and false for anything else.
     */
    @Override
    public boolean onTouch(int type, View v) {
        if (type == R.string.attachment) {

            NoteDialogs.showInsertMenuDialog(this, new NoteDialogs.ItemChooser() {

                @Override
                public void onChoose(int res, boolean selected) {
                    if (res == R.string.take_photo) {
                        // Request codes 13003 (camera) and 13002 (gallery) are matched again in
                        // onActivityResult.
                        AppUtils.openCamera(DoodleActivity.this, 13003);
                    } else if (res == R.string.choose_from_gallery) {
                        runAfterPermissionGrantAlt(new Runnable() {

                            @Override
                            public void run() {
                                MediaPickerActivity.start(DoodleActivity.this, 1, false, 13002);
                            }
                        });
                    }
                }
            }, false);
            return true;
        } else if (type == R.string.delete) {
            DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(this);
            builder.title = getString(R.string.delete);
            builder.message = getString(R.string.dialog_delete_picture_msg);
            builder.positiveText = getString(R.string.delete);
            builder.negativeText = getString(R.string.cancel);
            // Deleting saves nothing; the caller receives the delete flag together with both
            // entities and decides what to remove.
            builder.positiveListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.dismiss(DoodleActivity.this, builder);
                    Intent intent = new Intent();
                    intent.putExtra("delete", true);
                    intent.putExtra("doodle_src", originalEntity);
                    intent.putExtra("doodle_data", editedEntity);
                    setResult(Activity.RESULT_OK, intent);
                    AndroidUtil.end(DoodleActivity.this);
                }
            };
            DialogUtils.show(this, builder);
            return true;
        } else if (type == R.string.draw_download) {
            if (ClickThrottle.allow()) {
                // The same timestamped name serves as the file name and as the base of the public
                // path passed to setFolder.
                String folder = "QuickNotes_draw_" + AppUtils.createTimestampName();
                String path = AppStorage.getQuickNotesPublicFile(folder + ".jpg");
                ImageSaver.SaveRequest request = new ImageSaver.SaveRequest();
                request.setFolder(path);
                request.setFileName(folder);
                request.setMimeType("image/jpeg");
                ImageSaver.getInstance().saveIfIdle(this, request, new ImageSaver.Callback() {

                    @Override
                    public void onSuccess(ImageSaver.SaveRequest request, Uri uri) {
                        ToastUtils.show(DoodleActivity.this, R.string.save_image);
                    }

                    @Override
                    public void writeTo(OutputStream out) {
                        // ImageSaver supplies the output stream; the visible doodleLayout is
                        // rendered into it as a JPEG at quality 90.
                        FileTypeUtils.saveViewToStream(doodleLayout, -1, Bitmap.CompressFormat.JPEG, 90, out);
                    }

                    @Override
                    public void onError(ImageSaver.SaveRequest request, Exception e) {
                        ToastUtils.show(DoodleActivity.this, R.string.failed);
                    }
                });
            }
            return true;
        } else if (type == R.string.share) {
            if (ClickThrottle.allow()) {
                // The share image is rendered on the IO executor, and the share sheet is opened on
                // the UI thread only after the file has been written.
                ThreadPools.getIoExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String path = AppStorage.getSharePicPath();
                            FileTypeUtils.saveViewToFile(doodleLayout, -1, Bitmap.CompressFormat.JPEG, 90, path);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ShareUtil.shareImage(DoodleActivity.this, path);
                                }
                            });
                        } catch (Exception e) {
                            ToastUtils.show(DoodleActivity.this, R.string.failed);
                        }
                    }
                });
            }
            return true;
        } else if (type == R.string.eraser_all) {
            clearAll();
            return true;
        }
        return false;
    }

    /**
     * Back has two meanings: while a sticker is being placed it drops the sticker and stays on
     * screen; otherwise it saves and leaves.
     */
    @Override
    public void onBackPressed() {
        if (stickerView.getVisibility() == View.VISIBLE) {
            showStickerImage(null);
            doodlePainter.commit();
        } else {
            saveDoodleAsync(new Consumer<Boolean>() {

                @Override
                public void accept(Boolean result) {
                    if (noteLabel != null) {
                        // An unchanged doodle is passed on as null, so NoteEditActivity receives
                        // an entity only when saveDoodle reported a change.
                        NoteEditActivity.startDoodle(DoodleActivity.this, noteLabel, result ? editedEntity : null);
                    } else if (result) {
                        Intent intent = new Intent();
                        intent.putExtra("doodle_src", originalEntity);
                        intent.putExtra("doodle_data", editedEntity);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // The painter is released and the doodle cache cleared only after the save
                    // finished, because saveDoodle still reads the painter's bitmap.
                    DoodleActivity.this.doodlePainter.release();
                    FileTypeUtils.clearDoodleCache();
                    AndroidUtil.end(DoodleActivity.this);
                }
            });
        }
    }

    /**
     * The caller gets back "doodle_src" and "doodle_data" extras, plus "delete" when the picture
     * is deleted.
     */
    public static void start(Activity activity, ImageEntity data, int requestCode) {
        Intent intent = new Intent(activity, DoodleActivity.class);
        intent.putExtra("doodle_src", data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * reset is true on a fresh start, where a missing background is downloaded and a saved pen
     * layer is decoded into the painter. A restore passes false because the cached DrawingBoard
     * already holds its bitmap.
     */
    private void initDoodleData(boolean reset) {
        noteLabel = doodleModel.label;
        originalEntity = doodleModel.srcEntity;
        editedEntity = doodleModel.copyEntity;
        doodlePainter = doodleModel.getStorage();
        doodlePainter.setListener(this);
        doodleView.setPainter(doodlePainter);
        brushSupplierLayout.setBrushTint(BrushType.PENCIL, doodleModel.getBrushColor(BrushType.PENCIL));
        brushSupplierLayout.setBrushTint(BrushType.LINE, doodleModel.getBrushColor(BrushType.LINE));
        brushSupplierLayout.setBrushTint(BrushType.MARK, doodleModel.getBrushColor(BrushType.MARK));
        brushSupplierLayout.setBrushTint(BrushType.LINE_DASH, doodleModel.getBrushColor(BrushType.LINE_DASH));
        brushSupplierLayout.setBrushTint(BrushType.LINE_LIGHT, doodleModel.getBrushColor(BrushType.LINE_LIGHT));
        brushSupplierLayout.setPaintType(doodleModel.getBrushType());
        brushSupplierLayout.setBrushShape(doodleModel.getDrawMode());
        setBackground(editedEntity.doodleBg, reset);
        loadBitmaps(reset);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doodle;
    }

    /**
     * The root view must implement NavigationBarColorListener, or the cast below throws
     * ClassCastException.
     */
    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarHelper.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        ((NavigationBarColorListener) root).setNavigationBarColor(0xFFF2F2F2);
        titleNormalLayout = root.findViewById(R.id.layout_title_normal);
        titleStickerLayout = root.findViewById(R.id.layout_title_sticker);
        titleStickerLayout.setVisibility(View.GONE);
        saveButton = root.findViewById(R.id.menu_save);
        undoButton = titleNormalLayout.findViewById(R.id.menu_undo);
        redoButton = titleNormalLayout.findViewById(R.id.menu_redo);
        moreButton = titleNormalLayout.findViewById(R.id.menu_more);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        titleStickerLayout.findViewById(R.id.menu_confirm).setOnClickListener(this);
        titleNormalLayout.findViewById(R.id.menu_add).setOnClickListener(this);
        ImageViewCompat.setImageTintList(undoButton, ColorUtils2.createColorStateList(0xDE000000, 0xDE000000, 0x60000000));
        ImageViewCompat.setImageTintList(redoButton, ColorUtils2.createColorStateList(0xDE000000, 0xDE000000, 0x60000000));
        ImageViewCompat.setImageTintList(moreButton, ColorUtils2.createColorStateList(0xDE000000, 0xDE000000, 0x60000000));
        doodleLayout = root.findViewById(R.id.doodle_layout);
        doodleBgView = root.findViewById(R.id.doodle_bg);
        doodleImageView = root.findViewById(R.id.doodle_image);
        doodleView = root.findViewById(R.id.doodleView);
        stickerView = root.findViewById(R.id.sticker_view);
        brushSupplierLayout = root.findViewById(R.id.PaintSupplierLayout);
        brushSupplierLayout.setOnPaintStyleChangedListener(this);
        menuHelper = new BrushSettingsPanel(this, root);
        // State is restored only if the activity is being recreated and CacheStore still holds a
        // DoodleState. Otherwise leftover doodle cache files are cleared and a new state is loaded
        // from the intent.
        Object obj = CacheStore.get("DoodleModel", true);
        if (savedInstanceState != null && obj instanceof DoodleState) {
            doodleModel = (DoodleState) obj;
            initDoodleData(false);
        } else {
            FileTypeUtils.clearDoodleCache();
            doodleModel = new DoodleState(this);
            doodleModel.load(this, getIntent());
            initDoodleData(true);
            refreshBrushState();
        }
        // The background dialog's default tab is reset only on first creation, not on
        // configuration changes.
        if (savedInstanceState == null) {
            DoodleBgDialog.setDefaultTab(DoodleCatalog.defaultType);
        }
    }

    /**
     * A non-null bitmap enters placement mode: the sticker is centered, drawing, undo, redo and
     * the brush bar are disabled, and the save button shows the back icon. Null leaves placement
     * mode and re-enables them.
     */
    private void showStickerImage(Bitmap bitmap) {
        if (bitmap != null) {
            stickerView.removeAllStickers();
            stickerView.addSticker(new DrawableSticker(bitmap), StickerView.POSITION_CENTER, true);
            stickerView.setVisibility(View.VISIBLE);
            titleStickerLayout.setVisibility(View.VISIBLE);
            titleNormalLayout.setVisibility(View.GONE);
            doodleView.setEnabled(false);
            undoButton.setClickable(false);
            redoButton.setClickable(false);
            undoButton.setAlpha(0.5f);
            redoButton.setAlpha(0.5f);
            brushSupplierLayout.setAlpha(0.5f);
            ViewUtils.setEnabledAll(brushSupplierLayout, false);
            saveButton.setImageResource(R.drawable.vector_back);
        } else {
            stickerView.removeAllStickers();
            stickerView.setVisibility(View.INVISIBLE);
            titleStickerLayout.setVisibility(View.GONE);
            titleNormalLayout.setVisibility(View.VISIBLE);
            undoButton.setClickable(true);
            redoButton.setClickable(true);
            undoButton.setAlpha(1f);
            redoButton.setAlpha(1f);
            doodleView.setEnabled(true);
            brushSupplierLayout.setAlpha(1f);
            ViewUtils.setEnabledAll(brushSupplierLayout, true);
        }
    }

    /**
     * Decodes the image scaled to the doodle view's size, so the view must already be laid out;
     * runOnUiThread runs the sticker update on the UI thread whichever thread calls this.
     */
    private void loadImage(String path) {
        if (FileUtils.exists(path)) {
            final Bitmap bitmap = BitmapUtils.decodeSampledFile(path, doodleView.getWidth(), doodleView.getHeight());
            if (bitmap == null) {
                ToastUtils.show(this, R.string.loading_image_failed);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showStickerImage(bitmap);
                    }
                });
            }
        } else {
            ToastUtils.show(this, R.string.toast_no_image);
        }
    }

    private void loadImageWhenReady(final String path) {
        if (doodleView == null) {
            return;
        }
        // Before layout the view reports zero size. In that case loading is retried once after 150
        // ms, without checking the size again.
        if (doodleView.getWidth() > 0 && doodleView.getHeight() > 0) {
            loadImage(path);
        } else {
            // Wait until the doodle view has been laid out.
            doodleView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadImage(path);
                }
            }, 150);
        }
    }

    private void loadBitmaps(boolean resetDoodleView) {
        // The inserted image is decoded off the UI thread and only set on the view from the UI
        // thread.
        if (FileUtils.exists(editedEntity.doodleImage)) {
            ThreadPools.getIoExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = BitmapFactory.decodeFile(editedEntity.doodleImage);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                doodleImageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The doodle view is disabled while the pen layer decodes, so no stroke lands before
        // setBitmap replaces the board's bitmap. A blank decoded bitmap is recycled instead of
        // being installed.
        if (resetDoodleView && FileUtils.exists(editedEntity.penPath)) {
            doodleView.setEnabled(false);
            ThreadPools.getIoExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        final Bitmap bitmap = BitmapFactory.decodeFile(editedEntity.penPath);
                        final boolean blank = BitmapUtils.isBlank(bitmap);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!blank) {
                                    doodlePainter.setBitmap(bitmap);
                                } else {
                                    BitmapUtils.recycleBitmap(bitmap);
                                }
                                doodleView.setEnabled(true);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Opens the settings panel bound to the current brush's saved width and color.
     */
    private void refreshBrushState() {
        BrushType brushType = doodleModel.getBrushType();
        int brushWidth = doodleModel.getBrushSize(brushType);
        int brushColor = doodleModel.getBrushColor(brushType);
        menuHelper.setPanelVisible(true);
        menuHelper.bindBrush(brushType, brushWidth, brushColor);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_save) {
            if (ClickThrottle.allow()) {
                onBackPressed();
            }
        } else if (v.getId() == R.id.menu_undo) {
            doodlePainter.undo();
        } else if (v.getId() == R.id.menu_redo) {
            doodlePainter.redo();
        } else if (v.getId() == R.id.menu_more) {
            // The second argument is true when the original entity has a saved picture path.
            new DoodleMenu(this, !TextUtils.isEmpty(originalEntity.path)).setTouchListener(this).show(v);
        } else if (v.getId() == R.id.menu_add) {
            onTouch(R.string.attachment, v);
        } else if (v.getId() == R.id.menu_confirm) {
            // Confirming flattens the sticker into a new PNG in the doodle directory and points
            // doodleImage at it. That path then differs from originalEntity's, so saveDoodle
            // treats the image as changed.
            String name = System.currentTimeMillis() + "_doodle.png";
            editedEntity.doodleImage = AppStorage.getDoodleDir() + name;
            FileTypeUtils.saveStickerImage(this, stickerView, editedEntity.doodleImage, bitmap -> {
                doodleImageView.setImageBitmap(bitmap);
                showStickerImage(null);
                doodlePainter.commit();
            });
        }
    }

    /**
     * The save button shows the back icon only when background, inserted image and drawing are all
     * unchanged. The more button is enabled for a local file or any edit.
     */
    @Override
    public void onStateChanged(boolean undoEnable, boolean redoEnable, boolean isEdited) {
        boolean bgUnchanged = StringUtils.isEqual(originalEntity.doodleBg, editedEntity.doodleBg);
        boolean imageUnchanged = StringUtils.isEqual(originalEntity.doodleImage, editedEntity.doodleImage);
        boolean drawingChanged = isEdited;
        if (bgUnchanged && imageUnchanged && !drawingChanged) {
            saveButton.setImageResource(R.drawable.vector_back);
        } else {
            saveButton.setImageResource(R.drawable.vector_menu_save);
        }
        undoButton.setEnabled(undoEnable);
        redoButton.setEnabled(redoEnable);
        moreButton.setEnabled(doodleModel.localFile || isEdited);
    }

    /**
     * The more button is disabled right away, without waiting for a state callback.
     */
    public void clearAll() {
        doodlePainter.clearPage();
        moreButton.setEnabled(false);
    }

    /**
     * bySelect marks a user choice: the type is stored in the model and the panel is toggled.
     * Selecting with showPanel false while the panel is open hides it; every other selection shows
     * the panel bound to that brush's settings. The painter always gets the type's width and
     * color.
     */
    @Override
    public void onPaintTypeChanged(BrushType paintType, boolean showPanel, boolean bySelect) {
        if (bySelect) {
            doodleModel.setBrushType(paintType);
        }
        int brushWidth = doodleModel.getBrushSize(paintType);
        int brushColor = doodleModel.getBrushColor(paintType);
        doodlePainter.setBrushType(paintType);
        doodlePainter.setWidth(brushWidth);
        doodlePainter.setColor(brushColor);
        if (bySelect) {
            boolean visible = menuHelper.isVisible();
            if (visible && !showPanel) {
                menuHelper.setPanelVisible(false);
            } else {
                menuHelper.setPanelVisible(true);
                menuHelper.bindBrush(paintType, brushWidth, brushColor);
            }
        }
    }

    /**
     * The brush panel is hidden first so it does not stay open behind the background dialog.
     */
    @Override
    public void onActiveBackgroundSettingWindow(View view) {
        menuHelper.setPanelVisible(false);
        if (ClickThrottle.allow()) {
            DoodleBgDialog dialog = DoodleBgDialog.newInstance(editedEntity.doodleBg);
            dialog.show(getSupportFragmentManager(), "doodle");
        }
    }

    public void setBackground(final String bgPath, final boolean toDownload) {
        editedEntity.doodleBg = bgPath;
        if (loadBackground(bgPath) && toDownload) {
            downloadBackground(bgPath);
        }
        doodlePainter.commit();
    }

    /**
     * Only a finished download with result 0 triggers a reload; progress and start events are
     * ignored.
     */
    private void downloadBackground(String bgPath) {
        DoodleManager.checkUpdate(new DoodleBg(bgPath, 0), new DownloadListener() {

            @Override
            public void onDownloadProgress(String url, long totalLength, long progress) {

            }

            @Override
            public void onDownloadStarted(String url) {

            }

            @Override
            public void onDownloadFinished(String url, int result) {
                if (result == 0) {
                    reloadBackground(url);
                }
            }
        });
    }

    /**
     * A finished download is applied only if its tag still matches the current background, so a
     * background picked while downloading is not replaced by an older one.
     */
    public void reloadBackground(String bgPath) {
        boolean sameBackground = StringUtils.isEqual(bgPath, DoodleManager.getBgTag(new DoodleBg(editedEntity.doodleBg, 0)));
        if (sameBackground) {
            loadBackground(editedEntity.doodleBg);
        }
    }

    // Returns true when the background is neither a bundled resource nor a downloaded file yet.
    private boolean loadBackground(String bgPath) {
        // Lookup order: a mipmap resource with the same name, then the local file DoodleManager
        // resolves for the key, else the view is cleared. An empty path clears the view and
        // returns false.
        if (!TextUtils.isEmpty(bgPath)) {
            int resId = getResources().getIdentifier(bgPath, "mipmap", getPackageName());
            if (resId != 0) {
                doodleBgView.setImageResource(resId);
                return false;
            } else {
                String url = DoodleManager.resolveKey(bgPath);
                if (FileUtils.exists(url)) {
                    // Any earlier Glide request on the view is cleared first.
                    // disallowHardwareConfig makes Glide produce a software bitmap; hardware
                    // bitmaps cannot be drawn into a software Canvas.
                    Glide.with(this).clear(doodleBgView);
                    Glide.with(this).asBitmap().load(url).disallowHardwareConfig().into(doodleBgView);
                    return false;
                }
                doodleBgView.setImageDrawable(null);
                return true;
            }
        } else {
            doodleBgView.setImageDrawable(null);
            return false;
        }
    }

    /**
     * Every accepted image is first copied by an importer and then shown as a sticker through
     * loadImageWhenReady; results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13003) {
            if (resultCode == Activity.RESULT_OK) {
                UriImageCopier.copyImageUriAsync(this, AppUtils.getPhotoUri(this), true, copiedPath -> loadImageWhenReady(copiedPath));
                return;
            }
        } else if (requestCode == 13002) {
            if (resultCode == Activity.RESULT_OK) {
                // On API 33 and above the gallery result is read as a URI. Older versions read a
                // file path from the "KEY_MEDIA_DATA" extra, which stays null when data is null.
                if (Build.VERSION.SDK_INT >= 33) {
                    UriImageCopier.copyImageUriAsync(this, UriUtils.getUri(data), true, copiedPath -> loadImageWhenReady(copiedPath));
                    return;
                }
                String path = null;
                if (data != null) {
                    path = data.getStringExtra("KEY_MEDIA_DATA");
                }
                ImagePathCopier.copyImagePathAsync(this, path, true, copiedPath -> loadImageWhenReady(copiedPath));
            }
        }
    }

    /**
     * The whole DoodleState object, including its DrawingBoard, is kept in CacheStore rather than
     * the Bundle; initView looks it up under the same "DoodleModel" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CacheStore.put("DoodleModel", doodleModel);
    }

    /**
     * An intent carrying a label resets the screen to an empty doodle for that label. Views,
     * sticker mode, both entities and the board are cleared, and localFile is set to false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Label label = intent.getParcelableExtra("doodle_label");
            if (label != null) {
                doodleBgView.setImageDrawable(null);
                doodleImageView.setImageDrawable(null);
                if (stickerView.getVisibility() == View.VISIBLE) {
                    showStickerImage(null);
                }
                doodleModel.localFile = false;
                doodleModel.label = label;
                noteLabel = label;
                originalEntity.clear();
                editedEntity.clear();
                doodlePainter.clearAll();
            }
        }
    }

    @Override
    protected void setupStatusBar(Bundle savedInstanceState) {
        super.setupStatusBar(savedInstanceState);
        StatusBarHelper.applySystemBars(this, true, 0, true, 0);
    }

    /**
     * The new color is applied to the painter, tints the current brush's icon and is stored for
     * that brush type.
     */
    public void onPaintColorChanged(int brushColor) {
        doodlePainter.setColor(brushColor);
        brushSupplierLayout.setBrushTint(doodleModel.getBrushType(), brushColor);
        doodleModel.setBrushColor(doodleModel.getBrushType(), brushColor);
    }

    /**
     * The width percent goes to the painter and is stored for the current brush type only.
     */
    public void onPaintPercentChanged(int widthPercent) {
        doodlePainter.setWidth(widthPercent);
        doodleModel.setBrushSize(doodleModel.getBrushType(), widthPercent);
    }

    /**
     * persist false changes the painter's shape without storing it in the model.
     */
    @Override
    public void onBrushShapeChanged(ShapeType drawMode, boolean persist) {
        if (persist) {
            doodleModel.setDrawMode(drawMode);
        }
        doodlePainter.setShape(drawMode);
    }

}
