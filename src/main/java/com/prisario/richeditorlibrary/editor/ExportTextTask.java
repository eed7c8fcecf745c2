/*
 * Runs on the IO executor from NoteExporter.exportAsText. It writes the note to a text file and
 * posts ExportSuccessNotifier to the UI thread on success.
 */
package com.prisario.richeditorlibrary.editor;

import android.app.Activity;

import com.task.notes.R;

import utils.ToastUtils;

import net.calrorex.notes.entity.Note;

class ExportTextTask implements Runnable {
  final Note note;
  final RichTextEditor editor;
  final Activity activity;
  final String path;

  ExportTextTask(Note note, RichTextEditor editor, Activity activity, String path) {
    this.note = note;
    this.editor = editor;
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void run() {
    // Overwrites the note's data with the current editor text, so the exported file reflects
    // unsaved edits.
    note.setData(editor.getContentText());
    if (NoteExporter.saveTextFile(activity, path, note)) {
      activity.runOnUiThread(new ExportSuccessNotifier(this));
    } else {
      // The failure toast is shown directly from this thread; only the success path goes through
      // runOnUiThread.
      ToastUtils.show(activity, R.string.failed_sdcard_export);
    }
  }
}
