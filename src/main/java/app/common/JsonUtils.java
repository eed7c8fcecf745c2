package app.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import app.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One Gson per thread; getGson fills it on first use.
     */
    private static final ThreadLocal<Gson> GSON_HOLDER = new ThreadLocal<>();

    public static Gson getGson() {
        Gson gson = GSON_HOLDER.get();
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
            GSON_HOLDER.set(gson);
        }
        return gson;
    }

    /**
     * Closing the reader also closes inputStream, so the caller cannot read from it afterwards.
     * Parse errors surface as Gson's unchecked exceptions.
     */
    public static <T> T readJson(InputStream inputStream, Class<T> classOfT) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream, UTF8);
            return getGson().fromJson(reader, classOfT);
        } finally {
            IoUtils.close(reader);
        }
    }

    /**
     * Returns an empty list, never null, in several cases: null or empty text, text that is not a
     * JSON array, or any element that cannot be converted. One bad element discards the whole
     * list. Stack traces are printed only when Logger2.enabled is set.
     */
    public static <T> List<T> parseList(String json, Class<T> classOfT) {
        try {
            if (!TextUtils.isEmpty(json)) {
                Gson gson = getGson();
                JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                List<T> list = new ArrayList<>(array.size());
                for (int i = 0; i < array.size(); i++) {
                    list.add(gson.fromJson(array.get(i), classOfT));
                }
                return list;
            }
        } catch (Exception e) {
            if (Logger2.enabled) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Serializes the whole object to a String before writing, then flushes; the stream stays open.
     */
    public static <T> void writeJson(OutputStream outputStream, T src) throws IOException {
        outputStream.write(getGson().toJson(src).getBytes(UTF8));
        outputStream.flush();
    }
}
