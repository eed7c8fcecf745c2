/*
 * Renders a preview of a note widget inside an activity. It finds the widget template's background
 * layers, title, icons, lock view, image and content list. bindNote decides between a locked view
 * and the note's content rows, and applySkin swaps backgrounds, icons and colours. setTextSize and
 * applyPadding adjust the layout. ContentAdapter keeps the text colour, size and check-icon
 * metrics for all rows and copies them into each ContentHolder just before it binds a DataEntity.
 */
package app.notes.ui;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.common.TextMeasure;
import app.prefs.store.WallpaperTheme;

import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.SpanUtils;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.CheckedColorSpan;
import com.prisario.richeditorlibrary.editor.span.CheckedStrikethroughSpan;
import com.prisario.richeditorlibrary.view.recycler.CanScrollLinearLayoutManager;
import com.task.notes.R;

import image.ImageLoader;

import util.ColorUtil;
import app.common.CollectionUtils;
import utils.DensityUtils;

import support.NoteUtil;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

public class WidgetView {

    private final BaseActivity activity;
    private final View layout_widget_template;
    private final ImageView widget_main_bg;
    private final ImageView widget_title_bg;
    private final ImageView widget_frame_bg;
    private final ImageView widget_material_bg;
    private final ImageView select_view;
    private final ImageView setting_view;
    private final TextView title_view;
    private final View lock_view;
    private final RecyclerView recyclerView;
    private final View recyclerView_parent;
    private final ImageView imageView;
    private final ContentAdapter adapter;

