/*
 * Unchecked exception with no message or cause, needing no throws clause.
 */
package app.backup2;

public class BackupRuntimeError extends RuntimeException {
}
