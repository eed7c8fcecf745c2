/*
 * A holder builds its grid and adapter once, in the constructor. loadData then refills the adapter
 * from the catalog for whatever position the pager has given the page. The adapter keeps its own
 * list. Each cell's holder remembers the preset it last bound, so its click handler posts that
 * preset.
 */
package input;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.model.emoji.EmojiPreset;
import com.task.notes.R;

import app.common.EventBus;
import app.events.PresetHolder;
import app.theme2.EmojiCatalog;
import pager.RecyclingPagerAdapter;
import utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji picker: the presets of the page's category in a four-column grid. A tap
 * posts the preset as a PresetHolder, which the editor inserts at the cursor.
 */
public class EmojiPageHolder extends RecyclingPagerAdapter.PageHolder {
    /**
     * Span count of the GridLayoutManager, so every row holds this many emoji cells.
     */
    private static final int COLUMNS = 4;

    private final Context context;
    /**
     * One adapter per page holder, kept across loadData calls; only its contents change when the
     * page is reused for another category.
     */
    private final EmojiAdapter adapter = new EmojiAdapter();

    public EmojiPageHolder(Context context, View view) {
        super(view);
        this.context = context;
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setAdapter(adapter);
    }

    /** Shows the presets of the category at this page's position. */
    public void loadData() {
        // getPosition must lie within typeIds, or the lookup throws; the type id found there
        // chooses the preset list.
        int type = EmojiCatalog.typeIds[getPosition()];
        adapter.setPresets(EmojiCatalog.getPresetsByType(type));
    }

    private class EmojiAdapter extends RecyclerView.Adapter<EmojiViewHolder> {
        private final List<EmojiPreset> presets = new ArrayList<>();

        void setPresets(List<EmojiPreset> list) {
            // Clearing and then copying the entries means later changes to the catalog's list do
            // not reach the grid. A null list would throw in addAll.
            presets.clear();
            presets.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are built in code, not inflated. With 8 dp padding on every side, a
            // WRAP_CONTENT height and adjustViewBounds, each cell's height follows the drawable's
            // aspect at the column width.
            ImageView imageView = new ImageView(context);
            int padding = DensityUtils.dp2px(context, 8f);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new EmojiViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            holder.bind(presets.get(position));
        }

        @Override
        public int getItemCount() {
            return presets.size();
        }
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Replaced on every bind, so a recycled holder posts the preset it shows now, not the one
         * it was created for.
         */
        private EmojiPreset preset;

        EmojiViewHolder(ImageView itemView) {
            super(itemView);
            // The listener is set once per holder; bind only swaps the preset, so rebinding never
            // stacks listeners.
            itemView.setOnClickListener(this);
        }

        void bind(EmojiPreset preset) {
            this.preset = preset;
            ((ImageView) itemView).setImageResource(preset.getEmojiResId());
        }

        @Override
        public void onClick(View v) {
            EventBus.getInstance().post(new PresetHolder(preset));
        }
    }
}
