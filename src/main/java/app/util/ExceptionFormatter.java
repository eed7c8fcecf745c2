package app.util;

/**
 * One line naming the exception and its message, with the cause chain after "caused by".
 */
public class ExceptionFormatter {

    public static String format(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(e.toString());
        Throwable cause = e.getCause();
        while (cause != null && cause != e) {
            sb.append(" caused by ").append(cause);
            e = cause;
            cause = cause.getCause();
        }
        return sb.toString();
    }
}