    public WidgetView(BaseActivity activity, View view) {
        this.activity = activity;
        layout_widget_template = view.findViewById(R.id.layout_widget_template);

        widget_main_bg = layout_widget_template.findViewById(R.id.widget_main_bg);
        widget_title_bg = layout_widget_template.findViewById(R.id.widget_title_bg);
        widget_frame_bg = layout_widget_template.findViewById(R.id.widget_frame_bg);
        widget_material_bg = layout_widget_template.findViewById(R.id.widget_material_bg);
        select_view = layout_widget_template.findViewById(R.id.widget_select);
        setting_view = layout_widget_template.findViewById(R.id.widget_setting);

        title_view = layout_widget_template.findViewById(R.id.widget_title);
        // Until bindNote runs, the title shows the current time formatted by NoteUtil.formatDate;
        // bindNote then replaces it with the note's modified date.
        title_view.setText(NoteUtil.formatDate(System.currentTimeMillis()));

        lock_view = layout_widget_template.findViewById(R.id.widget_lock);
        recyclerView_parent = layout_widget_template.findViewById(R.id.recyclerView_parent);
        imageView = layout_widget_template.findViewById(R.id.widget_image);
        recyclerView = layout_widget_template.findViewById(R.id.recyclerView);
        CanScrollLinearLayoutManager linearLayoutManager = new CanScrollLinearLayoutManager(activity);
        // setCanScroll(false) keeps the content list from scrolling, so rows beyond the visible
        // area stay hidden, as on a static widget.
        linearLayoutManager.setCanScroll(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ContentAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the four background layers fade; the title, icons and content text keep full opacity.
     */
    public void setBackgroundAlpha(float alpha) {
        widget_main_bg.setAlpha(alpha);
        widget_title_bg.setAlpha(alpha);
        widget_frame_bg.setAlpha(alpha);
        widget_material_bg.setAlpha(alpha);
    }

    /**
     * The image view is hidden first, so an image from a previously bound note stays hidden unless
     * this note has media.
     */
    public void bindNote(Note note) {
        imageView.setVisibility(View.GONE);
        // A lock date above zero counts as locked: the lock view replaces the content and the rows
        // are cleared. Zero or less shows the content.
        if (note.getLockDate() > 0) {
            lock_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // An empty list, rather than leaving the old one, keeps the previous note's rows from
            // being rebound while hidden.
            adapter.setItems(new ArrayList<>());
        } else {
            // The first media entry's first value is handed to ImageLoader, which loads it into
            // the image view above the text rows.
            Pair<String, ?> media = EntityQueries.getFirstMedia(note);
            if (media != null) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.load(imageView, media.first);
            }
            lock_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // 5000 is passed to NoteUtil.getDataEntities along with the note. setItems rebinds the
            // rows.
            adapter.setItems(NoteUtil.getDataEntities(activity, note, 5000));
        }
        title_view.setText(NoteUtil.formatDate(note.getModifiedDate()));
    }

    /**
     * Type 2 adds the frame margin on the left, right and bottom, plus 8dp at the bottom. For
     * example, a 12px margin on a 3x screen gives 12, 0, 12, 36. Any other type gets only the 8dp
     * bottom padding.
     */
    public void applyPadding(int widget_type) {
        int widget_padding = DensityUtils.dp2px(activity, 8);
        if (widget_type == 2) {
            int padding = (int) activity.getResources().getDimension(R.dimen.widget_skin_frame_margin);
            recyclerView_parent.setPadding(padding, 0, padding, padding + widget_padding);
        } else {
            recyclerView_parent.setPadding(0, 0, 0, widget_padding);
        }
    }

    public void setTextSize(int textSize) {
        adapter.setTextSize(textSize);
    }

    public void applySkin(WallpaperTheme skin) {
        // The lightness of the skin's text colour selects the white ("_w") icon variants below.
        boolean isLightTextColor = ColorUtil.isLightColor(skin.getTextColor());
        // 设置背景
        widget_main_bg.setBackgroundResource(skin.getMainRes());
        // A zero resource id clears the layer, so nothing from the previous skin remains.
        if (skin.getTitleBgRes() != 0) {
            widget_title_bg.setBackgroundResource(skin.getTitleBgRes());
        } else {
            widget_title_bg.setBackground(null);
        }
        if (skin.getFrameRes() != 0) {
            widget_frame_bg.setBackgroundResource(skin.getFrameRes());
        } else {
            widget_frame_bg.setBackground(null);
        }
        if (skin.getOverlayColor() != 0) {
            widget_material_bg.setImageResource(skin.getOverlayColor());
        } else {
            widget_material_bg.setImageDrawable(null);
        }
        // 设置文字颜色
        this.title_view.setTextColor(skin.getTextColor());
        this.select_view.setImageResource(isLightTextColor ? R.drawable.widget_select_w : R.drawable.widget_select);
        this.setting_view.setImageResource(isLightTextColor ? R.drawable.widget_setting_w : R.drawable.widget_setting);
        // The content rows use the skin's title colour, while the header title uses its text
        // colour. The adapter notifies, so every row rebinds in the new colour.
        adapter.setTextColor(skin.getTitleColor());
    }

    /**
     * Draws one content entity as a divider or as a text row with an optional check box. It reads
     * the colour and size fields the adapter sets just before bindEntity.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private final View textLayout;
        private final View checkLayout;
        private final ImageView checkView;
        private final TextView textView;
        private final View dividerView;
        private final TextView refTextView;
        protected int textColor, textSize;

        public ContentHolder(View itemView) {
            super(itemView);
            textLayout = itemView.findViewById(R.id.text_layout);
            checkLayout = textLayout.findViewById(R.id.check_layout);
            refTextView = checkLayout.findViewById(R.id.ref_text);
            checkView = checkLayout.findViewById(R.id.check);
            textView = textLayout.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }

        public void bindEntity(DataEntity dataEntity) {
            if (dataEntity.isDivider()) {
                textLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
                // The divider is translucent white (0x8AFFFFFF) when the text colour is light and
                // translucent black (0x8A000000) otherwise, so it contrasts with the background.
                dividerView.setBackgroundColor(ColorUtil.isLightColor(this.textColor) ? 0x8AFFFFFF : 0x8A000000);
            } else {
                textLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
                // Stored spans are rebuilt from the entity's text. Absolute size spans are
                // stripped so the preview's chosen text size applies to the whole row.
                SpannableStringBuilder spannable = SpanSerializer.deserialize(activity, dataEntity.getText(), dataEntity.getSpan());
                SpanUtils.removeAllSpans(spannable, AbsoluteSizeSpan.class);
                if (dataEntity.isCheckList()) {
                    checkLayout.setVisibility(View.VISIBLE);
                    if (ColorUtil.isLightColor(this.textColor)) {
                        // Checked items always use widget_checked; unchecked items use the white
                        // outline when the text colour is light.
                        checkView.setImageResource(dataEntity.isChecked() ? R.drawable.widget_checked : R.drawable.widget_unchecked_w);
                    } else {
                        checkView.setImageResource(dataEntity.isChecked() ? R.drawable.widget_checked : R.drawable.widget_unchecked);
                    }

                    // Only on Android 12 (S) and later is the check icon resized to checkSize and
                    // moved down by checkTopMargin. It also requires FrameLayout params; otherwise
                    // the layout's own size stays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ViewGroup.LayoutParams layoutParams = checkView.getLayoutParams();
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            layoutParams.width = adapter.checkSize;
                            layoutParams.height = adapter.checkSize;
                            ((FrameLayout.LayoutParams) layoutParams).topMargin = adapter.checkTopMargin;
                            checkView.setLayoutParams(layoutParams);
                        }
                    }

                    if (dataEntity.isChecked()) {
                        // A checked item gets colour and strikethrough spans over the whole text.
                        // INCLUSIVE_INCLUSIVE makes the spans cover both ends of the text.
                        spannable.setSpan(new CheckedColorSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannable.setSpan(new CheckedStrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // The ref text gets the same size as the main text.
                    refTextView.setTextSize(textSize);
                } else {
                    checkLayout.setVisibility(View.GONE);
                }
                // Colour and size are set on every bind because recycled rows may still hold
                // another row's style.
                textView.setTextColor(this.textColor);
                textView.setTextSize(textSize);
                textView.setText(spannable);
            }
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }
    }


    /**
     * Holds one set of style values for all rows. Each setter stores its value and notifies, so
     * every row rebinds with it.
     */
    private class ContentAdapter extends RecyclerView.Adapter<ContentHolder> {
        private final LayoutInflater inflater;
        private int textColor, textSize, checkTopMargin, checkSize;
        private List<DataEntity> items;

        public ContentAdapter() {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(@NonNull ContentHolder holder, int position) {
            DataEntity dataEntity = items.get(position);
            // Style is copied into the holder before bindEntity because bindEntity reads the
            // holder's own fields, not the adapter's.
            holder.setTextColor(this.textColor);
            holder.setTextSize(this.textSize);
            holder.bindEntity(dataEntity);
        }

        @Override
        public int getItemCount() {
            return CollectionUtils.getSize(items);
        }

        @NonNull
        @Override
        public ContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContentHolder(inflater.inflate(R.layout.widget_content_item, parent, false));
        }

        public void setItems(List<DataEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
            notifyDataSetChanged();
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
            // The check icon is sized to the measured height of text 2sp smaller than the content.
            // For a size of 16 that is the pixel height of 14sp text. The top margin comes from
            // NoteUtil for the full size.
            checkSize = TextMeasure.measureTextHeight(DensityUtils.sp2px(activity, this.textSize - 2));
            checkTopMargin = NoteUtil.getCheckTopMargin(activity, this.textSize);
            notifyDataSetChanged();
        }
    }


}
