/*
 * Drives a RecyclerView note editor whose rows are the DataEntity list entities: row 0 is the
 * title, and later rows are text, check items, dividers, audio, files or image and video groups.
 * Insert, split, merge and remove operations mostly record a snapshot through saveState, change
 * the list, then notify the adapter, usually through refreshWithDelay, which also merges text rows
 * and adds a plain row after a trailing check item. Media inserts read the cursor that
 * saveCursorPosition stored in CacheStore, while text commands act on currentEditor. EditorAdapter
 * binds every row with the current color, typeface and readMode. Word statistics are reparsed off
 * the main thread through parseWordInfo.
 */
package com.prisario.richeditorlibrary.editor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drag.DragCallback;
import drag.DragEventListener;
import drag.DragMoveListener;
import app.executor.MainThreadHandler;
import app.prefs.store.AppSettings;
import util.CacheStore;
import app.common.CollectionUtils;
import util.FileUtils;
import app.util.Logger2;
import utils.StringUtils;
import utils.ToastUtils;

import com.prisario.richeditorlibrary.activity.NotePicShowActivity;
import com.prisario.richeditorlibrary.activity.VideoPlayActivity;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.FileEntity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.entity.VideoEntity;
import com.prisario.richeditorlibrary.editor.entity.WordInfo;
import holder.AudioItemHolder;
import holder.BaseItemHolder;
import holder.CheckItemHolder;
import holder.DividerItemHolder;
import holder.FileItemHolder;
import holder.ImageGroupHolder;
import holder.TextItemHolder;
import holder.TitleItemHolder;
import holder.VideoGroupItemHolder;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;
import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * Fills in the RichEditorController hooks: restoreState(String) and snapshotState convert between
 * serialized content and rows, onStateRestored rebinds everything, and applyCurrentStyle reports
 * the style at the cursor.
 */
public class RichTextEditor extends RichEditorController {
    /**
     * Pushed to every holder as read-only in onBindViewHolder and kept across recreation under the
     * Bundle key "editMode".
     */
    private boolean readMode;
    /**
     * The only row model: adapter position i always shows entities.get(i). The same list instance
     * is handed to SearchHelper and read by the drag filters, so it is mutated in place and never
     * reassigned.
     */
    private final List<DataEntity> entities = new ArrayList<>();
    /**
     * Filled in place on the IO thread by WordInfoParseTask and handed out as-is by getWordInfo.
     */
    final WordInfo wordInfo = new WordInfo();

    /**
     * textColor and typeface are applied only when a row binds, which is why their setters rebind
     * every row.
     */
    private int textColor = Color.BLACK;
    private Typeface typeface = Typeface.DEFAULT;

    private final RecyclerView recyclerView;
    private final DragCallback dragHelper;
    private final ItemTouchHelper itemTouchHelper;
    private final SearchHelper inputHelper;
    private final EditorAdapter adapter;

    public RichTextEditor(BaseActivity activity, RichTextEditorLayout editorLayout) {
        super(activity, editorLayout);

        // 初始化 RecyclerView
        recyclerView = editorLayout.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EditorAdapter();
        recyclerView.setAdapter(adapter);

        // 初始化 复选框子项 拖拽
        dragHelper = new DragCallback(position -> RichEditorHelper.isTypeAt(this.entities, position, EntityType.TEXT_CHECK));
        // Long-press drag is off, so a drag starts only from DraggableTextHolder.onTouch on the
        // drag handle.
        dragHelper.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Gets the live entities list, so it sees every change made here without a copy.
        inputHelper = new SearchHelper(this, editorLayout, recyclerView, entities);
    }

    /**
     * 在光标位置插入图片或视频组
     */
    private void insertEntities(List<DataEntity> entities, EntityType entityType) {
        // Does nothing for an empty or null list, or for any type other than IMAGE or VIDEO,
        // because the rows are inserted as a group of that type.
        if (CollectionUtils.size(entities) == 0 || entityType != EntityType.IMAGE && entityType != EntityType.VIDEO) {
            return;
        }
        // A null cursor means nothing was saved, the saved row no longer exists, or the saved row
        // is not text, so nothing is inserted.
        CursorInfo cursor = getValidCursorInfo();
        if (cursor == null) {
            return;
        }

        int position = cursor.getPosition();
        DataEntity entity = this.entities.get(position);
        // The snapshot is taken before any branch changes the list, so a single undo step covers
        // the whole insert.
        saveState();
        // From the title, the items join the head of a same-type group at row 1 if there is one;
        // otherwise a new group is created at row 1.
        if (position == 0) {// 标题
            // 插入到下方同类分组的头部
            if (!insertIntoGroup(entities, 1, true, entityType)) {
                RichEditorHelper.insertGroup(this.entities, entities, 1, entityType);
                refreshAfterChange(1);
            }
        } else {
            int where = cursor.getWhere();
            int len = entity.getText().length();

            // Cursor at the start of the row: the items go to the tail of a same-type group
            // directly above, or a new group is placed before the current row.
            if (where <= 0) {// 文字最前
                if (!insertIntoGroup(entities, position - 1, false, entityType)) {
                    RichEditorHelper.insertGroup(this.entities, entities, position, entityType);
                    refreshAfterChange(position);
                }
            } else if (where >= len) {// 文字最后
                // Cursor at the end of the row: the items go to the head of a same-type group
                // directly below, or a new group is placed after the current row.
                if (!insertIntoGroup(entities, position + 1, true, entityType)) {
                    RichEditorHelper.clearAllFocus(this.entities);
                    RichEditorHelper.insertGroup(this.entities, entities, position + 1, entityType);
                    // When no text follows the new group, an empty focused text row is added after
                    // it, so typing can continue below the media.
                    if (!RichEditorHelper.hasTextAfter(this.entities, position + 1)) {
                        SpannableStringBuilder ssb = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
                        DataEntity textEntity = new DataEntity(EntityType.TEXT);
                        textEntity.setHasFocus(true);
                        textEntity.setCursor(0);
                        // The new row's spans are taken at the end of the current text, so its
                        // formatting follows the last character of the row above.
                        textEntity.setSpan(SpanSerializer.serializeAt(ssb, ssb.length()));
                        this.entities.add(position + 2, textEntity);
                    } else {
                        // Otherwise, if the row right after the group is text, it takes focus with
                        // the cursor at 0.
                        if (RichEditorHelper.isTextAt(this.entities, position + 2)) {
                            DataEntity nextTextEntity = this.entities.get(position + 2);
                            nextTextEntity.setHasFocus(true);
                            nextTextEntity.setCursor(0);
                        }
                    }
                    refreshAfterChange(position);
                }
            } else {// 文字中间
                // Cursor inside the text: this branch never merges into a neighbouring group. The
                // row is split at where, the new group goes between the two halves, and the second
                // half lands at position + 2.
                RichEditorHelper.clearAllFocus(this.entities);
                SpannableStringBuilder ssb = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
                DataEntity join = new DataEntity(entity.getType());
                // splitText divides the text at where between entity and join. For example, a
                // 10-character row with where 5 becomes two rows, with the group between them.
                RichEditorHelper.splitText(ssb, where, entity, join, false);
                RichEditorHelper.insertGroup(this.entities, entities, position + 1, entityType);
                this.entities.add(position + 2, join);
                refreshAfterChange(position);
            }
        }
        // Runs on every path that reaches it, whether or not a new group was created.
        scheduleAnchorScroll();
    }

