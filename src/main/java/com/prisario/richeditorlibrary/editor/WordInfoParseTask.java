/*
 * Runs on the IO executor: it fills the editor's shared WordInfo from its text rows, then posts
 * onWordInfoChanged to the main thread if a listener is set.
 */
package com.prisario.richeditorlibrary.editor;

import com.prisario.richeditorlibrary.editor.entity.WordInfo;

import app.executor.MainThreadHandler;

class WordInfoParseTask implements Runnable {
    final PostParseRunnable runnable;

    WordInfoParseTask(PostParseRunnable runnable) {
        this.runnable = runnable;
    }

    private void onPostParse(WordInfo wordInfo) {
        WordInfoParser.parseInto(wordInfo, runnable.editor.getTextEntities());
        // The listener is checked on the main thread when the post runs, not when parsing ends.
        MainThreadHandler.getInstance().post(() -> {
            if (runnable.editor.stateListener != null) {
                runnable.editor.stateListener.onWordInfoChanged(wordInfo);
            }
        });
    }

    @Override
    public void run() {
        onPostParse(runnable.editor.wordInfo);
    }
}
