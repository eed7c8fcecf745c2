/*
 * Posted to the main thread to pass a finished recording's text and its duration in seconds to the
 * note editor's insertLink.
 */
package app.dialog;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

class InsertRecordRunnable implements Runnable {
        final String text;
        final int durationSeconds;
        final BaseActivity activity;
        final RecordDialog dialog;

        InsertRecordRunnable(RecordDialog dialog, BaseActivity activity, String text, int durationSeconds) {
            this.dialog = dialog;
            this.activity = activity;
            this.text = text;
            this.durationSeconds = durationSeconds;
        }

        /**
         * The cast holds because RecordDialog.onFinished creates this only after checking the
         * activity is a NoteEditActivity.
         */
        @Override
        public void run() {
            ((NoteEditActivity) activity).insertLink(text, durationSeconds);
        }
    }
