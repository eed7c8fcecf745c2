/*
 * Holds one local media file to sync: its type code, its file name and its local path.
 */
package app.cloudsync;

public class SyncEntry {
    public int type;
    public String name;
    public String path;

    public SyncEntry(int type, String name, String path) {
        this.type = type;
        this.name = name;
        this.path = path;
    }
}
