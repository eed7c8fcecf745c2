/*
 * Posted to the main thread by parseWordInfo; when it runs, it hands a WordInfoParseTask for the
 * same editor to the IO executor.
 */
package com.prisario.richeditorlibrary.editor;

import app.executor.ThreadPools;

class PostParseRunnable implements Runnable {
    final RichTextEditor editor;

    PostParseRunnable(RichTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        ThreadPools.getIoExecutor().execute(new WordInfoParseTask(this));
    }
}
