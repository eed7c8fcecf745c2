/*
 * When run, moves the save for a drag reorder onto the I/O executor by wrapping itself in a
 * SortApplyTask, which reads this task's adapter and list.
 */
package app.notes.list;

import app.executor.ThreadPools;

import java.util.ArrayList;

class SortSaveTask implements Runnable {

    final LabelNoteFragment.NoteAdapter adapter;
    final ArrayList list;

    SortSaveTask(LabelNoteFragment.NoteAdapter adapter, ArrayList list) {
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public void run() {
        ThreadPools.getIoExecutor().execute(new SortApplyTask(this));
    }

}
