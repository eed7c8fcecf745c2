/*
 * Null-tolerant helpers for lists, sets and maps. Size treats a null collection as empty, so most
 * methods return an empty result or do nothing instead of throwing. Callers pass small callback
 * interfaces to build maps and sets, match, filter, move and convert items. The several aliases
 * with identical bodies all delegate to size, isValidIndex or asList.
 */
package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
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

    public interface ItemMatcher<T> {
        boolean matches(T item);
    }

    public interface ItemFilter<T> {
        boolean accept(T item);
    }

    public interface Filter<T> {
        boolean test(T item);
    }

    public interface Predicate<T> {
        boolean test(T item);
    }

    public interface Mapper<A, B> {
        B map(A item);
    }

    /**
     * Creates a new HashMap and lets the filler put any number of entries for each item, including
     * none or several. A null filler or empty source gives an empty map, and a later put to the
     * same key replaces an earlier one.
     */
    public static <E, K, V> Map<K, V> toMap(List<E> source, MapFiller<E, K, V> filler) {
        Map<K, V> map = new HashMap<>();
        if (filler != null && size(source) > 0) {
            for (E e : source) {
                filler.fill(map, e);
            }
        }
        return map;
    }

    /**
     * Works like toMap but fills a HashSet, so duplicate keys collapse into one.
     */
    public static <E, K> Set<K> toSet(List<E> source, SetFiller<E, K> filler) {
        Set<K> set = new HashSet<>();
        if (filler != null && size(source) > 0) {
            for (E e : source) {
                filler.fill(set, e);
            }
        }
        return set;
    }

    /**
     * A non-null list is returned as is, so changes to the result affect the caller's list. Only
     * null is replaced with a new ArrayList.
     */
    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public static <K, V> Map<K, V> emptyIfNullMap(Map<K, V> map) {
        return map == null ? new HashMap<>() : map;
    }

    /**
     * Null counts as empty.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(Collection<?> collection) {
        return size(collection);
    }

    public static int getSize(Collection<?> collection) {
        return size(collection);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return size(collection) == 0;
    }

    public static boolean isValidIndex(List<?> list, int index) {
        // An index is valid when 0 <= index < size. For a null list every index is invalid, so
        // index 0 of null gives false.
        return index >= 0 && index < size(list);
    }

    public static boolean isInvalidIndex(List<?> list, int index) {
        return !isValidIndex(list, index);
    }

    public static boolean isIndexOutOfBounds(List<?> list, int index) {
        return !isValidIndex(list, index);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        return !isValidIndex(list, index);
    }

    /**
     * Same size and equal elements in the same order; null counts as empty.
     */
    public static boolean isEqual(List<?> list1, List<?> list2) {
        // The identity check covers both lists being null. A null list and an empty list also
        // compare equal, since both sizes are 0 and the loop runs no times.
        if (list1 == list2) {
            return true;
        }
        if (size(list1) != size(list2)) {
            return false;
        }
        for (int i = 0; i < size(list1); i++) {
            Object a = list1.get(i);
            Object b = list2.get(i);
            // A null element is equal only to null.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Index of the first item the matcher accepts, or -1.
     */
    public static <T> int indexOf(List<T> list, ItemMatcher<T> matcher) {
        // A null list gives -1 without calling the matcher; otherwise the matcher is called in
        // index order until the first match.
        for (int i = 0; i < size(list); i++) {
            if (matcher.matches(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First item the matcher accepts, or null.
     */
    public static <T> T find(List<T> list, ItemMatcher<T> matcher) {
        int index = indexOf(list, matcher);
        // A null result can also mean that the matching item was itself null.
        return index < 0 ? null : list.get(index);
    }

    public static <T> void removeIf(List<T> list, ItemFilter<T> filter) {
        if (list == null) {
            return;
        }
        // Items are removed through the iterator, so the list must support removal, and removing
        // during the pass raises no concurrent modification error.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Adapts a Filter to ItemFilter so both overloads share one loop.
     */
    public static <T> void removeIf(List<T> list, Filter<T> filter) {
        removeIf(list, (ItemFilter<T>) filter::test);
    }

    /**
     * Moves the matching items, in order, from source to the end of target.
     */
    public static <T> void moveIf(List<T> source, List<T> target, Predicate<T> predicate) {
        if (source == null) {
            return;
        }
        Iterator<T> iterator = source.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (predicate.test(item)) {
                iterator.remove();
                // Each item is removed through the iterator before it is added, which keeps the
                // source order. Target must be non-null whenever at least one item matches.
                target.add(item);
            }
        }
    }

    public static <A, B> List<B> map(List<A> source, Mapper<A, B> mapper) {
        // The result is presized to the source size. A null source gives an empty list; otherwise
        // each element is mapped in index order.
        List<B> list = new ArrayList<>(size(source));
        for (int i = 0; i < size(source); i++) {
            list.add(mapper.map(source.get(i)));
        }
        return list;
    }

    /**
     * A new mutable list holding the given items.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Copies the items into an ArrayList, so unlike Arrays.asList the result can grow and
        // shrink and is not backed by the array.
        List<T> list = new ArrayList<>(items.length);
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return asList(items);
    }

    @SafeVarargs
    public static <T> List<T> copyList(T... items) {
        return asList(items);
    }
}
