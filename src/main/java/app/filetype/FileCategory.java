package app.filetype;

import com.task.notes.R;

/**
 * список категорий файла
 */
public enum FileCategory {
    /** Изображение */
    IMAGE(1, R.drawable.vector_file_type_image),
    /** Видео */
    VIDEO(500, R.drawable.vector_file_type_video),
    /** Аудио */
    AUDIO(1000, R.drawable.vector_file_type_audio),
    /** Документ */
    DOC(1500, R.drawable.vector_file_type_doc),
    /** PDF-документ */
    DOC_PDF(1501, R.drawable.vector_file_type_doc_pdf),
    /** Excel - документ */
    DOC_XLS(1501, R.drawable.vector_file_type_doc_xls),
    /** Архив */
    ARCHIVE(5, R.drawable.vector_file_type_archive),
    /** Пакет приложения Android */
    ARCHIVE_APK(6, R.drawable.vector_file_type_apk),
    /** Неизвестная категория файла */
    UNKNOWN(Integer.MAX_VALUE, R.drawable.vector_file_type_unknown);

    /**
     * Taken from the constructor's first argument. UNKNOWN uses Integer.MAX_VALUE, above every
     * other category's code.
     */
    private int categoryCode;
    private int iconRes;

    FileCategory(int typeCode, int iconRes) {
        this.categoryCode = typeCode;
        this.iconRes = iconRes;
    }

    /**
     * Получить идентификатора ресурса иконки для каждой категории файла
     * @return идентификатор ресурса
     */
    public int getIconRes() {
        // Every constant supplies a drawable, so UNKNOWN still yields an icon for unmatched
        // extensions.
        return iconRes;
    }
}
