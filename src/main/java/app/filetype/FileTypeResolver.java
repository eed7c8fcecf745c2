package app.filetype;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps file extensions to a FileCategory. Keys are lowercase with no leading dot, because
 * fromExtension lowercases its argument before lookup; a key like "MP3" would never match. One
 * shared instance holds a table filled once and only read afterwards.
 */
public class FileTypeResolver {
    /**
     * volatile so the instance written under the lock is visible to threads that read it without
     * taking the lock.
     */
    private static volatile FileTypeResolver instance;
    /**
     * Plain HashMap: written only by loadMappings inside getInstance's synchronized block, then
     * only read through fromExtension.
     */
    private final Map<String, FileCategory> extensionMap;


    private FileTypeResolver() {
        extensionMap = new HashMap<>();
    }

    /**
     * Получить экземпляр класса FileTypeResolver
     *
     * @return экземпляр класса FileTypeResolver
     */
    public static FileTypeResolver getInstance() {
        // Fast path: once the instance exists, callers return without taking the lock.
        if (instance == null) {
            synchronized (FileTypeResolver.class) {
                // Rechecked under the lock so two threads that both saw null don't each create and
                // fill a table.
                if (instance == null) {
                    FileTypeResolver resolver = new FileTypeResolver();
                    resolver.loadMappings();
                    instance = resolver;
                }
            }
        }
        return instance;
    }

    /**
     * Список расширению файлов
     */
    private void loadMappings() {
        // Each put replaces an earlier one for the same key. If an extension appears in two lists,
        // it takes the category of the list added later in this order.
        addImageExtensions();
        addVideoExtensions();
        addAudioExtensions();
        addDocumentExtensions();
        addArchiveExtensions();
    }

    private void addAudioExtensions() {
        extensionMap.put("mp3", FileCategory.AUDIO); // MPEG-1 Audio Layer III
        extensionMap.put("wav", FileCategory.AUDIO); // WAVEform Audio File Format
        extensionMap.put("flac", FileCategory.AUDIO); // Free Lossless Audio Codec
        extensionMap.put("aac", FileCategory.AUDIO); // Advanced Audio Coding
        extensionMap.put("ogg", FileCategory.AUDIO); // Ogg Vorbis
        extensionMap.put("wma", FileCategory.AUDIO); // Windows Media Audio
        extensionMap.put("m4a", FileCategory.AUDIO); // MPEG-4 Audio
        extensionMap.put("alac", FileCategory.AUDIO); // Apple Lossless Audio Codec
        extensionMap.put("aiff", FileCategory.AUDIO); // Audio Interchange File Format
        extensionMap.put("pcm", FileCategory.AUDIO); // Pulse-Code Modulation
        extensionMap.put("aif", FileCategory.AUDIO); // Audio Interchange File Format
        extensionMap.put("aifc", FileCategory.AUDIO); // Audio Interchange File Format, Compressed
        extensionMap.put("au", FileCategory.AUDIO); // Sun Microsystems Audio
        extensionMap.put("snd", FileCategory.AUDIO); // Sound File
        extensionMap.put("mka", FileCategory.AUDIO); // Matroska Audio
        extensionMap.put("opus", FileCategory.AUDIO); // Opus Audio
        extensionMap.put("ra", FileCategory.AUDIO); // RealAudio
        extensionMap.put("dss", FileCategory.AUDIO); // Digital Speech Standard
        extensionMap.put("dvf", FileCategory.AUDIO); // Sony Digital Voice File
        extensionMap.put("oga", FileCategory.AUDIO); // OGG Audio
        extensionMap.put("mid", FileCategory.AUDIO); // MIDI File
        extensionMap.put("midi", FileCategory.AUDIO); // MIDI File
        extensionMap.put("kar", FileCategory.AUDIO); // Karaoke MIDI
        extensionMap.put("amr", FileCategory.AUDIO); // Adaptive Multi-Rate
        extensionMap.put("3ga", FileCategory.AUDIO); // 3GPP Audio
        // Playlist files are grouped with audio, so they get the audio icon.
        extensionMap.put("m3u", FileCategory.AUDIO); // M3U Playlist
        extensionMap.put("pls", FileCategory.AUDIO); // Playlist File
        extensionMap.put("wpl", FileCategory.AUDIO); // Windows Playlist
        extensionMap.put("zab", FileCategory.AUDIO);
        extensionMap.put("vox", FileCategory.AUDIO); // Dialogic ADPCM Audio
        extensionMap.put("8svx", FileCategory.AUDIO); // 8-bit Sampled Voice
        extensionMap.put("cda", FileCategory.AUDIO); // Compact Disc Digital Audio
        extensionMap.put("mpc", FileCategory.AUDIO); // Musepack Audio
        extensionMap.put("mpp", FileCategory.AUDIO); // Musepack Audio
        extensionMap.put("wv", FileCategory.AUDIO); // WavPack Audio
        extensionMap.put("ape", FileCategory.AUDIO); // Monkey's Audio
        extensionMap.put("m4b", FileCategory.AUDIO); // MPEG-4 Audio Book
        extensionMap.put("shn", FileCategory.AUDIO); // Shorten
    }

