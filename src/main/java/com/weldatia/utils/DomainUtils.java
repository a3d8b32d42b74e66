package com.weldatia.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Copies of domain values: dates and soft (element-sharing) copies of collections.
 */
public final class DomainUtils {

    private DomainUtils() {
    }

    /**
     * Copies a date as a plain {@link Date}, so that a {@link java.sql.Timestamp}
     * equals the date it was stored from.
     *
     * @param source date, may be null
     * @return copy, null for null
     */
    public static Date copyDate(Date source) {
        return source == null ? null : new Date(source.getTime());
    }

    /**
     * @param source map to copy
     * @param <K> key type
     * @param <V> value type
     * @return new mutable map of the same entries
     */
    public static <K, V> Map<K, V> softCopyMap(Map<K, V> source) {
        return new HashMap<>(source);
    }

    /**
     * @param source elements to copy
     * @param <T> element type
     * @return new mutable list of the same elements
     */
    public static <T> List<T> softCopyList(Collection<T> source) {
        return new ArrayList<>(source);
    }

    /**
     * @param source elements to copy
     * @param <T> element type
     * @return new mutable set of the same elements
     */
    public static <T> Set<T> softCopySet(Collection<T> source) {
        return new HashSet<>(source);
    }

    /**
     * @param source elements to copy
     * @param <T> element type
     * @return new unmodifiable list of the same elements
     */
    public static <T> List<T> softCopyUnmodifiableList(Collection<T> source) {
        return Collections.unmodifiableList(softCopyList(source));
    }

    /**
     * @param source elements to copy
     * @param <T> element type
     * @return new unmodifiable set of the same elements
     */
    public static <T> Set<T> softCopyUnmodifiableSet(Collection<T> source) {
        return Collections.unmodifiableSet(softCopySet(source));
    }

    /**
     * @param source map to copy
     * @param <K> key type
     * @param <V> value type
     * @return new unmodifiable map of the same entries
     */
    public static <K, V> Map<K, V> softCopyUnmodifiableMap(Map<K, V> source) {
        return Collections.unmodifiableMap(softCopyMap(source));
    }
}
