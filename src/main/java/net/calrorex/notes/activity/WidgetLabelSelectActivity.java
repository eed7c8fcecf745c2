/*
 * Shows a list of labels, with an "all notes" entry added first before sorting, and lets the user
 * pick one. initView reads the widget id, sets up the toolbar and adapter, and calls reloadData.
 * loadData builds the sorted list and onDataLoaded hands it to the adapter. A tap on a row goes
 * through LabelViewHolder to selectLabel. When a widget id is present, selectLabel stores the
 * label for that widget and refreshes ListWidget; otherwise it returns the label id to the caller
 * as an activity result.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.dao.LabelDao;
import app.dao.LabelWidgetDao;
import app.event.ThemeManager;
import app.executor.ThreadPools;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import app.prefs.store.WidgetUtils;
import app.common.CollectionUtils;
import utils.StatusBarHelper;

import com.example.richeditorlibrary.CatchExceptionLinearLayoutManager;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.widget.ListWidget;

public class WidgetLabelSelectActivity extends BaseActivity {

    /**
     * Zero means the screen was not opened for a widget, and it is also the value when the intent
     * lacks the extra. It decides whether selectLabel writes to the widget table or returns a
     * result, and whether back navigation may start MainActivity.
     */
    private int widgetId = 0;
    private LabelAdapter adapter;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            widgetId = intent.getIntExtra("key_widget_id", 0);
        }
        View statusBar = findViewById(R.id.status_bar_space);
        StatusBarHelper.setupStatusBarSpace(statusBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.select_a_label);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity is started before closing only when this screen serves a widget and
                // the previous activity is not MainActivity; in result mode back simply closes.
                if (widgetId != 0 && !(AppUtils.getPreviousActivity() instanceof MainActivity)) {
                    startActivity(new Intent(WidgetLabelSelectActivity.this, MainActivity.class));
                }
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CatchExceptionLinearLayoutManager(this));
        adapter = new LabelAdapter();
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_label_select;
    }

    @Override
    protected Object loadData(Object previousCache) {
        List<Label> labels = new ArrayList<>();
        Label label = LabelFactory.createAllNotesLabel(this);
        // The all-notes entry gets id 0, so picking it stores or returns 0 as the label id rather
        // than a real label's id.
        label.setId(0L);
        labels.add(label);
        LabelDao dao = LabelDao.getInstance();
        labels.addAll(dao.getLabelsWithNoteCount());
        // The list returned by sortLabels is what reaches onDataLoaded, so the position of the
        // all-notes entry depends on that sort.
        return NoteSorter.sortLabels(labels);
    }

    @Override
    protected void onDataLoaded(Object previousCache, Object newCache) {
        // The unchecked cast relies on loadData always returning a List of Label.
        adapter.setLabels(((List<Label>) newCache));
    }

    private class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        private LayoutInflater inflater;
        private List<Label> labels = new ArrayList<>();

        public LabelAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            // The theme is applied on every bind because recycled rows may have been styled under
            // an earlier theme.
            ThemeManager.getInstance().applyWith(holder.itemView, WidgetLabelSelectActivity.this);
            holder.bind(labels.get(position));
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(inflater.inflate(R.layout.activity_widget_label_select_item, parent, false));
        }

        public void setLabels(List<Label> labels) {
            // The adapter keeps the caller's list reference and refreshes every row, with no
            // per-item diff.
            this.labels = labels;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.size(labels);
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        /**
         * Set on each bind and read on click, so a recycled holder always reports the label it
         * currently shows.
         */
        private Label label;

        public LabelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        void bind(Label label) {
            this.label = label;
            titleView.setText(label.getTitle());
        }

        @Override
        public void onClick(View view) {
            selectLabel(label);
        }
    }

    /**
     * Binds the label to the widget when opened for one, otherwise returns it to the caller.
     */
    private void selectLabel(final Label label) {
        if (widgetId != 0) {
            // The database write and the widget update broadcast run on the IO executor. Closing
            // the screen is posted back to the UI thread only after both have finished.
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LabelWidgetDao.getInstance().updateWidgetLabel(widgetId, label.getId());
                    WidgetUtils.sendWidgetUpdate(getApplicationContext(), new int[]{widgetId}, ListWidget.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                            // Sending the task to the background after closing returns the user to
                            // the home screen that hosts the widget.
                            AppUtils.moveTaskToBack(WidgetLabelSelectActivity.this);
                        }
                    });
                }
            });
        } else {
            Intent result = new Intent();
            // The caller reads the label id under "EXTRA_DATA" as a long; for the all-notes entry
            // this is 0.
            result.putExtra("EXTRA_DATA", label.getId());
            setResult(RESULT_OK, result);
            onBackPressed();
        }
    }
}
