/*
 * Checked exception that carries only a message string to its caller.
 */
package app.backup2;

public class BackupException extends Exception {

    public BackupException(String message) {
        super(message);
    }
}
