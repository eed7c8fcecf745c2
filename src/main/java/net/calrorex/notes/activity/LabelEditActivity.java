/*
 * Lists the note labels with their note counts, headed by a synthetic entry for all notes, and
 * lets the user reorder them by dragging, open one, open its menu or create a new one. loadData
 * builds the list and onDataLoaded hands it to the adapter. onProgress and LabelsChangedEvent both
 * reload through refreshData. A drag move reorders the adapter's list in place and, after a 500 ms
 * delay, writes the new sort values on the IO executor, then posts LabelSortedEvent and starts a
 * sync.
 */
package net.calrorex.notes.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.common.ClickThrottle;
import app.common.CollectionUtils;
import utils.StatusBarHelper;

import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.common.EventBus;
import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import app.cloudsync.SyncManager;
import app.event.ThemeManager;
import app.events.LabelsChangedEvent;
import events.LabelSortedEvent;
import app.menu.LabelMenu;
import app.dialog.CreateLabelDialog;

import java.util.ArrayList;
import java.util.List;

import drag.DragCallback;
import drag.DragEventListener;
import drag.DragMoveListener;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;

public class LabelEditActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView labelList;
    private LabelAdapter adapter;

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarHelper.adjustSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.edit_labels);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add_new_label).setOnClickListener(this);
        labelList = findViewById(R.id.recyclerView);
        labelList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LabelAdapter();
        labelList.setAdapter(adapter);
        // the first item (all notes) cannot be dragged
        DragCallback callback = new DragCallback(new DragCallback.Filter() {
            @Override
            public boolean canDrag(int adapterPosition) {
                return adapterPosition > 0;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(labelList);
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_label_edit;
    }

    @Override
    protected Object loadData(Object oldData) {
        List<Label> datas = new ArrayList<>();
        // The all-notes entry is created in memory with its count taken from NoteDao; it is not
        // one of the stored labels.
        Label allNoteLabel = LabelFactory.createAllNotesLabel(this);
        allNoteLabel.setCount(NoteDao.getInstance().getNoteCount(Label.ALL_NOTE));
        datas.add(allNoteLabel);
        datas.addAll(LabelDao.getInstance().getLabelsWithNoteCount());
        // The combined list is ordered by NoteSorter.sortLabels before it reaches the adapter.
        return NoteSorter.sortLabels(datas);
    }

    @Override
    public void onProgress(int progress) {
        refreshData();
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        List<Label> labels = (List<Label>) newData;
        adapter.setLabels(labels);
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle gates repeated taps so a quick double tap does not open two dialogs.
        if (ClickThrottle.allow()) {
            new CreateLabelDialog(this).show();
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof LabelsChangedEvent) {
            refreshData();
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragEventListener {
        private ImageView dragHandle;
        private ImageView moreButton;
        private TextView titleView;
        private TextView countView;
        private Label label;

        public LabelViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.drag);
            moreButton = itemView.findViewById(R.id.more);
            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        /**
         * Row 0 hides its menu and drag handle with INVISIBLE, so the row keeps the same layout as
         * the others. Every bind sets both states, so a reused holder never keeps the previous
         * row's visibility.
         */
        public void bind(Label label, int pos) {
            this.label = label;
            if (pos == 0) {
                moreButton.setVisibility(View.INVISIBLE);
                dragHandle.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                dragHandle.setVisibility(View.VISIBLE);
            }
            titleView.setText(label.getTitle());
            countView.setText("(" + label.getCount() + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                new LabelMenu(LabelEditActivity.this, label).show(v);
            } else {
                // Any tap outside the menu button opens the notes of that label.
                LabelNoteActivity.launch(LabelEditActivity.this, label);
            }
        }
    }

    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> implements DragMoveListener {
        private List<Label> labels;

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(getLayoutInflater().inflate(R.layout.activity_label_edit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            // The theme is applied before binding, so the visibility and text set in bind are not
            // overwritten.
            ThemeManager.getInstance().applyDefault(holder.itemView);
            holder.bind(labels.get(position), position);
        }

        @Override
        public void onItemMove(int low, int to) {
            if (labels != null && !CollectionUtils.isInvalidIndex(labels, low) && !CollectionUtils.isInvalidIndex(labels, to)) {
                Label remove = labels.remove(low);
                labels.add(to, remove);
                // The snapshot leaves out row 0, so the all-notes entry is never written to the
                // label store.
                final ArrayList<Label> prefLabels = new ArrayList<>(labels.size() - 1);
                for (int i = 1; i < labels.size(); i++) {
                    Label label = labels.get(i);
                    label.setSort(i);
                    prefLabels.add(label);
                }
                // Posted under the tag "updateLabelSort" with a 500 ms delay; the database write,
                // event and sync then run on the IO executor, off the main thread.
                MainThreadHandler.postDelayed("updateLabelSort", new Runnable() {
                    @Override
                    public void run() {
                        ThreadPools.getIoExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                LabelDao.getInstance().updateLabelSorts(prefLabels);
                                EventBus.getInstance().post(new LabelSortedEvent());
                                SyncManager.startSyncDefault();
                            }
                        });
                    }
                }, 500L);
            }
        }

        public void setLabels(List<Label> labels) {
            // Keeps the list object that was passed in, so drag moves change that same list.
            this.labels = labels;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(labels);
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 gets its own view type, so RecyclerView keeps its holder in a separate pool
            // from the label rows.
            return position == 0 ? 1 : 0;
        }
    }

}
