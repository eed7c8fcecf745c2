package migration;

import app.database.FontNameMigration;

import net.calrorex.notes.model.backup.entity.CloudSyncConfig;

/**
 * Brings a cloud config older than 2100001 up to that version: the same span conversion that
 * version 2100001 backups and the font name database step apply to old notes.
 */
public class ConfigMigrationV2100001 {

    public void migrate(CloudSyncConfig config) {
        FontNameMigration.convertSpans(config.getNoteList());
    }
}
