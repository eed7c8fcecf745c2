/*
 * Backup step whose apply makes no change to the LocalConfig.
 */
package notes.backup;

import net.calrorex.notes.model.backup.entity.LocalConfig;

public class NoOpConfigStepB extends BackupConfigStep {

    public void apply(LocalConfig config) {
    }
}