    /**
     * Only pdf and the xls/xlsx pair get their own categories. Every other document, including the
     * macro-enabled and template Excel formats further down, falls back to DOC.
     */
    private void addDocumentExtensions() {
        extensionMap.put("pdf", FileCategory.DOC_PDF);
        extensionMap.put("doc", FileCategory.DOC);
        extensionMap.put("docx", FileCategory.DOC);
        extensionMap.put("xls", FileCategory.DOC_XLS);
        extensionMap.put("xlsx", FileCategory.DOC_XLS);
        extensionMap.put("ppt", FileCategory.DOC);
        extensionMap.put("pptx", FileCategory.DOC);
        extensionMap.put("txt", FileCategory.DOC);
        extensionMap.put("rtf", FileCategory.DOC);
        extensionMap.put("odt", FileCategory.DOC);
        extensionMap.put("ods", FileCategory.DOC);
        extensionMap.put("wps", FileCategory.DOC);
        extensionMap.put("wpt", FileCategory.DOC);
        extensionMap.put("key", FileCategory.DOC);
        extensionMap.put("vsd", FileCategory.DOC);
        extensionMap.put("vsdx", FileCategory.DOC);
        extensionMap.put("csv", FileCategory.DOC);
        extensionMap.put("xml", FileCategory.DOC);
        extensionMap.put("html", FileCategory.DOC);
        extensionMap.put("htm", FileCategory.DOC);
        extensionMap.put("md", FileCategory.DOC);
        extensionMap.put("epub", FileCategory.DOC);
        extensionMap.put("mobi", FileCategory.DOC);
        extensionMap.put("azw", FileCategory.DOC);
        extensionMap.put("azw3", FileCategory.DOC);
        extensionMap.put("fb2", FileCategory.DOC);
        extensionMap.put("djvu", FileCategory.DOC);
        extensionMap.put("tex", FileCategory.DOC);
        extensionMap.put("ltx", FileCategory.DOC);
        extensionMap.put("dvi", FileCategory.DOC);
        extensionMap.put("odg", FileCategory.DOC);
        extensionMap.put("odp", FileCategory.DOC);
        extensionMap.put("ott", FileCategory.DOC);
        extensionMap.put("fodt", FileCategory.DOC);
        extensionMap.put("tsv", FileCategory.DOC);
        extensionMap.put("ps", FileCategory.DOC);
        extensionMap.put("xps", FileCategory.DOC);
        extensionMap.put("wpd", FileCategory.DOC);
        extensionMap.put("odm", FileCategory.DOC);
        extensionMap.put("dot", FileCategory.DOC); // Microsoft Word шаблон
        extensionMap.put("dotx", FileCategory.DOC); // Шаблон для Word в формате Open XML
        extensionMap.put("pptm", FileCategory.DOC); // Презентация PowerPoint с поддержкой макросов
        extensionMap.put("pot", FileCategory.DOC); // Шаблон Microsoft PowerPoint
        extensionMap.put("potx", FileCategory.DOC); // Шаблон PowerPoint в формате Open XML
        extensionMap.put("potm", FileCategory.DOC); // Шаблон PowerPoint с макросами
        extensionMap.put("ppsm", FileCategory.DOC); // Демонстрация PowerPoint с макросами
        extensionMap.put("ppsx", FileCategory.DOC); // Демонстрация PowerPoint
        extensionMap.put("ppam", FileCategory.DOC); // Надстройка PowerPoint с макросами
        extensionMap.put("ppa", FileCategory.DOC); // Надстройка PowerPoint
        extensionMap.put("xlsm", FileCategory.DOC); // Таблица Excel с поддержкой макросов
        extensionMap.put("xlt", FileCategory.DOC); // Шаблон Microsoft Excel
        extensionMap.put("xltx", FileCategory.DOC); // Шаблон Excel в формате Open XML
        extensionMap.put("xltm", FileCategory.DOC); // Шаблон Excel с макросами
        extensionMap.put("xlam", FileCategory.DOC); // Надстройка Excel с макросами
        extensionMap.put("xla", FileCategory.DOC); // Надстройка Excel
    }