    /**
     * 插入组子项
     *
     * @param atHead 从头部插入
     * @return 是否插入成功
     */
    private boolean insertIntoGroup(List<DataEntity> entities, int groupIndex, boolean atHead, EntityType entityType) {
        // The parameter entities holds the new children, while the group is looked up in
        // this.entities. A match returns true, and the group absorbs the items at its head or
        // tail. The row count stays the same, so one notifyItemChanged is enough. No saveState is
        // called here, because the caller has already done so.
        if (RichEditorHelper.isTypeAt(this.entities, groupIndex, entityType)) {
            DataEntity entity = this.entities.get(groupIndex);
            if (atHead) {
                entity.addChildAll(0, entities);
            } else {
                entity.addChildAll(entities);
            }
            adapter.notifyItemChanged(groupIndex);
            notifyStateChanged();
            return true;
        }
        return false;
    }

    /**
     * Toggles a text row for the check list. A check item becomes plain text in place. Otherwise the lines reported
     * by getLineInfo decide which of four list-boundary cases turns the row, or part of it, into a
     * check item. If no case matches, nothing changes.
     */
    private void splitTextEntity(int fromPosition, RichEditText srcEdit) {
        DataEntity srcEntity = entities.get(fromPosition);
        if (srcEntity.isText()) {
            // 复选框 转 普通文本
            if (srcEntity.getType() == EntityType.TEXT_CHECK.getType()) {
                // A check item only changes type back to plain text in place. No rows are added or
                // removed.
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                RichEditorHelper.setAsText(srcEntity);
                srcEntity.setHasFocus(true);
                refreshAfterChange(fromPosition);
                scheduleStyleCheck();
                return;
            }
            // The int array from getLineInfo is passed unchanged to each isAtListBoundary test and
            // to the split helper of the case that matches. Cases are tested in order 0 to 3, and
            // only the first match runs.
            int[] line = RichEditorHelper.getLineInfo(srcEdit);
            // Case 0: the whole row becomes a check item in place and keeps focus.
            if (RichEditorHelper.isAtListBoundary(line, 0)) {
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                RichEditorHelper.toTextCheck(activity, srcEntity);
                srcEntity.setHasFocus(true);
                refreshAfterChange(fromPosition);
                scheduleStyleCheck();
            } else if (RichEditorHelper.isAtListBoundary(line, 1)) {
                // Case 1: srcEntity stays at fromPosition and becomes the check item, and
                // joinEntity is inserted after it.
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                DataEntity joinEntity = new DataEntity(srcEntity.getType());
                RichEditorHelper.splitAtTop(srcEdit, line, srcEntity, joinEntity);
                RichEditorHelper.toTextCheck(activity, srcEntity);
                entities.add(fromPosition + 1, joinEntity);
                refreshAfterChange(fromPosition);
                scheduleStyleCheck();
            } else if (RichEditorHelper.isAtListBoundary(line, 2)) {
                // Case 2: joinEntity is inserted before, so the check item (srcEntity) moves to
                // fromPosition + 1.
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                DataEntity joinEntity = new DataEntity(srcEntity.getType());
                RichEditorHelper.splitAtBottom(srcEdit, line, joinEntity, srcEntity);
                RichEditorHelper.toTextCheck(activity, srcEntity);
                entities.add(fromPosition, joinEntity);
                refreshAfterChange(fromPosition);
                scheduleStyleCheck();
            } else if (RichEditorHelper.isAtListBoundary(line, 3)) {
                // Case 3: three rows result: joinEntity at fromPosition, the check item at
                // fromPosition + 1 and copyEntity at fromPosition + 2.
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                DataEntity joinEntity = new DataEntity(srcEntity.getType());
                DataEntity copyEntity = new DataEntity(srcEntity.getType());
                RichEditorHelper.splitAtMiddle(srcEdit, line, joinEntity, srcEntity, copyEntity);
                RichEditorHelper.toTextCheck(activity, srcEntity);
                entities.add(fromPosition, joinEntity);
                // Index fromPosition + 2 is counted after joinEntity has already been added, which
                // puts copyEntity directly after srcEntity.
                entities.add(fromPosition + 2, copyEntity);
                refreshAfterChange(fromPosition);
                scheduleStyleCheck();
            }
        }
    }

    /**
     * 按条件从复合项中移除子项
     */
    private void removeChildMatching(CollectionUtils.Predicate<DataEntity> predicate, EntityType entityType) {
        // Both stay -1 until a match is found. Only the first matching child, in list order and
        // then child order, is ever removed per call.
        int groupPosition = -1;
        int childPosition = -1;
        for (int i = 0; i < entities.size(); i++) {
            DataEntity entity = entities.get(i);
            if (entity.isGroup() && entity.getType() == entityType.getType()) {
                List<DataEntity> childList = entity.getChildList();
                for (int j = 0; j < childList.size(); j++) {
                    if (predicate.test(childList.get(j))) {
                        groupPosition = i;
                        childPosition = j;
                        break;
                    }
                }
            }
            // Stops the outer loop once the inner loop has found a match, so later groups are not
            // scanned.
            if (groupPosition != -1) break;
        }
        if (groupPosition != -1) {
            saveState();
            DataEntity entity = entities.get(groupPosition);
            // If removing the child empties the group, the whole row is removed and rows from
            // there on rebind. Otherwise only that group row is redrawn.
            entity.removeChild(childPosition);
            // 已无子项，移除组
            if (entity.isEmptyGroup()) {
                entities.remove(groupPosition);
                adapter.notifyItemRemoved(groupPosition);
                refreshAfterChange(groupPosition);
            } else {
                adapter.notifyItemChanged(groupPosition);
                notifyStateChanged();
            }
        }
    }

