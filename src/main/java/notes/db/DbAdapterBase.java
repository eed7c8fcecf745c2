/*
 * Common base for the note database adapters, giving them a UTF-8 Charset constant.
 */
package notes.db;

import java.nio.charset.Charset;

public abstract class DbAdapterBase {
    public static final Charset UTF8 = Charset.forName("UTF-8");
}
