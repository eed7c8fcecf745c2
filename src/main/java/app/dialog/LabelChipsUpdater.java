/*
 * Main-thread step of label loading: adds the preset chips for the loaded titles, then focuses the
 * dialog's title input.
 */
package app.dialog;

import java.util.Set;

class LabelChipsUpdater implements Runnable {

    final LabelLoader loader;
    final Set<String> titles;

    LabelChipsUpdater(LabelLoader loader, Set<String> titles) {
        this.loader = loader;
        this.titles = titles;
    }

    @Override
    public void run() {
        loader.dialog.addPresetLabels(loader.inflater, loader.layout, titles);
        loader.dialog.inputEditText.requestFocus();
    }
}