    /**
     * 通过文件路径从复合项中移除子项
     */
    private void removeMediaByPath(String path, EntityType entityType) {
        // A child whose media path is empty never matches, and neither does anything when path is
        // null or empty, so such calls remove nothing.
        removeChildMatching(entity -> {
            String imagePath = entity.getMediaPath();
            return !TextUtils.isEmpty(imagePath) && imagePath.equals(path);
        }, entityType);
    }

    /**
     * Reads the CursorInfo that saveCursorPosition stored. It returns null when nothing is stored,
     * when the position is past the list (for example position 5 with 4 rows), or when that row is
     * not text.
     */
    private CursorInfo getValidCursorInfo() {
        CursorInfo cursor = (CursorInfo) CacheStore.get("CursorInfo", true);
        Logger2.debug("myout", "getAndCheckCursorInfoValid-cursor = " + cursor);
        if (cursor == null) { // 位置信息失效
            Log.w("myout", "No cursor information found!");
            return null;
        }
        if (CollectionUtils.isIndexOutOfBounds(entities, cursor.getPosition())) { // 越界
            Log.w("myout", "The insertion position does not exist!");
            return null;
        }
        if (!entities.get(cursor.getPosition()).isText()) {
            Log.w("myout", "The insertion position is not of text type!");
            return null;
        }

        return cursor;
    }

    /**
     * Rebuilds entities from serialized content so that the result always has a title at row 0 and
     * a plain text row at the end. Null, empty or unparseable content falls back to
     * createEmptyContent.
     */
    @Override
    protected void restoreState(String content) {
        entities.clear();
        if (!TextUtils.isEmpty(content)) {
            entities.addAll(EntityCodec.parse(content));
        }
        if (entities.isEmpty()) {
            entities.addAll(EditorContentFactory.createEmptyContent());
        } else {
            // 增加标题项
            if (!entities.get(0).isTitle()) {
                // Content without a leading title gets an empty title row pushed in front, which
                // moves every parsed row down by one.
                entities.add(0, new DataEntity(EntityType.TEXT_TITLE));
            }
        }
        // 末尾添加空行
        if (!RichEditorHelper.isTextAt(entities, entities.size() - 1)) {
            // The list must end in a plain TEXT row. One is appended when the last row is not
            // text, and also (next branch) when it is a check item.
            entities.add(new DataEntity(EntityType.TEXT));
        } else {
            if (RichEditorHelper.isTypeAt(entities, entities.size() - 1, EntityType.TEXT_CHECK)) {
                entities.add(new DataEntity(EntityType.TEXT));
            }
        }

        // 将非首位标题转换为普通项
        for (int i = 1; i < entities.size(); i++) {
            // Only row 0 may be a title. Any later title row is turned into plain TEXT.
            DataEntity entity = entities.get(i);
            if (entity.isTitle()) {
                entity.setType(EntityType.TEXT.getType());
            }
        }
        // Passing true schedules the word-info parse after 1 ms instead of 500 ms.
        parseWordInfo(true);
    }

    /**
     * Goes through insertEntity, so it uses the saved CursorInfo rather than currentEditor.
     */
    public void insertAudio(String path, int duration) {
        DataEntity entity = new DataEntity(EntityType.AUDIO);
        entity.setMediaPath(path);
        entity.setMediaDuration(duration);
        insertEntity(entity);
    }

    /**
     * index may equal entities.size(), which appends. Anything outside 0..size is ignored before
     * any snapshot is taken.
     */
    public void insertCheckItem(int index) {
        if (index < 0 || index > entities.size()) return;
        saveState();
        RichEditorHelper.clearAllFocus(entities);

        // 开启自动重排序时，找到对应位置的位置
        if (AppSettings.getInstance().isCheckListSortEnabled()) {
            // With sorting on, the scan walks up through the run of check items directly above
            // index and keeps the topmost checked one. For example, with rows [title, text,
            // unchecked, checked, checked] and index 5, pos ends at 3, so the new unchecked item
            // goes above the checked ones.
            int pos = -1;
            for (int i = index - 1; i >= 0; i--) {
                DataEntity e = entities.get(i);
                if (!e.isCheckList()) break;
                if (e.isChecked()) pos = i;
            }
            if (pos != -1) index = pos;
        }

        DataEntity entity = new DataEntity(EntityType.TEXT_CHECK);
        entity.setHasFocus(true);
        entity.setCursor(0);
        entities.add(index, entity);
        // A single row was inserted and nothing was merged, so the whole-list refresh is skipped.
        adapter.notifyItemInserted(index);
        notifyStateChanged();
        scheduleAnchorScroll();
        showKeyboardIf(true);
    }

    public void insertEmoji(EmojiPreset emoji) {
        // Only runs when currentEditor belongs to a text row in the list; otherwise the emoji is
        // dropped.
        if (!RichEditorHelper.isTextItemAt(entities, recyclerView, currentEditor)) return;
        currentEditor.insertEmoji(emoji);
    }

    public void insertFile(FileEntity fileEntity) {
        insertEntity(fileEntity.build());
    }

    public void insertLink(String title, String url) {
        if (!RichEditorHelper.isTextItemAt(entities, recyclerView, currentEditor)) return;
        currentEditor.insertLink(title, url);
    }

    public void insertVideos(List<VideoEntity> videos) {
        if (CollectionUtils.size(videos) == 0) return;
        // This local list hides the entities field; only the newly built children are passed on.
        ArrayList<DataEntity> entities = new ArrayList<>();
        for (VideoEntity video : videos) {
            entities.add(video.build());
        }
        insertEntities(entities, EntityType.VIDEO);
    }