    private void addImageExtensions() {
        extensionMap.put("jpg", FileCategory.IMAGE);
        extensionMap.put("jpeg", FileCategory.IMAGE);
        extensionMap.put("png", FileCategory.IMAGE);
        extensionMap.put("gif", FileCategory.IMAGE);
        extensionMap.put("bmp", FileCategory.IMAGE);
        extensionMap.put("webp", FileCategory.IMAGE);
        extensionMap.put("tiff", FileCategory.IMAGE);
        extensionMap.put("tif", FileCategory.IMAGE);
        extensionMap.put("svg", FileCategory.IMAGE);
        extensionMap.put("ico", FileCategory.IMAGE);
        extensionMap.put("heif", FileCategory.IMAGE);
        extensionMap.put("heic", FileCategory.IMAGE);
        extensionMap.put("raw", FileCategory.IMAGE); // Общее расширение для RAW-файлов, может быть различным в зависимости от камеры
        extensionMap.put("arw", FileCategory.IMAGE); // Sony RAW
        extensionMap.put("cr2", FileCategory.IMAGE); // Canon RAW
        extensionMap.put("nef", FileCategory.IMAGE); // Nikon RAW
        extensionMap.put("orf", FileCategory.IMAGE); // Olympus RAW
        extensionMap.put("sr2", FileCategory.IMAGE); // Sony SR2
        extensionMap.put("raf", FileCategory.IMAGE); // Fujifilm RAW
        extensionMap.put("dng", FileCategory.IMAGE); // Digital Negative
        extensionMap.put("psd", FileCategory.IMAGE); // Photoshop document
        extensionMap.put("ai", FileCategory.IMAGE); // Adobe Illustrator file
        extensionMap.put("eps", FileCategory.IMAGE); // Encapsulated PostScript
        extensionMap.put("jpe", FileCategory.IMAGE); // Альтернативное расширение для JPEG
        extensionMap.put("jif", FileCategory.IMAGE); // JPEG Interchange Format
        extensionMap.put("jfif", FileCategory.IMAGE); // JPEG File Interchange Format
        extensionMap.put("jp2", FileCategory.IMAGE); // JPEG 2000
        extensionMap.put("j2k", FileCategory.IMAGE); // JPEG 2000 codestream
        extensionMap.put("jpf", FileCategory.IMAGE); // JPEG 2000
        extensionMap.put("jpx", FileCategory.IMAGE); // JPEG 2000 extended
        extensionMap.put("jpm", FileCategory.IMAGE); // JPEG 2000 Part 6
        extensionMap.put("mj2", FileCategory.IMAGE); // Motion JPEG 2000
        extensionMap.put("pct", FileCategory.IMAGE); // PICT
        extensionMap.put("pic", FileCategory.IMAGE); // PICT
        extensionMap.put("pict", FileCategory.IMAGE); // PICT
        extensionMap.put("pnm", FileCategory.IMAGE); // Portable Anymap
        extensionMap.put("pbm", FileCategory.IMAGE); // Portable Bitmap
        extensionMap.put("pgm", FileCategory.IMAGE); // Portable GrayMap
        extensionMap.put("ppm", FileCategory.IMAGE); // Portable PixMap
        extensionMap.put("hdr", FileCategory.IMAGE); // Radiance HDR
        extensionMap.put("exr", FileCategory.IMAGE); // OpenEXR
        extensionMap.put("icns", FileCategory.IMAGE); // Apple Icon Image
        extensionMap.put("tga", FileCategory.IMAGE); // Truevision TGA
        extensionMap.put("cur", FileCategory.IMAGE); // Windows Cursor
        extensionMap.put("dds", FileCategory.IMAGE); // DirectDraw Surface
        extensionMap.put("dpx", FileCategory.IMAGE); // Digital Picture Exchange
        extensionMap.put("fits", FileCategory.IMAGE); // Flexible Image Transport System
        extensionMap.put("pgf", FileCategory.IMAGE); // Progressive Graphics File
        extensionMap.put("sct", FileCategory.IMAGE); // Scitex CT
        extensionMap.put("xpm", FileCategory.IMAGE); // X11 Pixel Map
        extensionMap.put("pat", FileCategory.IMAGE); // Adobe Photoshop Pattern
        extensionMap.put("yuv", FileCategory.IMAGE); // YUV image
        extensionMap.put("pdd", FileCategory.IMAGE);
    }

