/*
 * Runs on the UI thread after a successful text export and shows the dialog with the exported
 * file's name and folder.
 */
package com.prisario.richeditorlibrary.editor;

import com.task.notes.R;

class ExportSuccessNotifier implements Runnable {
  final ExportTextTask exportTask;

  ExportSuccessNotifier(ExportTextTask exportTask) {
    this.exportTask = exportTask;
  }

  @Override
  public void run() {

    NoteExporter.showExportedLocation(exportTask.activity, R.string.export_text, exportTask.path);
  }
}
