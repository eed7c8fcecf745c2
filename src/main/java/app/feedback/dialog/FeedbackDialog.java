package app.feedback.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.task.notes.R;

/**
 * Shown when the user comes back from the e-mail app: thanks for the feedback. The screen stays
 * open, since the chooser may have been cancelled.
 */
public class FeedbackDialog extends AppCompatDialogFragment {

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.feedback)
                .setMessage(R.string.feedback_thanks)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
