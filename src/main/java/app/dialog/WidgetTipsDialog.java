/*
 * A bottom-sheet dialog that pages through four tips on adding a home-screen widget; each tip is
 * an image in a ViewPager with a caption below. The arrow buttons and swipes both move the pager,
 * and onPageSelected keeps the dots, caption and arrow enabled states in step with the current
 * page. The root is a SquareFrameLayout whose ratio is set on creation and again on each
 * configuration change.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.ijoysoftlib.view.square.SquareFrameLayout;
import com.android.ijoysoftlib.view.square.shape.SquareShapes;
import com.task.notes.R;

import app.common.DialogHelper;
import app.event.Theme;
import app.event.ThemeManager;
import app.common.ColorUtils;
import utils.ColorUtils2;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.ViewUtils;

import ui.dialog.ThemedBottomFragment;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends ThemedBottomFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView messageText;
    private LinearLayout indicatorLayout;
    private List<TipItem> tips;
    private SquareFrameLayout squareLayout;

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // Arrows keyed "dialogArrow" get a tint from a two-color state list built from the theme
        // icon and secondary colors, plus a selector background based on the title color.
        if ("dialogArrow".equals(key)) {
            int color1 = theme.getSecondaryColor();
            int color2 = theme.getIconColor();
            ColorStateList colorStateList = ColorUtils2.createColorStateList(color2, color1);

            ImageView imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView, colorStateList);

            Drawable drawable = ColorUtils.createSelector(0, theme.getTitleColor());
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyTo(theme, key, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                // These bounds checks keep the pager on the first or last page even if a click
                // arrives on an arrow meant to be disabled.
                int prev = pager.getCurrentItem() - 1;
                if (prev >= 0) {
                    pager.setCurrentItem(prev);
                }
                break;
            case R.id.dialog_widget_right:
                int next = pager.getCurrentItem() + 1;
                if (next < tips.size()) {
                    pager.setCurrentItem(next);
                }
                break;
            default:
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareRatio(newConfig);
    }

    /**
     * The ratio is chosen by orientation: 0.5625 in landscape, 1.56 otherwise. The null check
     * covers configuration changes that arrive before the view exists.
     */
    private void updateSquareRatio(Configuration config) {
        if (squareLayout != null) {
            SquareShapes.SquareShape s = SquareShapes.create(SquareShapes.MODE_WIDTH,
                    ScreenUtils.isLandscape(config) ? 0.5625f : 1.56f);
            squareLayout.setSquare(s);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_widget, container, false);
        // Assumes the root of dialog_widget is a SquareFrameLayout; any other root would fail this
        // cast.
        squareLayout = (SquareFrameLayout) rootView;
        updateSquareRatio(activity.getResources().getConfiguration());
        messageText = rootView.findViewById(R.id.dialog_message);
        leftArrow = rootView.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = rootView.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = rootView.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        // The adapter keeps its own copy of the list through setTips, so later changes to the
        // dialog's tips reach the pager only through another setTips call.
        TipsPagerAdapter adapter = new TipsPagerAdapter();
        pager.setAdapter(adapter);
        tips = new ArrayList<>();
        tips.add(new TipItem(R.string.dlg_add_widget_tips_1, R.mipmap.widget_tips_01));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_2, R.mipmap.widget_tips_02));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_3, R.mipmap.widget_tips_03));
        tips.add(new TipItem(R.string.dlg_add_widget_tips_4, R.mipmap.widget_tips_04));
        adapter.setTips(tips);

        indicatorLayout = rootView.findViewById(R.id.dialog_widget_indicator);
        int size = DensityUtils.dpToPx(activity, 6);
        int margin = DensityUtils.dpToPx(activity, 10);
        // One 6dp dot per tip, each 10dp from the previous one. The tint colors come from the
        // theme once, at creation.
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            ColorStateList stateList = ColorUtils2.createColorStateList(
                    ThemeManager.getInstance().getTheme().getSubtitleColor(),
                    ThemeManager.getInstance().getTheme().getSecondaryColor());
            ImageViewCompat.setImageTintList(imageView, stateList);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = margin;
            }
            indicatorLayout.addView(imageView, params);
        }
        // Initialises the caption, dots and arrows for the first page, since no page change has
        // been reported yet.
        onPageSelected(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Closes dialogs that DialogHelper still holds for the activity before the view is torn
        // down.
        DialogHelper.dismissAll(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Marks only the dot whose index matches the page. tips.get(i) requires i to be a valid
        // tip index.
        for (int index = 0; index < indicatorLayout.getChildCount(); index++) {
            View view = indicatorLayout.getChildAt(index);
            view.setSelected(index == i);
        }
        TipItem item = tips.get(i);
        messageText.setText(item.textRes);
        // With four tips, page 0 disables the left arrow and page 3 disables the right arrow.
        leftArrow.setEnabled(i > 0);
        rightArrow.setEnabled(i < tips.size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private class TipsPagerAdapter extends PagerAdapter {
        private final List<TipItem> tips;

        public TipsPagerAdapter() {
            tips = new ArrayList<>();
        }

        public void setTips(List<TipItem> t) {
            tips.clear();
            tips.addAll(t);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        /**
         * Each page is inflated fresh and added to the container. The view itself is the key
         * object, which is why isViewFromObject compares identity and destroyItem removes that
         * same view.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TipItem tipItem = tips.get(position);
            View view = WidgetTipsDialog.this.getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(tipItem.imageRes);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pairs a caption string resource with the image resource shown on the same page.
     */
    private class TipItem {
        private int textRes;
        private int imageRes;

        public TipItem(int text, int image) {
            textRes = text;
            imageRes = image;
        }
    }
}
