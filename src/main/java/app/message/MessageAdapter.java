/*
 * Shows a popup menu: a ListView of MessageSpec rows inside a PopupWindow, placed against an
 * anchor view. initContent asks buildItems for the rows and stores them in items, which every
 * adapter method reads. It then makes the content, either an inflated layout whose first nested
 * ListView gets this adapter or a bare ListView, and sizes the popup to the widest row. show
 * records the anchor, computes the position from menuWidth and opens the popup; a click on a row
 * reaches onMenuItemClick through the two onItemClick methods.
 */
package app.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.base.activity.BActivity;

import java.util.ArrayList;
import java.util.List;

import app.event.Theme;
import app.event.ThemeManager;

/**
 * Popup menu: a list of MessageSpec rows shown in a PopupWindow next to an anchor view. A
 * subclass sets its own fields, then calls initMenu (or initContent) from its constructor;
 * show builds the menu itself if that was not done.
 */
public abstract class MessageAdapter<T extends BActivity> extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * The activity is kept with its own type T for subclasses, and the same object serves as the
     * plain Context for inflating, measuring and building rows.
     */
    protected final T activity;
    protected final Context context;
    protected final boolean isInvertedLuminance;
    /**
     * Starts empty, so getCount returns 0 until initContent fills the list.
     */
    protected List<MessageSpec> items = new ArrayList<>();
    protected PopupWindow popupWindow;
    protected View rootView;
    protected ListView listView;
    protected View anchor;
    /**
     * Set by initContent and read by computeLocation, so the width must exist before a position is
     * computed.
     */
    protected int menuWidth;

    public MessageAdapter(T activity, boolean isInvertedLuminance) {
        this.activity = activity;
        this.context = activity;
        this.isInvertedLuminance = isInvertedLuminance;
    }

    // ========== Items and clicks (subclasses override one name of each) ==========

    protected List<MessageSpec> buildItems() {
        // The default chain is buildItems, then createMenuItems, then createItems; overriding any
        // one of them supplies the rows, and the default list is empty.
        items = createMenuItems();
        return items;
    }

    protected List<MessageSpec> createMenuItems() {
        return createItems();
    }

    protected List<MessageSpec> createItems() {
        return new ArrayList<>();
    }

    protected void onItemClick(MessageSpec item) {
        // Does nothing unless a subclass overrides onMenuItemClick or this method.
        onMenuItemClick(item);
    }

    protected void onMenuItemClick(MessageSpec item) {
    }

    // ========== Layout ==========

    /**
     * A layout holding a ListView and fixed views; 0 shows a plain list.
     */
    protected int getLayoutResId() {
        return 0;
    }

    protected Drawable getListBackground() {
        return ThemeManager.getInstance().getTheme().getPopupBackground();
    }

    /**
     * Row height.
     */
    protected int getIconSize(Context context) {
        return dp(context, 48);
    }

    protected int computeCount(List<MessageSpec> items) {
        return items.size();
    }

    protected int computeWidth(List<MessageSpec> items) {
        return measureWidth(items);
    }

    protected int measureWidth(List<MessageSpec> items) {
        return getMenuWidth(items);
    }

    /**
     * The widest row: padding, icon and text.
     */
    protected int getMenuWidth(List<MessageSpec> items) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        float textWidth = 0;
        for (MessageSpec item : items) {
            textWidth = Math.max(textWidth, paint.measureText(item.resolveText(context)));
        }
        // The extra 72 dp covers the row's 16 dp start padding, the 24 dp icon, its 16 dp end
        // margin and the 16 dp end padding. With the widest text at 100 px and a density of 2, the
        // width is 100 + 144 = 244 px.
        return (int) textWidth + dp(context, 24 + 16 * 3);
    }

    /**
     * Screen position of the popup's top left corner: right-aligned with the anchor, at its top.
     */
    protected int[] computeLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at x = 900 that is 100 px wide, with a 300 px menu, gives x = 700.
        // Near the left edge the result is clamped to 0 so the popup stays on screen.
        location[0] = Math.max(0, location[0] + anchor.getWidth() - menuWidth);
        return location;
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    protected void bindIcon(ImageView iconView, MessageSpec item, Theme theme) {
        if (item.hasPriority()) {
            iconView.setVisibility(View.VISIBLE);
            // The priority value is used as a drawable resource id; rows without a priority hide
            // the icon and free its space.
            iconView.setImageResource(item.getPriority());
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    protected void bindText(TextView titleView, MessageSpec item, Theme theme) {
        titleView.setText(item.resolveText(context));
        // The title color is the theme's status bar color.
        titleView.setTextColor(theme.getStatusBarColor());
    }

    protected void initMenu() {
        initContent();
    }

    /**
     * Builds the items, the content view and the popup window.
     */
    protected void initContent() {
        // Subclasses that override buildItems return their list without storing it.
        items = buildItems();
        computeCount(items);
        int layoutResId = getLayoutResId();
        // When the inflated layout holds no ListView, listView stays null: no adapter is set and
        // the layout is shown without rows.
        if (layoutResId != 0) {
            rootView = LayoutInflater.from(context).inflate(layoutResId, null);
            listView = findListView(rootView);
        } else {
            listView = new ListView(context);
            listView.setDivider(null);
            rootView = listView;
        }
        if (listView != null) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
        }
        Drawable background = getListBackground();
        if (background != null) {
            // The theme background goes on the content, because the popup's own background is made
            // transparent below.
            rootView.setBackground(background);
        }
        menuWidth = computeWidth(items);
        // Passing true makes the popup focusable, so it takes key events while it is open.
        popupWindow = new PopupWindow(rootView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Searches depth first in child order and returns the first ListView it finds.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void show(View anchor) {
        this.anchor = anchor;
        // The items and the width are built once, on the first show; later shows reuse them.
        if (popupWindow == null) {
            initContent();
        }
        int[] location = computeLocation(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        // Does nothing when the popup was never built or is already closed.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    // ========== Adapter ==========

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessageSpec getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every recycled row comes from this method, so the icon is always child 0 and the title
        // child 1, which is the order bindIcon and bindText depend on.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // getIconSize sets the row height, 48 dp by default.
            row.setMinimumHeight(getIconSize(context));
            int padding = dp(context, 16);
            row.setPadding(padding, 0, padding, 0);
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
            iconParams.setMarginEnd(padding);
            row.addView(icon, iconParams);
            TextView title = new TextView(context);
            title.setSingleLine(true);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The theme is read on every bind, so rows bound after a theme change take the new colors.
        Theme theme = ThemeManager.getInstance().getTheme();
        MessageSpec item = getItem(position);
        bindIcon((ImageView) row.getChildAt(0), item, theme);
        bindText((TextView) row.getChildAt(1), item, theme);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the list click, as its MessageSpec, to the overridable overload.
        onItemClick(getItem(position));
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 24 dp at a density of 2.625 is 63.0, plus 0.5, which
        // truncates to 63 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
