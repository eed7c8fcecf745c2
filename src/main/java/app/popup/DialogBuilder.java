package app.popup;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import app.dialog.DialogHelper;

/**
 * List dialogs: a title, one row per item with the selected row marked, and an optional cancel
 * button, all from DialogOptions.
 */
public class DialogBuilder {

    public static void show(Activity activity, DialogOptions options) {
        if (activity.isFinishing()) {
            return;
        }
        new ListDialog(activity, options).show();
    }

    public static class DialogOptions extends DialogHelper.DialogBase {
        public List<String> items;
        /**
         * The marked row; -1 marks none.
         */
        public int selectedIndex = -1;
        /**
         * Gets the list view, the row, its position and id. Without it a click only closes the
         * dialog.
         */
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * Icon at the end of every row, selected on the marked one.
         */
        public int checkIconRes;
        public int itemIconColor;
        /**
         * Text color of the marked row; the accent color when 0.
         */
        public int selectedColor;

        public static DialogOptions create(Context context, List<String> items) {
            DialogOptions options = new DialogOptions();
            options.init(context, true);
            options.items = items;
            return options;
        }
    }

    private static class ListDialog extends DialogHelper {

        ListDialog(Activity activity, DialogOptions options) {
            super(activity, options);
        }

        @Override
        protected View createContentView(Context context, Config config) {
            final DialogOptions options = (DialogOptions) config;
            LinearLayout frame = createFrame(context, options);
            ListView listView = new ListView(context);
            listView.setDivider(null);
            listView.setAdapter(new ItemAdapter(options));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                if (options.itemClickListener != null) {
                    options.itemClickListener.onItemClick(parent, view, position, id);
                } else {
                    dismiss();
                }
            });
            frame.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            addButtons(frame, options, null, null);
            return frame;
        }
    }

    private static class ItemAdapter extends BaseAdapter {
        private final DialogOptions options;
        private final List<String> items;

        ItemAdapter(DialogOptions options) {
            this.options = options;
            this.items = options.items != null ? options.items : Collections.emptyList();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                float density = context.getResources().getDisplayMetrics().density;
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinimumHeight((int) (48 * density));
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                if (options.checkIconRes != 0) {
                    ImageView iconView = new ImageView(context);
                    iconView.setImageResource(options.checkIconRes);
                    int accent = options.accentColor;
                    int normal = options.itemIconColor != 0 ? options.itemIconColor : options.defaultMessageColor();
                    iconView.setImageTintList(new ColorStateList(
                            new int[][]{{android.R.attr.state_activated}, {}}, new int[]{accent, normal}));
                    int size = (int) (24 * density);
                    row.addView(iconView, new LinearLayout.LayoutParams(size, size));
                }
            }
            boolean selected = position == options.selectedIndex;
            TextView textView = (TextView) row.getChildAt(0);
            textView.setText(items.get(position));
            int selectedColor = options.selectedColor != 0 ? options.selectedColor : options.accentColor;
            textView.setTextColor(selected ? selectedColor : options.defaultTextColor());
            textView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Activated, not selected: ListView resets the selected state of its rows. It also
            // picks the check icon's tint.
            row.setActivated(selected);
            return row;
        }
    }
}
