package notes.backup;

/**
 * One step of the backup config upgrade chain. A config read from an older format passes through
 * each step newer than its version, in ascending order.
 */
public abstract class BackupConfigStep {
}
