/*
 * Lists notes under the privacy label, sorted by the pref_privacy_sort_index setting, with a tip
 * bar that leads the user to set a security question. The tip shows when no question exists and
 * the tip setting is on. It is hidden while in selection mode, turned off for good by its close
 * button, and hidden after QuestionActivity returns with a question set. Theme results recolor the
 * tip text, and the adapter runs in folder mode.
 */
package app.notes.list;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.dao.NoteDao;
import app.event.Theme;
import app.fingerprint.FingerprintHelper;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import app.prefs.store.NoteUtils;
import app.prefs.store.WallpaperPrefs;

import java.util.List;

import net.calrorex.notes.activity.QuestionActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

/**
 * 密码笔记
 */
public class PrivacyNoteFragment extends NoteCommonFragment {

    /**
     * Tip bar. Shown only while no security question is set and the privacy tip is enabled.
     */
    private View toastLayout;

    public static PrivacyNoteFragment newInstance() {
        return new PrivacyNoteFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy;
    }

    @Override
    protected Object processInBackground(Object args) {
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.PRIVACY_NOTE);
        int sortIndex = AppSettings.getInstance().getInt("pref_privacy_sort_index");
        return NoteSorter.sortNotes(sortIndex, notes);
    }

    @Override
    protected NoteListAdapter createAdapter(BaseActivity activity, RecyclerView recyclerView) {
        return new PrivacyAdapter(activity, recyclerView);
    }

    @Override
    protected void onSelectionModeChanged(boolean selectionMode) {
        super.onSelectionModeChanged(selectionMode);
        if (selectionMode) {
            // Selection mode always hides a tip that is showing.
            if (toastLayout.getVisibility() == View.VISIBLE) {
                toastLayout.setVisibility(View.GONE);
            }
        } else {
            // Leaving selection mode re-checks both conditions, so a tip the user closed, or one
            // no longer needed because a question is set, stays hidden.
            if (!WallpaperPrefs.hasSecurityQuestion() && AppSettings.getInstance().isPrivacyTipEnabled()) {
                toastLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResult(Theme theme) {
        // Runs after the base theme handling and needs toastLayout, so initSubViews must have run
        // first.
        super.onResult(theme);
        showToastTip(theme);
    }

    @Override
    public boolean applyTo(Theme theme, Object key, View view) {
        // Only the toastBackground key is handled here, by giving the view the theme's selector
        // drawable. Returning false for every other key leaves those keys to other handling.
        if ("toastBackground".equals(key)) {
            view.setBackground(theme.getSelectorDrawable());
            return true;
        }
        return false;
    }

    @Override
    protected void initSubViews(View view) {
        super.initSubViews(view);
        titleView.setText(R.string.privacy);
        emptyHelper.setMessage(getString(R.string.note_list_empty_tips_privacy));

        toastLayout = view.findViewById(R.id.toast_layout);
        toastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 60001 brings the result back to the matching case in
                // onActivityResult.
                QuestionActivity.launch(activity, 1, 60001);
            }
        });
        toastLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the setting off keeps later checks from showing the tip again.
                AppSettings.getInstance().setPrivacyTipEnabled(false);
                toastLayout.setVisibility(View.GONE);
            }
        });
        // The first visibility uses the same two conditions as leaving selection mode.
        if (!WallpaperPrefs.hasSecurityQuestion() && AppSettings.getInstance().isPrivacyTipEnabled()) {
            toastLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateSelectionTitle() {
        super.updateSelectionTitle();
        if (selectionMode) {
            // The action helper is told whether every selected note is archived, so its archive
            // state follows the selection.
            boolean archived = NoteUtils.allArchived(selectedNotes);
            actionHelper.setArchived(archived);
        }
    }

    private void showToastTip(Theme theme) {
        int color = theme.getHintColor();
        // Alpha 127 out of 255 draws the second hint at about half the opacity of the first.
        int alphaColor = ColorUtils.setAlphaComponent(color, 127);
        TextView toastMessage = toastLayout.findViewById(R.id.toast_message);
        String hint1 = getString(R.string.toast_tip);
        String hint2 = getString(R.string.toast_tip_2);
        // Example: a 10-character first hint and a 5-character second give a 17-character message.
        // The full-color span covers 0 to 10, and the faded span covers 10 to 17, including the
        // newline and the space.
        String message = hint1 + "\n " + hint2;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), 0, hint1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(alphaColor), hint1.length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toastMessage.setText(spannableStringBuilder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 60001:
                // The tip is hidden only on RESULT_OK with a security question now set.
                if (resultCode == Activity.RESULT_OK && WallpaperPrefs.hasSecurityQuestion()) {
                    toastLayout.setVisibility(View.GONE);
                }
                break;
            case 60002:
                // The fingerprint lock is enabled only if fingerprints are enrolled when the
                // result arrives.
                if (FingerprintHelper.hasEnrolledFingerprints(activity)) {
                    FingerprintHelper.setFingerprintLockEnabled(true);
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public class PrivacyAdapter extends NoteListAdapter {
        public PrivacyAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public boolean isFolderMode() {
            return true;
        }
    }
}