    private void addVideoExtensions() {
        extensionMap.put("mp4", FileCategory.VIDEO);
        extensionMap.put("avi", FileCategory.VIDEO);
        extensionMap.put("mov", FileCategory.VIDEO);
        extensionMap.put("wmv", FileCategory.VIDEO);
        extensionMap.put("flv", FileCategory.VIDEO);
        extensionMap.put("mkv", FileCategory.VIDEO);
        extensionMap.put("webm", FileCategory.VIDEO);
        extensionMap.put("mpeg", FileCategory.VIDEO);
        extensionMap.put("mpg", FileCategory.VIDEO);
        extensionMap.put("3gp", FileCategory.VIDEO);
        extensionMap.put("3g2", FileCategory.VIDEO);
        extensionMap.put("m4v", FileCategory.VIDEO);
        extensionMap.put("f4v", FileCategory.VIDEO);
        extensionMap.put("rm", FileCategory.VIDEO);
        extensionMap.put("rmvb", FileCategory.VIDEO);
        extensionMap.put("asf", FileCategory.VIDEO);
        extensionMap.put("vob", FileCategory.VIDEO);
        extensionMap.put("mpe", FileCategory.VIDEO);
        extensionMap.put("mp2", FileCategory.VIDEO);
        extensionMap.put("divx", FileCategory.VIDEO);
        extensionMap.put("mxf", FileCategory.VIDEO);
        extensionMap.put("ogv", FileCategory.VIDEO);
        extensionMap.put("ogm", FileCategory.VIDEO);
        extensionMap.put("qt", FileCategory.VIDEO);
        extensionMap.put("ts", FileCategory.VIDEO);
        extensionMap.put("mts", FileCategory.VIDEO);
        extensionMap.put("m2ts", FileCategory.VIDEO);
        extensionMap.put("dv", FileCategory.VIDEO);
        extensionMap.put("drc", FileCategory.VIDEO);
        extensionMap.put("amv", FileCategory.VIDEO);
        extensionMap.put("m4p", FileCategory.VIDEO);
        extensionMap.put("mpv", FileCategory.VIDEO);
        extensionMap.put("svi", FileCategory.VIDEO);
        extensionMap.put("trp", FileCategory.VIDEO);
        extensionMap.put("vcd", FileCategory.VIDEO);
        extensionMap.put("vc1", FileCategory.VIDEO);
        extensionMap.put("xvid", FileCategory.VIDEO);
        extensionMap.put("m2v", FileCategory.VIDEO);
    }

