/*
 * Keeps an English-only switch tied to AppSettings.isUseEnglish and reapplies the locale each time
 * the row is tapped.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.task.notes.R;

import app.locale.LocaleHelper;
import app.prefs.store.AppSettings;

import net.calrorex.notes.activity.base.BaseActivity;

public class UseEnglishPreference extends PreferenceItem implements View.OnClickListener {
   private final SwitchCompat switchView;

   public UseEnglishPreference(BaseActivity activity, View moreLayoutView) {
      super(activity, moreLayoutView);

      View view = moreLayoutView.findViewById(R.id.pref_use_english);
      view.setOnClickListener(this);
      this.switchView = (SwitchCompat) view.findViewById(R.id.pref_use_english_switch);
      this.switchView.setChecked(AppSettings.getInstance().isUseEnglish());
   }

   @Override
   public void onClick(View view) {
      this.switchView.setChecked(!this.switchView.isChecked());
      // The value is taken from the switch after the flip, so a tap from off stores true, and it
      // is saved before LocaleHelper.applyLocale runs on the activity.
      AppSettings.getInstance().setUseEnglish(this.switchView.isChecked());
      LocaleHelper.applyLocale(this.activity);
   }
}