    /**
     * Places one standalone row according to the saved cursor: below the title, above the row,
     * below the row, or between its two halves. The cursor is not updated afterwards.
     */
    public void insertEntity(DataEntity insertEntity) {
        CursorInfo cursor = getValidCursorInfo();
        if (cursor == null) return;
        int position = cursor.getPosition();
        DataEntity entity = this.entities.get(position);
        saveState();
        // Focus is cleared on every path; each branch then gives focus to the row that should keep
        // the caret.
        RichEditorHelper.clearAllFocus(this.entities);

        // From the title, the new row always goes to row 1 and is never merged into anything.
        if (position == 0) {// 标题
            this.entities.add(1, insertEntity);
            refreshAfterChange(1);
        } else {
            int where = cursor.getWhere();
            int len = entity.getText().length();

            if (where <= 0) {// 文字最前
                // The current row keeps focus and moves down to position + 1 once the new row is
                // inserted before it.
                entity.setHasFocus(true);
                this.entities.add(position, insertEntity);
                refreshAfterChange(position);
            } else if (where >= len) {// 文字最后
                // After inserting at position + 1, the row at position + 2 is checked so there is
                // always a text row below the new item to type into.
                this.entities.add(position + 1, insertEntity);
                if (!RichEditorHelper.isTextAt(this.entities, position + 2)) {
                    SpannableStringBuilder ssb = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
                    DataEntity nextEntity = new DataEntity(EntityType.TEXT);
                    nextEntity.setHasFocus(true);
                    nextEntity.setCursor(0);
                    nextEntity.setSpan(SpanSerializer.serializeAt(ssb, ssb.length()));
                    this.entities.add(position + 2, nextEntity);
                } else {
                    // 下一行是文字，则移动到该行
                    DataEntity nextEntity = this.entities.get(position + 2);
                    // The existing next text row takes the caret at its start instead of a new row
                    // being created.
                    nextEntity.setHasFocus(true);
                    nextEntity.setCursor(0);
                }
                refreshAfterChange(position);
            } else {// 文字中间
                // The row is rebuilt from its stored text and span, split at where, and the new
                // item goes between the halves. For example, "HelloWorld" with where 5 gives the
                // two halves at position and position + 2.
                SpannableStringBuilder ssb = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
                DataEntity join = new DataEntity(entity.getType());
                RichEditorHelper.splitText(ssb, where, entity, join, false);
                this.entities.add(position + 1, insertEntity);
                this.entities.add(position + 2, join);
                refreshAfterChange(position);
            }
        }
        scheduleAnchorScroll();
    }

    public void insertImage(ImageEntity image) {
        // A null image or one whose file is missing shows a toast and inserts nothing.
        if (image == null || !FileUtils.exists(image.path)) {
            ToastUtils.show(activity, R.string.toast_no_image);
            return;
        }
        insertEntities(CollectionUtils.toList(image.build()), EntityType.IMAGE);
    }

    /**
     * Each path is wrapped as an ImageEntity, and the whole batch goes in as one image group
     * through insertEntities.
     */
    public void insertImages(List<String> images) {
        List<DataEntity> list = new ArrayList<>();
        for (String path : images) {
            ImageEntity image = new ImageEntity(path);
            list.add(image.build());
        }
        insertEntities(list, EntityType.IMAGE);
    }

    public void insertText(CharSequence text) {
        if (!RichEditorHelper.isTextItemAt(entities, recyclerView, currentEditor)) return;
        currentEditor.insertText(text);
    }

    /**
     * Returns the readMode flag. setReadMode sets the same flag, and it is saved under
     * "editMode".
     */
    public boolean isReadMode() {
        return readMode;
    }

    /**
     * An itemCount of -1 means "from position to the end of the list".
     */
    void refreshAfterChange(int position) {
        refreshWithDelay(position, -1);
    }

    /**
     * Merges text rows, makes sure a plain row follows a trailing check item, then rebinds. If
     * either step changed the list, all rows rebind; otherwise only a range does.
     * notifyStateChanged runs in every case.
     */
    void refreshWithDelay(int position, int itemCount) {
        // 内容合并
        boolean entitiesChanged = RichEditorHelper.mergeTextEntities(activity, entities);

        // 是否需要在末尾添加空行
        boolean entitiesAdded = false;
        // A check item must never be the last row, so a plain TEXT row is appended after it.
        if (RichEditorHelper.isTypeAt(entities, entities.size() - 1, EntityType.TEXT_CHECK)) {
            this.entities.add(new DataEntity(EntityType.TEXT));
            entitiesAdded = true;
        }

        try {
            // 有变化时刷新全部，否则刷新指定区域
            if (entitiesChanged || entitiesAdded) {
                // The list shape changed, so range notifications would not match it and every row
                // is rebound.
                onStateRestored();
            } else {
                setEnabled(false);
                // itemCount below 1 covers position to the end. For example, position 3 with 10
                // rows rebinds 7 rows, and an itemCount of 1 rebinds only row 3.
                if (itemCount < 1) {
                    adapter.notifyItemRangeChanged(position, entities.size() - position);
                } else {
                    adapter.notifyItemRangeChanged(position, itemCount);
                }
                // Editing is switched off while the rows rebind and switched back on 230 ms later,
                // the same delay onStateRestored uses.
                editorLayout.postDelayed(() -> setEnabled(true), 230);
            }
        } catch (Exception e) {
            // 异常时，刷新全部
            onStateRestored();
        }

        notifyStateChanged();
    }

    public void openImagePreview(DataEntity imageEntity) {
        // The tapped child is wrapped as an ImageEntity, and its index among all images in the
        // note is found through ImageEntity equality.
        ImageEntity target = new ImageEntity(imageEntity);
        ArrayList<ImageEntity> imageList = RichEditorHelper.getImageEntities(entities);
        if (!imageList.isEmpty()) {
            int position = imageList.indexOf(target);
            NotePicShowActivity.start(activity, imageList, position);
        }
    }

    public void openVideo(DataEntity videoEntity) {
        VideoEntity target = new VideoEntity(videoEntity);
        // Collects every video in the note in row order so the player starts at the tapped one.
        ArrayList<VideoEntity> videoList = RichEditorHelper.getVideoEntities(entities);
        int position = videoList.indexOf(target);
        VideoPlayActivity.startPlayerWithEntities(activity, videoList, position);
    }

    public void restoreState(Bundle savedInstanceState) {
        // A null Bundle, or one without the key, leaves read mode off.
        readMode = savedInstanceState != null && savedInstanceState.getBoolean("editMode", false);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("editMode", readMode);
    }

    /**
     * Stores the row index of currentEditor and its selection start under "CursorInfo", which
     * getValidCursorInfo reads later. It returns false with a toast when currentEditor is not
     * found in the list.
     */
    public boolean saveCursorPosition() {
        final List<DataEntity> list = this.entities;
        final RecyclerView recyclerView = this.recyclerView;

        int position = RichEditorHelper.getPositionOf(list, recyclerView, currentEditor);
        if (position == -1) {
            ToastUtils.show(activity, R.string.no_insertion_position_tips);
            return false;
        }

        int where = currentEditor.getSelectionStart();
        CursorInfo cursor = new CursorInfo(position, where);
        CacheStore.put("CursorInfo", cursor);
        return true;
    }

    public void onPause() {
        inputHelper.nextMatch();
    }

    public void onResume() {
        inputHelper.previousMatch();
    }

    /**
     * Undo history is cleared first, so the loaded content cannot be undone back to earlier
     * content. When readMode is set, focus is always cleared and the layout is put in read mode.
     */
    public void setText(String content, boolean clearFocus) {
        clearHistory();
        restoreState(content);
        if (readMode) {
            clearFocus = true;
            editorLayout.setReadMode(true);
        }
        if (clearFocus) {
            RichEditorHelper.clearAllFocus(entities);
        }
        onStateRestored();
    }

