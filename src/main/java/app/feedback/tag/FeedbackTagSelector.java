/*
 * Keeps the tag chips of a feedback form in step with a stored category list. bindTags must run
 * first: it maps each tag text in the all-tags layout to its TextView and installs toggle
 * listeners. Selecting a tag adds it to the store's category list and shows a chip, reusing a
 * pooled view when one is available. Deselecting, either by the tag or by the chip's remove icon,
 * removes the chip, returns it to the pool and drops the tag from the list.
 */
package app.feedback.tag;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.task.notes.R;

import app.common.ColorUtils;
import utils.DensityUtils;
import utils.ViewUtils;

import app.event.Theme;
import app.event.ThemeManager;
import app.event.ViewThemer;

import app.feedback.FeedbackManager;

import wrapper.MultiDataWrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedbackTagSelector {

    private final FeedbackManager tagStore;
    private final FlexboxLayout allTagsLayout;
    private final FlexboxLayout selectedTagsLayout;

    /**
     * Keyed by tag text: slot 0 is the TextView in allTagsLayout, and slot 1 is its chip in
     * selectedTagsLayout, or null while not shown.
     */
    private final Map<String, MultiDataWrapper> tagViews;
    /**
     * Chips taken off screen are reused before new ones are inflated, so each chip is themed only
     * once.
     */
    private final LinkedList<View> recycledViews;
    private final LayoutInflater inflater;
    private final TagStyler tagStyler = new TagStyler();

    public FeedbackTagSelector(FeedbackManager feedbackTagStore, FlexboxLayout allTagsLayout,
                               FlexboxLayout selectedTagsLayout) {
        this.tagStore = feedbackTagStore;
        this.allTagsLayout = allTagsLayout;
        this.selectedTagsLayout = selectedTagsLayout;
        this.tagViews = new HashMap<>();
        this.recycledViews = new LinkedList<>();
        this.inflater = LayoutInflater.from(selectedTagsLayout.getContext());
    }

    private void selectTag(final String tag) {
        // The tag is added to the list returned by getCategories before any check, so it is stored
        // even when no TextView was bound for it.
        List<String> tags = tagStore.getCategories();
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
        final MultiDataWrapper tagItem = tagViews.get(tag);
        // Stops for unbound tags and for tags whose chip is already shown, so a tag never gets two
        // chips.
        if (tagItem == null || tagItem.get(1) != null) {
            return;
        }
        final View tagView;
        if (recycledViews.isEmpty()) {
            tagView = inflater.inflate(R.layout.activity_feedback_tag_selected_item, selectedTagsLayout, false);
            ThemeManager.getInstance().applyWith(tagView, tagStyler);
        } else {
            tagView = recycledViews.removeFirst();
        }
        TextView name = tagView.findViewById(R.id.item_tag_name);
        final ImageView remove = tagView.findViewById(R.id.item_tag_remove);
        name.setText(tag);
        // Set again on each reuse so the listener acts on this tag and its TextView, not on the
        // chip's earlier owner.
        remove.setOnClickListener(view -> {
            ((View) tagItem.get(0)).setSelected(false);
            selectedTagsLayout.removeView(tagView);
            recycledViews.add(tagView);
            tagItem.set(1,null);
            tagStore.getCategories().remove(tag);
        });
        ViewUtils.expandTouchArea(remove, DensityUtils.dp2px(tagView.getContext(), 4.0f));
        tagItem.set(1, tagView);
        selectedTagsLayout.addView(tagView);
    }

    private void deselectTag(String tag) {
        tagStore.getCategories().remove(tag);
        MultiDataWrapper content = tagViews.get(tag);
        if (content != null) {
            View tagView = (View) content.get(1);
            if (tagView != null) {
                selectedTagsLayout.removeView(tagView);
                recycledViews.add(tagView);
                content.set(1,null);
            }
        }
    }

    public void bindTags() {
        for (int i = 0; i < allTagsLayout.getChildCount(); i++) {
            // Every child is cast to TextView, and its text becomes the tag key.
            final TextView textView = (TextView) allTagsLayout.getChildAt(i);
            final String tag = textView.getText().toString();
            tagViews.put(tag, MultiDataWrapper.of(textView, null));
            textView.setSelected(tagStore.getCategories().contains(tag));
            // Flips the selected state first, then chooses the action from the state the tag had
            // before the click.
            textView.setOnClickListener(view -> {
                boolean isSelected = textView.isSelected();
                textView.setSelected(!isSelected);
                if (!isSelected) {
                    selectTag(tag);
                } else {
                    deselectTag(tag);
                }
            });
            // Tags already in the stored list get their chips while binding.
            if (textView.isSelected()) {
                selectTag(tag);
            }
        }
    }

    private static final class TagStyler implements ViewThemer {
        @Override
        public boolean applyTo(Theme theme, Object key, View view) {
            // Returns true for the three keys handled here and false for any other key.
            if ("itemSelectedTag".equals(key)) {
                // Background and border colours switch with light mode.
                view.setBackground(ColorUtils.createRoundedDrawable(theme.isLightMode() ? 0x0D000000 : 0x0DFFFFFF, theme.isLightMode() ? 0x14000000 : 0x1AFFFFFF, 1000));
                return true;
            } else if ("itemSelectedTagText".equals(key)) {
                ((TextView) view).setTextColor(theme.getHintColor());
                return true;
            } else if ("itemSelectedTagIcon".equals(key)) {
                ImageView icon = (ImageView) view;
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(theme.isLightMode() ? 0x4D000000 : 0x66FFFFFF));
                icon.setBackground(ColorUtils.createCircleDrawable(theme.isLightMode() ? 0x0D000000 : 0x0DFFFFFF, theme.isLightMode() ? 0x26000000 : 0x33FFFFFF));
                return true;
            }
            return false;
        }
    }
}
