package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    public interface MapFiller<E, K, V> {
        void fill(Map<K, V> map, E item);
    }

    public interface SetFiller<E, K> {
        void fill(Set<K> map, E item);
    }

    /**
     * The filler decides what is put in and how duplicate keys resolve. A null filler or a source
     * of size zero gives a new empty map.
     */
    public static <E, K, V> Map<K, V> toMap(List<E> source, MapFiller<E, K, V> filler) {
        Map<K, V> map = new HashMap<>();
        if (filler != null && app.util.CollectionUtils.size(source) > 0) {
            for (E e : source) {
                filler.fill(map, e);
            }
        }
        return map;
    }

    public static <E, K> Set<K> toSet(List<E> source, SetFiller<E, K> filler) {
        Set<K> set = new HashSet<>();
        if (filler != null && app.util.CollectionUtils.size(source) > 0) {
            for (E e : source) {
                filler.fill(set, e);
            }
        }
        return set;
    }

    /**
     * Returns a new mutable list only for null; otherwise the caller's own instance, so writes
     * reach it.
     */
    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public static <K, V> Map<K, V> emptyIfNullMap(Map<K, V> map) {
        return map == null ? new HashMap<>() : map;
    }
}