    public void setTextColor(int color) {
        // Stores the new color, then rebinds every row so that onBindViewHolder applies it.
        this.textColor = color;
        onStateRestored();
    }

    public void setReadModeWithRefresh(boolean value) {
        setReadMode(value, true);
    }

    /**
     * Rebinds only audio rows so that their holders can redraw their play state.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        for (int i = 0; i < entities.size(); i++) {
            DataEntity entity = entities.get(i);
            if (entity.getType() == EntityType.AUDIO.getType()) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * With refresh false, only the field and the layout change, and rows keep their old read-only
     * state until they bind again.
     */
    public void setReadMode(boolean value, boolean refresh) {
        readMode = value;
        editorLayout.setReadMode(value);
        if (refresh) {
            onStateRestored();
        }
    }

    /**
     * Returns false only when no text row is current. An empty row still returns true, but takes
     * no snapshot and changes nothing.
     */
    public boolean setParagraphAlign(TextAlignment align) {
        if (!RichEditorHelper.isTextItemAt(entities, recyclerView, currentEditor)) return false;
        if (currentEditor.length() > 0) {
            saveState();
            currentEditor.setParagraphAlign(align);
            scheduleStyleCheck();
        }
        return true;
    }

    @Override
    public void onOutSideClick(RichTextEditorLayout layout) {
        // When no editor is current, focus goes to the first bound CheckItemHolder, and the title
        // is the fallback. Type-0 rows use DraggableTextHolder, which extends CheckItemHolder, so
        // plain text rows count here as well.
        super.onOutSideClick(layout);

        if (currentEditor == null) {
            RichEditText checkEt = null;
            RichEditText titleEt = null;
            // 找到第一个文本项，没有则使用标题
            for (int i = 0; i < entities.size(); i++) {
                // Returns null for rows that are not bound, so only rows that currently have a
                // view are considered.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof TextItemHolder) {
                    if (holder instanceof TitleItemHolder) {
                        titleEt = ((TitleItemHolder) holder).getEditTextView();
                    }
                    if (holder instanceof CheckItemHolder) {
                        checkEt = ((CheckItemHolder) holder).getEditTextView();
                        break;
                    }
                }
            }
            if (checkEt != null) {
                checkEt.focusAtEnd();
                showKeyboardIf(true);
                return;
            }
            if (titleEt != null) {
                titleEt.focusAtEnd();
                showKeyboardIf(true);
            }
        } else if (!currentEditor.hasFocus()) {
            // An editor that exists but has lost focus gets it back with the caret at its end.
            currentEditor.focusAtEnd();
            showKeyboardIf(true);
        }
    }

    /**
     * Returns true whenever a text row is current, even when the indent or outdent made no change.
     * The style check runs only when it did change something.
     */
    public boolean requestFocusMode(boolean isIndent) {
        if (!RichEditorHelper.isTextItemAt(entities, recyclerView, currentEditor)) return false;
        if (isIndent) {
            if (currentEditor.indent(this)) {
                scheduleStyleCheck();
            }
        } else {
            if (currentEditor.outdent(this)) {
                scheduleStyleCheck();
            }
        }
        return true;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        onStateRestored();
    }

    /**
     * Toggles the current row between plain text and check item. In the title: if row 1 is text
     * with a bound holder, the cursor goes to its start and that row is toggled. Otherwise a new
     * empty check item is inserted at row 1. Any other row is toggled by splitTextEntity.
     */
    public void toggleCheckList() {
        final int position = RichEditorHelper.getPositionOf(entities, recyclerView, currentEditor);
        if (position == -1) return;

        // 首行
        if (position == 0) {
            if (RichEditorHelper.isTextAt(entities, 1)) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
                // Every type-0 row is bound to a DraggableTextHolder, so this test passes for
                // plain text as well as for check items at row 1.
                if (holder instanceof CheckItemHolder) {
                    RichEditText edit = ((CheckItemHolder) holder).getEditTextView();
                    edit.setSelection(0);
                    splitTextEntity(1, edit);
                    return;
                }
            }
            // 否则在下方新建一个复选框
            saveState();
            RichEditorHelper.clearAllFocus(entities);
            DataEntity newEntity = new DataEntity(EntityType.TEXT_CHECK);
            newEntity.setHasFocus(true);
            newEntity.setCursor(0);
            entities.add(1, newEntity);
            // Starting at 0 rebinds the title and every row below, including the new item at row
            // 1.
            refreshAfterChange(0);
        } else {
            splitTextEntity(position, currentEditor);
        }
    }

    /**
     * Toggles a list style on the current row; from the title, it acts on row 1 instead. Only
     * plain text or check rows are changed.
     */
    public void applyStyle(ListType type) {
        final int position = RichEditorHelper.getPositionOf(entities, recyclerView, currentEditor);
        if (position == -1) return;
        RichEditText edit = currentEditor;

        int i = position;
        if (position == 0) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
            if (holder instanceof TextItemHolder)
                edit = ((TextItemHolder) holder).getEditTextView();
            // Stops when row 1 does not exist or no editor is available for it.
            if (edit == null || CollectionUtils.isIndexOutOfBounds(entities, 1)) {
                return;
            }
            i = 1;
        }
        DataEntity entity = entities.get(i);
        if (!entity.isNormal() && !entity.isCheckList()) return;
        saveState();

        // A check item is first turned into plain text, then a list marker is inserted at offset 0
        // of its rebuilt spans, and rows from i on are rebound.
        if (entity.isCheckList()) {
            RichEditorHelper.setAsText(entity);
            entity.setHasFocus(true);
            SpannableStringBuilder ssb = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
            ListSpanUtils.insertListMarker(ssb, type, 0);
            entity.setText(ssb.toString());
            entity.setSpan(SpanSerializer.serialize(ssb));
            refreshAfterChange(i);
        } else {
            // A plain row is changed in its live EditText, and the result is copied back into the
            // entity, so no rebind is needed.
            edit.toggleList(type);
            Editable editable = edit.getEditableText();
            entity.setText(editable.toString());
            entity.setSpan(SpanSerializer.serialize(editable));
            notifyStateChanged();
        }
        scheduleStyleCheck();
    }

    /**
     * Replaces only the first image child whose media path equals the old path, copying the new
     * entity into it in place. Returns false if either path is empty or no child matches.
     */
    public boolean replaceImage(ImageEntity oldEntity, ImageEntity newEntity) {
        if (StringUtils.isEmpty(oldEntity.path) || StringUtils.isEmpty(newEntity.path)) return false;
        for (int position = 0; position < entities.size(); position++) {
            DataEntity parentEntity = entities.get(position);
            if (!parentEntity.isImage()) continue;
            for (DataEntity entity : parentEntity.getChildList()) {
                if (!StringUtils.equals(entity.getMediaPath(), oldEntity.path)) continue;
                saveState();
                newEntity.copyTo(entity);
                adapter.notifyItemChanged(position);
                notifyStateChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * 插入分割线
     * <ul>
     *     <li>1. 光标在标题时，在标题下方添加文本行，并在其下方插入分割线</li>
     *     <li>2. 光标在文本首部，在当前文本行上方插入分割线，上方不是文本时在分割线上方添加文本行</li>
     *     <li>3. 光标在文本中间，拆分文本，在两段之间插入分割线</li>
     *     <li>4. 光标在文本末尾，在当前文本行下方插入分割线，下方不是文本时添加文本行</li>
     * </ul>
     */
    public void insertDivider() {
        // The divider is created before the position check, but it is only used once a position is
        // found.
        DataEntity tEntity = new DataEntity(EntityType.DIVIDER);
        final int position = RichEditorHelper.getPositionOf(entities, recyclerView, currentEditor);
        if (position == -1) return;
        DataEntity entity = entities.get(position);
        saveState();
        RichEditorHelper.clearAllFocus(entities);

        if (position == 0) {// 标题
            // 插入新行(共两行)
            DataEntity textEntity = new DataEntity(EntityType.TEXT);
            textEntity.setHasFocus(true);
            textEntity.setCursor(0);

            // Both rows are added at index 1, the divider first and the text row second, so the
            // text row ends at 1 and the divider at 2.
            entities.add(1, tEntity);
            entities.add(1, textEntity);
            refreshAfterChange(1);
        } else {
            // 光标
            int cursor = currentEditor.getSelectionStart();
            int len = currentEditor.getText().length();

            // The divider is inserted at position, and the current row moves to position + 1. If
            // the row above is not text, an empty text row is added at position, giving text,
            // divider, current row.
            if (cursor <= 0) {// 文本首部
                entity.setHasFocus(true);
                entities.add(position, tEntity);

                if (!RichEditorHelper.isTextAt(entities, position - 1)) {
                    DataEntity textEntity = new DataEntity(EntityType.TEXT);
                    entities.add(position, textEntity);
                }
                refreshAfterChange(position);
            } else if (cursor >= len) {// 文本末尾
                // The divider goes directly below the current row. A focused row below it is then
                // either reused or created.
                entities.add(position + 1, tEntity);
                if (!RichEditorHelper.isTextAt(entities, position + 2)) {
                    DataEntity textEntity = new DataEntity(EntityType.TEXT);
                    textEntity.setHasFocus(true);
                    textEntity.setCursor(0);
                    Editable editable = currentEditor.getEditableText();
                    // Spans are taken from the live editor at the cursor, which here equals the
                    // text length, so the new row continues the end-of-line formatting.
                    textEntity.setSpan(SpanSerializer.serializeAt(editable, cursor));
                    entities.add(position + 2, textEntity);
                } else {
                    DataEntity textEntity = entities.get(position + 2);
                    textEntity.setHasFocus(true);
                    textEntity.setCursor(0);
                }
                refreshAfterChange(position);
            } else {// 文本中间
                // Splits the live Editable rather than the stored spans, so edits not yet saved
                // into the entity are kept.
                Editable editable = currentEditor.getText();
                DataEntity join = new DataEntity(entity.getType());
                RichEditorHelper.splitText(editable, cursor, entity, join, false);
                entities.add(position + 1, tEntity);
                entities.add(position + 2, join);
                refreshAfterChange(position);
            }
        }
        scheduleAnchorScroll();
    }

    public boolean replaceImagePath(String oldPath, String newPath) {
        return replaceImage(new ImageEntity(oldPath), new ImageEntity(newPath));
    }

    public void removeEntity(DataEntity entity) {
        // Found by equals. An entity not in the list does nothing and takes no snapshot.
        int position = entities.indexOf(entity);
        if (position == -1) return;

        saveState();
        entities.remove(position);
        adapter.notifyItemRemoved(position);
        if (entity.isText()) {
            // 向前后寻找第一个文本框，获取焦点
            boolean focused = false;
            // After the removal, the row that followed now sits at position. The first text row at
            // or after it takes focus with the cursor at the end of its text. If there is none,
            // the search moves upward.
            for (int i = position; i < entities.size(); i++) {
                DataEntity e = entities.get(i);
                if (e.isText()) {
                    e.setHasFocus(true);
                    e.setCursor(StringUtils.length(e.getText()));
                    focused = true;
                    break;
                }
            }
            if (!focused) {
                for (int i = position - 1; i >= 0; i--) {
                    DataEntity e = entities.get(i);
                    if (e.isText()) {
                        e.setHasFocus(true);
                        e.setCursor(StringUtils.length(e.getText()));
                        break;
                    }
                }
            }
        }
        refreshAfterChange(position);
    }

    /**
     * 按路径移除图片
     */
    public void removeImage(String path) {
        removeMediaByPath(path, EntityType.IMAGE);
    }

    /**
     * 按路径移除视频
     */
    public void removeVideo(String path) {
        removeMediaByPath(path, EntityType.VIDEO);
    }

    /**
     * The same serialized form as getContentText, so every snapshot can be fed back to
     * restoreState(String).
     */
    @Override
    protected String snapshotState() {
        return EntityCodec.serialize(entities);
    }

    /**
     * 移动复选框子项到同类型的子项分组中
     *
     * @param checkEntity 要移动的子项
     */
    public void moveCheckItem(DataEntity checkEntity) {
        // Reorders only when check-list sorting is on; no snapshot is taken and only a move is
        // notified. A checked item moves to the last row of the check run below it. An unchecked
        // item moves to the topmost checked row in the run above it. For example, with rows
        // [title, checked A, checked B, unchecked C], unchecking nothing else and moving C (index
        // 3) gives toIndex 1, so C ends above A.
        if (!AppSettings.getInstance().isCheckListSortEnabled()) return;
        // 开启自动重排序时
        int fromIndex = entities.indexOf(checkEntity);
        if (fromIndex == -1) return;
        int toIndex = -1;
        boolean targetChecked = checkEntity.isChecked();
        if (targetChecked) {
            // 此时移动到复选框的底部
            for (int i = fromIndex + 1; i < entities.size(); i++) {
                DataEntity e = entities.get(i);
                if (!e.isCheckList()) break;
                toIndex = i;
            }
        } else {
            // 此时移动到复选框的顶部
            for (int i = fromIndex - 1; i >= 0; i--) {
                DataEntity e = entities.get(i);
                if (!e.isCheckList()) break;
                if (e.isChecked()) {
                    toIndex = i;
                }
            }
        }
        // Returns when nothing in the run qualifies, or when the item is already in place.
        if (toIndex == -1 || toIndex == fromIndex) return;

        entities.remove(fromIndex);
        entities.add(toIndex, checkEntity);
        // remove and then add at toIndex gives the same order as notifyItemMoved(fromIndex,
        // toIndex), for moves both up and down.
        adapter.notifyItemMoved(fromIndex, toIndex);
    }

    /**
     * Posts a PostParseRunnable under the key "doParseWordInfo", to run 1 ms later when immediate
     * is true and 500 ms later otherwise.
     */
    public void parseWordInfo(boolean immediate) {
        MainThreadHandler.postDelayed("doParseWordInfo", new PostParseRunnable(this), immediate ? 1L : 500L);
    }

    public void setPlaceholderText(String content) {
        inputHelper.search(content);
    }

    /**
     * Serializes all rows, including the title and media, with EntityCodec.
     */
    public String getContentText() {
        return EntityCodec.serialize(entities);
    }

    /**
     * Rebinds every row, with editing switched off for 230 ms around it.
     */
    @Override
    protected void onStateRestored() {
        setEnabled(false);
        adapter.notifyDataSetChanged();
        editorLayout.postDelayed(() -> setEnabled(true), 230);
    }

    /**
     * Returns the live list, so callers that change it bypass saveState and adapter notifications.
     */
    public List<DataEntity> getEntities() {
        return entities;
    }

    /**
     * 分析当前选中内容样式，并通知监听器
     */
    @Override
    protected void applyCurrentStyle() {
        int position = RichEditorHelper.getPositionOf(entities, recyclerView, currentEditor);
        if (position == -1) {
            stateListener.onActionSelected(EditorAction.NO_POSITION);
        } else if (position == 0) {
            stateListener.onActionSelected(EditorAction.TITLE);
        } else {
            EditorAction action = currentEditor.getSelectionStyle(entities.get(position));
            stateListener.onActionSelected(action);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Also called from the IO thread by WordInfoParseTask to get the text for word statistics.
     */
    public List<DataEntity> getTextEntities() {
        return EntityCodec.toTextEntities(entities);
    }

    /**
     * Returns "" when the list is empty, row 0 is not a title, or the title text is null.
     */
    public String getTitle() {
        if (!entities.isEmpty()) {
            DataEntity entity = entities.get(0);
            if (entity.isTitle() && entity.getText() != null) {
                return entity.getText();
            }
        }
        return "";
    }

    public WordInfo getWordInfo() {
        return wordInfo;
    }

    /**
     * Handles splitting a check item. It acts only when currentEditor is at srcPosition and that
     * row is a check item. A new item always gets the same type as the current one.
     */
    public void splitCheckListItem(int srcPosition) {
        final List<DataEntity> list = entities;
        final RecyclerView recyclerView = this.recyclerView;

        final int position = RichEditorHelper.getPositionOf(list, recyclerView, currentEditor);
        if (position == -1 || (position != srcPosition)) return;

        DataEntity entity = list.get(srcPosition);
        if (!entity.isCheckList()) return;
        int cursor = currentEditor.getSelectionStart();
        int len = currentEditor.getText().length();
        // Cursor at the start: an empty item goes above, and the current item keeps focus at
        // offset 0, one row lower.
        if (cursor == 0) { // 在当前选中项上方插入空项
            saveState();
            RichEditorHelper.clearAllFocus(list);
            entity.setHasFocus(true);
            entity.setCursor(0);
            DataEntity newItem = new DataEntity(entity.getType());
            entities.add(position, newItem);
            refreshAfterChange(position);
        } else if (cursor > 0) { // 在文本中间或文本末尾，处理下一项
            // A selection start of -1 (no selection) matches neither branch, so only the anchor
            // scroll runs.
            saveState();
            Editable editable = currentEditor.getText();
            // Cursor at the end: the new item below takes its spans from the end of the text. The
            // current item's spans are cleaned and saved from its editor before the rebind.
            if (cursor == len) { // 文本末尾，在下方插入一个空行
                RichEditorHelper.clearAllFocus(list);
                DataEntity nextItem = new DataEntity(entity.getType());
                nextItem.setSpan(SpanSerializer.serializeAt(editable, editable.length()));
                nextItem.setHasFocus(true);
                nextItem.setCursor(0);
                SpanUtils.clearEmptySpans(currentEditor, true);
                SpanUtils.fixSpanFlags(currentEditor);
                entity.setSpan(SpanSerializer.serializeEditText(currentEditor));
                entities.add(position + 1, nextItem);
                refreshAfterChange(position);
            } else {
                // Cursor inside the text: the part after the cursor moves into join, at position +
                // 1.
                RichEditorHelper.clearAllFocus(list);
                DataEntity join = new DataEntity(entity.getType());
                RichEditorHelper.splitText(editable, cursor, entity, join, true);
                entities.add(position + 1, join);
                refreshAfterChange(position);
            }
        }
        // Runs on every path that gets past the position and type checks.
        scheduleAnchorScroll();
    }

    /**
     * Acts only on plain text or check rows found in the list. Anything else is ignored.
     */
    public void handleBackspace(EditText edit) {
        int position = RichEditorHelper.getPositionOf(entities, recyclerView, edit);
        if (position == -1) {
            return;
        }
        DataEntity entity = entities.get(position);

        if (!entity.isNormal() && !entity.isCheckList()) {
            return;
        }
        // A check item with no text or check row directly above becomes plain text, and only its
        // own row rebinds. When there is such a row above, it falls through to the merge logic
        // below.
        if (entity.isCheckList()) {
            boolean condition1 = !CollectionUtils.isIndexOutOfBounds(entities, position - 1);
            boolean condition2 = condition1 && (entities.get(position - 1).isNormal() || entities.get(position - 1).isCheckList());
            if (!condition2) {
                saveState();
                RichEditorHelper.clearAllFocus(entities);
                RichEditorHelper.setAsText(entity);
                entity.setHasFocus(true);
                refreshWithDelay(position, 1);
                return;
            }
        }

        // Rows 0 and 1 never merge upward, so backspace at row 1 never joins it into the title.
        if (position > 1) {
            int upPosition = position - 1;
            DataEntity target = entities.get(upPosition);
            // 当前项的上面一项是组类型
            if (target.isGroup()) {
                // Removes the last child of a group above. A group with only one child is removed
                // completely.
                saveState();
                List<DataEntity> list = target.getChildList();
                if (CollectionUtils.size(list) > 1) {
                    list.remove(list.size() - 1);
                    adapter.notifyItemChanged(upPosition);
                } else {
                    entities.remove(upPosition);
                    adapter.notifyItemRemoved(upPosition);
                    refreshAfterChange(upPosition);
                }
            } else {
                // Any other non-text row above, such as a divider, audio or file, is removed.
                if (!target.isNormal() && !target.isCheckList()) {
                    // 当前项的上面一项不是文本类型，移除上一项
                    saveState();
                    entities.remove(upPosition);
                    adapter.notifyItemRemoved(upPosition);
                    refreshAfterChange(upPosition);
                } else {
                    // Both rows are rebuilt with their spans, and the current one is appended to
                    // the row above.
                    saveState();
                    // 上一项是文本类型
                    SpannableStringBuilder sb = SpanSerializer.deserialize(activity, target.getText(), target.getSpan());
                    SpannableStringBuilder entityTextSrc = SpanSerializer.deserialize(activity, entity.getText(), entity.getSpan());
                    // at marks where the joined text begins, and the caret goes there. For
                    // example, "ab" followed by "cd" becomes "abcd" with the cursor at 2.
                    int at = sb.length();

                    sb.append(entityTextSrc);
                    target.setText(sb.toString());
                    target.setSpan(SpanSerializer.serialize(sb));
                    target.setCursor(at);
                    target.setHasFocus(true);
                    entities.remove(position);
                    adapter.notifyItemRemoved(position);
                    refreshAfterChange(upPosition);
                }
            }
        }
    }

    /**
     * A cursor of (0, 0) points at the title, so a later insertEntity or insertEntities uses the
     * title branch and inserts at row 1.
     */
    public void resetCursorInfo() {
        CacheStore.put("CursorInfo", new CursorInfo(0, 0));
    }

    /**
     * Holder for every type-0 row. It adds handle-started dragging, and alpha 0.6 marks the row
     * while it is dragged.
     */
    private class DraggableTextHolder extends CheckItemHolder implements DragEventListener {
        public DraggableTextHolder(View itemView, RichTextEditor editor) {
            super(itemView, editor);
        }

        @Override
        public void onClearDrag() {
            // Removing the filter leaves drag acceptance to the predicate given to DragCallback in
            // the constructor.
            dragHelper.setDragFilter(null);
            itemView.setAlpha(1f);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.6f);
        }

        @Override
        public void bind(DataEntity entity, int position) {
            super.bind(entity, position);
            // The alpha is reset on every bind, because a recycled view may still carry 0.6 from
            // an earlier drag.
            itemView.setAlpha(1f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only ACTION_DOWN on the drag handle starts a drag, and only while no item animation
            // is running. The touch is still consumed when an animation is running.
            if (v == dragHandle && e.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                if (animator != null && !animator.isRunning()) {
                    // The check-list range is captured at touch time. The filter then accepts only
                    // TEXT_CHECK positions inside it, so an item cannot leave its own run.
                    final int[] range = RichEditorHelper.getCheckListRange(entities, getAdapterPosition());
                    dragHelper.setDragFilter(position -> {
                        // A null range rejects every position.
                        if (range == null) return false;
                        int start = range[0];
                        int end = range[1];
                        return RichEditorHelper.isTypeAt(entities, position, EntityType.TEXT_CHECK) && position >= start && position <= end;
                    });
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Maps entities to holders and forwards attach and detach events. As the DragMoveListener, it
     * reorders the list during drags.
     */
    private class EditorAdapter extends RecyclerView.Adapter<BaseItemHolder> implements DragMoveListener {
        private final LayoutInflater inflater;

        public EditorAdapter() {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public void onViewDetachedFromWindow(BaseItemHolder holder) {
            holder.detach();
        }

        @Override
        public void onViewAttachedToWindow(BaseItemHolder holder) {
            holder.attach();
        }

        @Override
        public void onItemMove(int startPosition, int endPosition) {
            // Moves with either index outside the list are ignored.
            if (CollectionUtils.isIndexOutOfBounds(entities, startPosition) || CollectionUtils.isIndexOutOfBounds(entities, endPosition)) {
                return;
            }
            // Only the backing list is reordered here; this method sends no adapter notification.
            DataEntity entity = entities.remove(startPosition);
            entities.add(endPosition, entity);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(entities);
        }

        /**
         * Type codes: 0 text or check, 1 title, 2 image group, 3 audio, 4 divider, 5 video group,
         * 6 file. The checks run in this order, so a title gets 1 only if none of the earlier
         * checks matched.
         */
        @Override
        public int getItemViewType(int position) {
            DataEntity entity = entities.get(position);
            if (entity.isImage()) return 2;
            if (entity.isAudio()) return 3;
            if (entity.isDivider()) return 4;
            if (entity.isVideo()) return 5;
            if (entity.isTitle()) return 1;
            if (entity.isFile()) return 6;
            return 0;
        }

        @Override
        public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Image and video groups share one layout inflation but use different holder classes.
            if (viewType == 2) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_group_item, parent, false);
                return new ImageGroupHolder(itemView, RichTextEditor.this);
            } else if (viewType == 3) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_audio_item, parent, false);
                return new AudioItemHolder(itemView, RichTextEditor.this);
            } else if (viewType == 4) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_divider_item, parent, false);
                return new DividerItemHolder(itemView, RichTextEditor.this);
            } else if (viewType == 5) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_group_item, parent, false);
                return new VideoGroupItemHolder(itemView, RichTextEditor.this);
            } else if (viewType == 1) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_title_item, parent, false);
                return new TitleItemHolder(itemView, RichTextEditor.this);
            } else if (viewType == 6) {
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_file_item, parent, false);
                return new FileItemHolder(itemView, RichTextEditor.this);
            } else {
                // Every row that is none of the special types, including check items, gets a
                // DraggableTextHolder.
                View itemView = inflater.inflate(R.layout.layout_rich_text_editor_text_item, parent, false);
                return new DraggableTextHolder(itemView, RichTextEditor.this);
            }
        }

        @Override
        public void onBindViewHolder(BaseItemHolder holder, int position) {
            // Color, typeface and readMode are set before bind so that bind sees the current
            // values.
            holder.setTextColor(textColor);
            holder.setTypeface(typeface);
            holder.setReadOnly(readMode);
            holder.bind(entities.get(position), position);
        }
    }
}
