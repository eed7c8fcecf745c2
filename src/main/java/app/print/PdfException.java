package app.print;

/**
 * Reported to the user as a PDF page size problem when writing the document.
 */
public class PdfException extends Exception {
}
