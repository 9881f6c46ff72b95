/*
 * Query-style helpers that take small callback interfaces to filter, count, find, map, remove and
 * group the elements of a collection. Every helper treats a null or empty collection as empty: the
 * list and map builders return a new empty result, searches return their default, counts return
 * zero and remove returns false. Results are newly built ArrayLists or HashMaps, and only remove
 * changes the input collection.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtilities {

    public interface Predicate<T> {
        boolean evaluate(T item);
    }

    public interface CopyPredicate<T> {
        T copy(T item);
    }

    /**
     * Each element is passed through selector.copy, so how deep the copy goes is decided by the
     * caller's CopyPredicate.
     */
    public static <T> List<T> clone(Collection<T> list, CopyPredicate<T> selector) {
        List<T> results = new ArrayList<>();
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (T element : list) {
                results.add(selector.copy(element));
            }
        }
        return results;
    }

    public static <T> List<T> where(Collection<T> list, Predicate<T> selector) {
        List<T> results = new ArrayList<>();
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (T element : list) {
                if (selector.evaluate(element)) {
                    results.add(element);
                }
            }
        }
        return results;
    }

    public static <T> int count(Collection<T> list, Predicate<T> selector) {
        int count = 0;
        if (ApiUtilities.isCollectionNullOrEmpty(list)) {
            return count;
        }
        for (T element : list) {
            if (selector.evaluate(element)) {
                count += 1;
            }
        }
        return count;
    }

    public static <T> boolean any(Collection<T> list, Predicate<T> selector) {
        // any relies on first returning null when nothing matches, so a collection whose only
        // matching element is null reports false.
        return first(list, selector, null) != null;
    }


    public static <T> T first(Collection<T> list, Predicate<T> selector) {
        return first(list, selector, null);
    }

    /**
     * Returns the first match in iteration order: for [1, 4, 6] and "is even" this gives 4. With
     * no match, defaultValue is returned.
     */
    public static <T> T first(Collection<T> list, Predicate<T> selector, T defaultValue) {
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (T element : list) {
                if (selector.evaluate(element)) {
                    return element;
                }
            }
        }
        return defaultValue;
    }

    public interface FirstElementPredicate<S, T> {
        T getElement(S element);
    }

    public static <S, T> T firstElement(Collection<S> list, FirstElementPredicate<S, T> selector) {
        return firstElement(list, selector, null);
    }

    /**
     * Unlike first, the selector maps each element, and the first non-null mapped value is
     * returned; elements that map to null are passed over.
     */
    public static <S, T> T firstElement(Collection<S> list, FirstElementPredicate<S, T> selector, T defaultValue) {
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (S element : list) {
                T selected = selector.getElement(element);
                if (selected != null) {
                    return selected;
                }
            }
        }
        return defaultValue;
    }

    public static <T> boolean remove(Collection<T> list, Predicate<T> selector) {
        if (ApiUtilities.isCollectionNullOrEmpty(list)) {
            return false;
        }
        // Matches are gathered first and removed afterwards, so the collection is not changed
        // while it is being iterated. removeAll also drops any other element equal to a matched
        // one, and the collection must support removal.
        Collection<T> elementsToRemove = where(list, selector);
        list.removeAll(elementsToRemove);
        // Returns true when at least one element matched.
        return elementsToRemove.size() > 0;
    }

    public interface TransformPredicate<S, T> {
        T transform(S element);
    }

    public static <S, T> List<T> transform(Collection<S> list, TransformPredicate<S, T> transformer) {
        List<T> results = new ArrayList<>();
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (S element : list) {
                // If the transformer returns null or throws, only that element is skipped, so the
                // result can be shorter than the input.
                try {
                    T transformed = transformer.transform(element);
                    if (transformed != null)
                        results.add(transformed);
                } catch (Exception ex) {
                    // Elements that fail to transform are skipped
                }
            }
        }
        return results;
    }

    public interface GroupByKeyPredicate<K, T> {
        K getKey(T value);
    }

    public static <K, T> Map<K, List<T>> groupBy(Collection<T> list, GroupByKeyPredicate<K, T> selector) {
        Map<K, List<T>> results = new HashMap<>();
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (T element : list) {
                K key = selector.getKey(element);
                // A list is created the first time a key appears, and each list keeps the input's
                // iteration order. HashMap allows a null key, so elements keyed to null are
                // gathered as well.
                if (results.get(key) == null) {
                    results.put(key, new ArrayList<>());
                }
                results.get(key).add(element);
            }
        }
        return results;
    }

    public interface GroupByKeyListPredicate<K, T> {
        List<K> getKeyList(T value);
    }

    public static <K, T> Map<K, List<T>> groupByList(Collection<T> list, GroupByKeyListPredicate<K, T> groupByPredicate) {
        Map<K, List<T>> results = new HashMap<>();
        if (!ApiUtilities.isCollectionNullOrEmpty(list)) {
            for (T element : list) {
                List<K> keyList = groupByPredicate.getKeyList(element);
                // Elements with no keys appear in no group. An element is added once per key in
                // its list, so it can sit in several groups, or twice in one group if a key
                // repeats.
                if (keyList == null || keyList.size() == 0) {
                    continue;
                }
                for (K key : keyList) {
                    if (results.get(key) == null) {
                        results.put(key, new ArrayList<>());
                    }
                    results.get(key).add(element);
                }

            }
        }
        return results;
    }
}
