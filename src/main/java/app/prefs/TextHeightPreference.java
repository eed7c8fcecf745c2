/*
 * Shows the current text spacing scale, as the text from FontSpacingDialog.currentScaleText(), in
 * the row subtitle, and opens a FontSpacingDialog when the row is tapped.
 */
package app.prefs;

import android.view.View;
import android.widget.TextView;

import com.task.notes.R;

import app.dialog.FontSpacingDialog;

import net.calrorex.notes.activity.base.BaseActivity;

public class TextHeightPreference extends PreferenceItem implements View.OnClickListener {
   private final TextView subtitleView;

   public TextHeightPreference(BaseActivity activity, View moreLayoutView) {
      super(activity, moreLayoutView);


      View view = moreLayoutView.findViewById(R.id.pref_text_height);
      view.setOnClickListener(this);
      this.subtitleView = (TextView) view.findViewById(R.id.subtitle);

      this.subtitleView.setText(FontSpacingDialog.currentScaleText());
   }


   /**
    * Nothing in this class re-reads the scale after the constructor, so a change made in the
    * dialog appears in the subtitle only when this method is called.
    */
   public void refreshSubtitle() {
      this.subtitleView.setText(FontSpacingDialog.currentScaleText());
   }

   @Override
   public void onClick(View view) {//字体间距
      new FontSpacingDialog().show(this.activity.getSupportFragmentManager(), null);
   }
}
