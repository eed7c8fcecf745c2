/*
 * Modal progress dialog for backup and restore. createContentView builds a title, a 0–100 bar with
 * a percent label, and cancel and OK buttons whose visibility comes from the constructor flags.
 * Pressing cancel switches the title to the canceling text, hides the button and calls the
 * CancelCallback. OK only dismisses the dialog. dismissThen closes the dialog after a delay and
 * then runs a follow-up action, or runs it at once if nothing is showing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.task.notes.R;

import app.executor.MainThreadHandler;

import ui.dialog.ThemedDialog;

import net.calrorex.notes.activity.base.BaseActivity;

public class BackupProgressDialog extends ThemedDialog implements View.OnClickListener {
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView progressText;

	public interface CancelCallback {
		void onCancel();
	}
	
	/**
	 * May be null; a cancel press then only updates the title and hides the button.
	 */
	private CancelCallback callback;
	private boolean isBackup;
	private boolean isCanceling;
	/**
	 * Starting percentage, applied once when the content view is built; setProgress does not
	 * update it.
	 */
	private int progress;

	public BackupProgressDialog(BaseActivity context, CancelCallback callback,
								boolean isBackup, boolean isCanceling, int progress) {
		super(context);
		this.callback = callback;
		this.isBackup = isBackup;
		this.isCanceling = isCanceling;
		this.progress = progress;
	}

	@Override
	public void dismiss() {
		// Makes dismiss a no-op when the dialog is not showing, so the OK button and dismissThen
		// can both call it without checking first.
		if (isShowing())
			super.dismiss();
	}
	
	@Override
	protected boolean isCanceledOnTouchOutside() {
		return false;
	}
	
	@Override
	@SuppressLint("NonConstantResourceId")
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.dialog_button_cancel: {
				// The title change is posted to the view's queue rather than set directly.
				titleView.post(() -> titleView.setText(R.string.canceling));
				// Hiding the button keeps a second cancel request from being sent while the first
				// is handled.
				view.setVisibility(View.GONE);
				if (callback != null) {
					callback.onCancel();
				}
				break;
			}

			case R.id.dialog_button_ok:
				dismiss();
				break;
		}
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_backup_progress, null);
		titleView = (TextView) view.findViewById(R.id.title);
		// Canceling takes priority over the backup flag. For example, isCanceling=false with
		// isBackup=false gives the restoring text.
		titleView.setText(isCanceling ? R.string.canceling : isBackup? R.string.backuping: R.string.restoreing);
		progressBar = (ProgressBar) view.findViewById(R.id.backup_progress_bar);
		progressText = (TextView) view.findViewById(R.id.tv_backup_progress);
		// A maximum of 100 lets setProgress take a percentage directly: setProgress(42) fills the
		// bar to 42 and shows "42%".
		progressBar.setMax(100);
		setProgress(progress);
		View cancelButton = (TextView) view.findViewById(R.id.dialog_button_cancel);
		View okButton = (TextView) view.findViewById(R.id.dialog_button_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// The cancel button is already hidden when the dialog opens in the canceling state. OK
		// only appears for a backup, so a restore offers no button that just closes the dialog.
		cancelButton.setVisibility(isCanceling? View.GONE: View.VISIBLE);
		okButton.setVisibility(isBackup? View.VISIBLE: View.GONE);
		return view;
	}

	public void dismissThen(final Runnable action) {
		// When showing, the dismiss and the action both run after 400 ms on the main-thread
		// handler. Otherwise the action runs at once on the caller's thread.
		if (isShowing()) {
			// Close after a short delay, then run the action
			MainThreadHandler.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
					if (action != null) {
						action.run();
					}
				}
			}, 400L);
		} else {
			if (action != null) {
				action.run();
			}
		}
	}

	public void setProgress(int progress) {
		// Before createContentView has run, both views are null and the value is dropped, not
		// stored.
		if (progressText != null) {
			progressText.setText(progress + "%");
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}
}
