/*
 * Keeps a notification switch in step with both the notification permission and the stored
 * AppSettings flag. A tap either requests the permission or flips the switch. Each change of state
 * goes through updateNotification, which tells NoteService to update or exit its notification and
 * saves the flag. refresh and handleResult re-read the permission, so a grant or revocation made
 * outside the row shows up in the switch and the stored flag.
 */
package app.prefs;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.prisario.richeditorlibrary.service.NoteService;
import com.task.notes.R;

import app.callback.PermissionCallback;
import app.events.SettingsResetEvent;
import app.permission.NotificationPermission;
import app.prefs.store.AppSettings;

import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

public class NotificationPreference extends PreferenceItem implements View.OnClickListener {
   private final SwitchCompat switchView;

   public NotificationPreference(BaseActivity activity, View moreLayoutView) {
      super(activity, moreLayoutView);

      View view = moreLayoutView.findViewById(R.id.pref_notification);
      view.setOnClickListener(this);
      this.switchView = (SwitchCompat) view.findViewById(R.id.pref_notification_switch);
      // Without the permission the stored flag is not shown, so the switch keeps its layout state
      // until refresh or handleResult sets it.
      if (NotificationPermission.isGranted(activity)) {
         this.switchView.setChecked(AppSettings.getInstance().isNotificationEnabled());
      }

   }

   /**
    * Passing false for updateDb would change only the service's notification and keep the saved
    * flag, but every call shown passes true.
    */
   private void updateNotification(boolean show, boolean updateDb) {
      if (show) {
         NoteService.launchAction(this.activity, "action_update_notification");
      } else {
         NoteService.launchAction(this.activity, "action_exit");
      }

      if (updateDb) {
         AppSettings.getInstance().setNotificationEnabled(show);
      }
   }

   @Override
   public void onEvent(Object event) {
      super.onEvent(event);
      if (event instanceof SettingsResetEvent) {
         this.switchView.setChecked(false);
      }
   }

   @Override
   public void refresh() {
      super.refresh();
      // A revoked permission forces the switch off and also saves the flag as off, so the stored
      // setting cannot read as on while notifications cannot be shown.
      if (!NotificationPermission.isGranted(this.activity)) {
         this.switchView.setChecked(false);
         this.updateNotification(false, true);
      }

      NotificationPermission.checkAfterSettings(this.activity, 15, new PermissionCallback() {
         @Override
         public void onResult(boolean granted) {
            NotificationPreference.this.switchView.setChecked(granted);
            NotificationPreference.this.updateNotification(granted, true);
         }
      });
   }

   public boolean handleResult(int requestCode, List<String> permissions) {
      // Code 22303 is claimed by returning true even when the permission is still denied, and in
      // that case the switch is left as it was.
      if (requestCode == 22303) {
         if (NotificationPermission.isGranted(this.activity)) {
            this.switchView.setChecked(true);
            this.updateNotification(true, true);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onClick(View view) {
      if (!NotificationPermission.isGranted(this.activity)) {
         NotificationPermission.requestPermission(this.activity);
      } else {
         this.switchView.setChecked(!this.switchView.isChecked());
         this.updateNotification(this.switchView.isChecked(), true);
      }

   }
}
