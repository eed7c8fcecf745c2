// Stands in for the maker's native key store (a JNI library), not served here: it holds no keys and answers "".
package com.prisario.jni;

import android.content.Context;

public class DataWrapper {

    public String getValue(Context context, String key) {
        return "";
    }
}