    /**
     * Lookup takes a single extension, so a double extension such as "tar.gz" finds nothing. The
     * "gz" part alone maps to ARCHIVE, as do the short forms tgz, tbz2, txz and tz.
     */
    private void addArchiveExtensions() {
        extensionMap.put("zip", FileCategory.ARCHIVE);
        extensionMap.put("rar", FileCategory.ARCHIVE);
        extensionMap.put("7z", FileCategory.ARCHIVE);
        extensionMap.put("tar", FileCategory.ARCHIVE);
        extensionMap.put("gz", FileCategory.ARCHIVE);
        extensionMap.put("bz2", FileCategory.ARCHIVE);
        extensionMap.put("xz", FileCategory.ARCHIVE);
        extensionMap.put("iso", FileCategory.ARCHIVE);
        extensionMap.put("dmg", FileCategory.ARCHIVE);
        extensionMap.put("cab", FileCategory.ARCHIVE);
        extensionMap.put("arj", FileCategory.ARCHIVE);
        extensionMap.put("lha", FileCategory.ARCHIVE);
        extensionMap.put("lzh", FileCategory.ARCHIVE);
        extensionMap.put("ace", FileCategory.ARCHIVE);
        extensionMap.put("uue", FileCategory.ARCHIVE);
        extensionMap.put("jar", FileCategory.ARCHIVE);
        extensionMap.put("z", FileCategory.ARCHIVE);
        extensionMap.put("tgz", FileCategory.ARCHIVE);
        extensionMap.put("tbz2", FileCategory.ARCHIVE);
        extensionMap.put("lz", FileCategory.ARCHIVE);
        extensionMap.put("lzma", FileCategory.ARCHIVE);
        extensionMap.put("lzo", FileCategory.ARCHIVE);
        extensionMap.put("rz", FileCategory.ARCHIVE);
        extensionMap.put("war", FileCategory.ARCHIVE);
        extensionMap.put("ear", FileCategory.ARCHIVE);
        extensionMap.put("s7z", FileCategory.ARCHIVE);
        extensionMap.put("deb", FileCategory.ARCHIVE); // Debian package
        extensionMap.put("rpm", FileCategory.ARCHIVE); // RPM package
        extensionMap.put("cpio", FileCategory.ARCHIVE); // Unix archive
        extensionMap.put("cbr", FileCategory.ARCHIVE); // Comic Book RAR
        extensionMap.put("cbz", FileCategory.ARCHIVE); // Comic Book ZIP
        extensionMap.put("cba", FileCategory.ARCHIVE); // Comic Book ACE
        extensionMap.put("cbt", FileCategory.ARCHIVE); // Comic Book TAR
        extensionMap.put("txz", FileCategory.ARCHIVE); // XZ compressed TAR
        extensionMap.put("tz", FileCategory.ARCHIVE); // Compressed TAR
        // apk gets its own category, and so its own icon, while jar, war and ear stay plain
        // ARCHIVE.
        extensionMap.put("apk", FileCategory.ARCHIVE_APK);
    }

    /**
     * Получить категорию файла по расширению
     *
     * @param extension - расширение файла
     * @return если не удается, то возвращает категорию {@link FileCategory#UNKNOWN}
     */
    public FileCategory fromExtension(String extension) {
        // A null extension throws NullPointerException here. Locale.ROOT keeps lowercasing
        // locale-independent; under a Turkish default locale "GIF" would otherwise become "gıf"
        // and miss.
        FileCategory fileCategory = extensionMap.get(extension.toLowerCase(Locale.ROOT));
        // Any miss returns UNKNOWN, never null. This includes an empty string and a name with a
        // leading dot such as ".pdf".
        return fileCategory == null ? FileCategory.UNKNOWN : fileCategory;
    }
}
