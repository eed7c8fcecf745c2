/*
 * Lets the user pick the app theme mode from a list dialog and shows the chosen mode as the row
 * subtitle. The dialog position is passed straight to ThemeManager.setThemeMode, so the list order
 * defines the mode values: 0 day, 1 night, 2 follow system. The same mode number drives
 * updateThemeLabel when the row is built and after each pick.
 */
package app.prefs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.task.notes.R;

import app.common.DialogHelper;
import app.popup.DialogBuilder;
import dialog.DialogUtils;
import app.theme.ThemeManager;
import app.util.SdkVersions;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class ThemeModePreference extends PreferenceItem implements View.OnClickListener {
   private final TextView subtitleView;

   public ThemeModePreference(BaseActivity activity, View moreLayoutView) {
      super(activity, moreLayoutView);

      View view = moreLayoutView.findViewById(R.id.pref_theme_mode);
      view.setOnClickListener(this);
      this.subtitleView = (TextView) view.findViewById(R.id.subtitle);
      this.updateThemeLabel(ThemeManager.getInstance().getThemeMode());
   }

   public void updateThemeLabel(int mode) {
      if (mode == 0) {
         this.subtitleView.setText(R.string.theme_day);
      } else if (mode == 1) {
         this.subtitleView.setText(R.string.theme_night);
      } else {
         this.subtitleView.setText(R.string.theme_follow_system);
      }

   }

   public void showThemeDialog(Activity activity) {//夜间模式
      List<String> modes = new ArrayList<>();
      modes.add(activity.getString(R.string.theme_day));
      modes.add(activity.getString(R.string.theme_night));
      // The third entry is added only when SdkVersions.hasSystemNightMode() is true, so position 2
      // can be chosen only then.
      if (SdkVersions.hasSystemNightMode()) {
         modes.add(activity.getString(R.string.theme_follow_system));
      }

      DialogBuilder.DialogOptions options = DialogHelper.createDialogBuilder(activity, activity.getString(R.string.theme_mode), modes);
      // The saved mode number doubles as the preselected index, so mode 1 highlights the night
      // entry.
      options.selectedIndex = ThemeManager.getInstance().getThemeMode();
      options.itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DialogUtils.dismiss(activity, options);
            ThemeManager.getInstance().setThemeMode(position);
            ThemeModePreference.this.updateThemeLabel(position);
         }
      };
      DialogBuilder.show(activity, options);
   }

   @Override
   public void onClick(View view) {//夜间模式
      this.showThemeDialog(this.activity);
   }
}
