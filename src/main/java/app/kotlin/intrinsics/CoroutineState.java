/*
 * Declares three coroutine states and builds a static entries collection from values() when the
 * enum class is initialized.
 */
package app.kotlin.intrinsics;

import app.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;


    private static final EnumEntries<CoroutineState> stateMap = EnumEntriesKt.enumEntries(values());
}
