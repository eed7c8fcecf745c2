package app.sync;

/**
 * Типы изменений данных
 */

public enum ChangeType {
    /**
     * Данные не менялись
     */
    UNCHANGED(0),

    /**
     * Данные были обновлены
     */
    MODIFIED(1),

    /**
     * Данные были созданы
     */
    ADDED(2),

    /**
     * Данные были удалены
     */
    DELETED(3);

    /**
     * Explicit code returned by getCode, kept apart from the ordinal so reordering constants
     * doesn't change it.
     */
    private int code;

    ChangeType(int code) {
        this.code = code;
    }

    /**
     * Получить код варианта изменения
     *
     * @return код изменения
     */
    public int getCode() {
        return code;
    }
}
