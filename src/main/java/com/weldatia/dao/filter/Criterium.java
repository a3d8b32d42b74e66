/*
 * Represents one filter condition that pairs a column of generic type with an Operator and a
 * value. Every path ends in Builder.build and this class's constructor, including the static
 * create helpers. The value passes through copyObject when it is stored and again on each getValue
 * call, so Date, List, Set and Map values go through DomainUtils helpers on both paths, while
 * other values are shared as they are. Column and operator must be non-null, and IN also needs a
 * Collection value.
 */
package com.weldatia.dao.filter;

import com.weldatia.utils.DomainUtils;
import com.weldatia.utils.ValidationUtils;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Criterium<Type> {
    private Type column;
    private Operator operator;
    /**
     * Held as Object so any operand fits; only IN constrains its type, and null passes for every
     * other operator.
     */
    private Object value;

    /**
     * Has no checks of its own; all validation waits for the Criterium constructor called from
     * build.
     */
    public static class Builder<Type> {
        private Type column;
        private Operator operator;
        private Object value;

        public Builder<Type> setColumn(Type column) {
            this.column = column;
            return this;
        }

        public Builder<Type> setOperator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public Builder<Type> setValue(Object value) {
            this.value = value;
            return this;
        }

        public Criterium<Type> build() {
            return new Criterium<>(this);
        }
    }

    /**
     * copyObject runs before guardInvariants, so the IN check sees copyObject's result rather than
     * the caller's object.
     */
    public Criterium(Criterium.Builder<Type> builder) {
        this.column = builder.column;
        this.operator = builder.operator;
        this.value = copyObject(builder.value);
        guardInvariants();
    }

    private void guardInvariants() {
        ValidationUtils.guardNotNull(column, "column cannot be null");
        ValidationUtils.guardNotNull(operator, "operator cannot be null");
        // Only IN inspects the value; for example create(col, Operator.IN, "x") is rejected here
        // because a String is not a Collection.
        if (operator == Operator.IN) {
            ValidationUtils.guardInstanceOf(value, Collection.class, "value must be collection for IN operator");
        }
    }

    public Type getColumn() {
        return column;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * Runs copyObject on each call instead of returning the field; values outside the four handled
     * types come back as the same reference.
     */
    public Object getValue() {
        return copyObject(value);
    }

    /**
     * Both parts must match. The column is never null after construction, so equals is always
     * called on a present object, even when the argument is null.
     */
    public boolean isType(Type column, Operator operator) {
        if (this.column.equals(column) && this.operator.equals(operator)) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on runtime type in the order Date, List, Set, Map; anything else, including null
     * and arrays, is returned unchanged.
     */
    private static Object copyObject(Object source) {
        if (source instanceof Date) {
            return DomainUtils.copyDate((Date)source);
        } else if (source instanceof List<?>) {
            return DomainUtils.softCopyUnmodifiableList((List<?>)source);
        } else if (source instanceof Set<?>) {
            return DomainUtils.softCopyUnmodifiableSet((Set<?>)source);
        } else if (source instanceof Map<?,?>) {
            return DomainUtils.softCopyUnmodifiableMap((Map<?,?>)source);
        } else {
            return source;
        }
    }

    /**
     * hashCode and equals both cover column, operator and value reflectively, so they stay
     * consistent; value equality uses the value's own equals.
     */
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public static <T> Criterium<T> create(T column, Operator operator, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(operator)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createEqual(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.EQUAL)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createNotEqual(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.NOT_EQUAL)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createLess(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.LESS)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createLessOrEqual(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.LESS_OR_EQUAL)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createGreater(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.GREATER)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createGreaterOrEqual(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.GREATER_OR_EQUAL)
                .setValue(value)
                .build();
    }

    /**
     * The collection first goes through DomainUtils.softCopySet, and the constructor then applies
     * copyObject to that result before the IN check.
     */
    public static <T> Criterium<T> createIn(T column, Collection<?> values) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.IN)
                .setValue(DomainUtils.softCopySet(values))
                .build();
    }

    public static <T> Criterium<T> createLike(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.LIKE)
                .setValue(value)
                .build();
    }

    public static <T> Criterium<T> createLikeIgnoreCase(T column, Object value) {
        return new Builder<T>()
                .setColumn(column)
                .setOperator(Operator.LIKE_IGNORE_CASE)
                .setValue(value)
                .build();
    }
}
