/*
 * Mutable record for one backup entry, filled through setters: a local backup sets file, path,
 * size and modification time, while a Drive backup sets driveFile, name, size and creation time,
 * so file or driveFile stays null depending on where the entry came from.
 */
package app.backup2;

import java.io.File;

public class BackupFile {

    private File file;
    private String path;
    private long size;
    /**
     * Milliseconds since the epoch; stays 0 when a Drive file has no creation time.
     */
    private long time;
    private String name;
    private com.google.api.services.drive.model.File driveFile;

    public long getTime() {
        return time;
    }

    public com.google.api.services.drive.model.File getDriveFile() {
        return driveFile;
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDriveFile(com.google.api.services.drive.model.File driveFile) {
        this.driveFile = driveFile;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }
}
