/*
 * Singleton preference store, file "settings_store", holding the lock type, the pattern and number
 * passwords, the secrecy question and answer, and the backup password, hint, type and key. Each
 * accessor reads or writes one key through PreferenceStore's getInt, getString, putInt and
 * putString. String getters pass null as the default, so they return null for an unset key. The
 * backup values are only written here.
 */
package app.prefs.store;

import app.prefs.PreferenceStore;

/**
 * The lock and backup secrets, kept apart from AppSettings.
 */
public class SettingsStore extends PreferenceStore {
    /**
     * volatile lets the double-checked lock below hand other threads a fully built instance.
     */
    private static volatile SettingsStore instance;

    private SettingsStore() {
        super("settings_store");
    }

    public static SettingsStore getInstance() {
        // The outer check skips the lock once the instance exists.
        if (instance == null) {
            synchronized (SettingsStore.class) {
                // The inner check stops two threads that both passed the outer check from each
                // building a store.
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * 0 is the pattern lock, any other value the number lock.
     */
    public int getLockType() {
        // An unset key gives 0, so the pattern lock is the default.
        return getInt("lock_type", 0);
    }

    public void setLockType(int type) {
        putInt("lock_type", type);
    }

    public String getPatternPassword() {
        return getString("pattern_password", null);
    }

    public void setPatternPassword(String password) {
        putString("pattern_password", password);
    }

    public String getNumberPassword() {
        return getString("number_password", null);
    }

    public void setNumberPassword(String password) {
        putString("number_password", password);
    }

    public String getSecrecyQuestion() {
        return getString("secrecy_question", null);
    }

    public void setSecrecyQuestion(String question) {
        putString("secrecy_question", question);
    }

    public String getSecrecyAnswer() {
        return getString("secrecy_answer", null);
    }

    public void setSecrecyAnswer(String answer) {
        putString("secrecy_answer", answer);
    }

    public void setBackupPassword(String password) {
        putString("backup_password", password);
    }

    public void setBackupHint(String hint) {
        putString("backup_hint", hint);
    }

    public void setBackupType(int type) {
        putInt("backup_type", type);
    }

    public void setBackupKey(String key) {
        putString("backup_key", key);
    }
}
