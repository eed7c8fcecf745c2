/*
 * Shows or hides the hot-app row according to ThemeConfig.enabled, both when it is built and again
 * whenever a LabelChangedEvent arrives. A tap on the row opens the AppWallManager gift activity
 * for the hosting activity.
 */
package app.prefs;

import android.view.View;

import com.task.notes.R;

import app.message.LabelChangedEvent;
import app.theme2.ThemeConfig;
import app.wall2.AppWallManager;

import net.calrorex.notes.activity.base.BaseActivity;

public class HotAppPreference extends PreferenceItem implements View.OnClickListener {
   private final View appView;

   public HotAppPreference(BaseActivity activity, View moreLayoutView) {
      super(activity, moreLayoutView);

      this.appView = moreLayoutView.findViewById(R.id.pref_hot_app);
      this.appView.setOnClickListener(this);
      this.appView.setVisibility(ThemeConfig.enabled ? View.VISIBLE : View.GONE);
   }

   @Override
   public void onEvent(Object event) {
      // Any other event type leaves the row's visibility as it was.
      if (event instanceof LabelChangedEvent) {
         this.appView.setVisibility(ThemeConfig.enabled ? View.VISIBLE : View.GONE);
      }

   }

   @Override
   public void onClick(View view) {
      AppWallManager.getInstance().openGiftActivity(this.activity);
   }
}
