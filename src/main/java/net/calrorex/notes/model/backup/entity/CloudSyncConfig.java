package net.calrorex.notes.model.backup.entity;

/**
 * The config file kept on the cloud drive: the local config stamped with the format version it
 * was written in and the revision of the upload.
 */
public class CloudSyncConfig extends LocalConfig {
    private int version;
    private long revision;

    public CloudSyncConfig() {
    }

    public CloudSyncConfig(int version, LocalConfig config) {
        super(config);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getRevision() {
        return revision;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }
}
