package com.weldatia.utils;

import java.util.Collection;

/**
 * Guards of invariants: each throws {@link IllegalArgumentException}
 * with the given message when its rule is broken.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /**
     * Guards that the value is not null.
     *
     * @param value checked value
     * @param message message of the exception
     */
    public static void guardNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Guards that the string is neither null nor empty.
     *
     * @param value checked string
     * @param message message of the exception
     */
    public static void guardNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Guards that no string of the collection is null or empty.
     *
     * @param values checked strings
     * @param message message of the exception
     */
    public static void guardNotEmptyStringInCollection(Collection<String> values, String message) {
        for (String value : values) {
            guardNotEmpty(value, message);
        }
    }

    /**
     * Guards that the value is an instance of the class.
     *
     * @param value checked value
     * @param clazz expected class
     * @param message message of the exception
     */
    public static void guardInstanceOf(Object value, Class<?> clazz, String message) {
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Guards that the collection is not null and holds no null.
     *
     * @param values checked collection
     * @param message message of the exception
     */
    public static void guardNotNullCollection(Collection<?> values, String message) {
        guardNotNull(values, message);
        for (Object value : values) {
            guardNotNull(value, message);
        }
    }

    /**
     * Guards that the number is not negative.
     *
     * @param value checked number
     * @param message message of the exception
     */
    public static void guardNotNegativeLong(long value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Guards that the number is not negative.
     *
     * @param value checked number
     * @param message message of the exception
     */
    public static void guardNotNegativeInt(int value, String message) {
        guardNotNegativeLong(value, message);
    }
}
