/*
 * Describes sorting by one column in a given Direction, built through the nested Builder or the
 * static factories that call build. The constructor rejects a null column or a null direction
 * through ValidationUtils guards. equals, hashCode and toString work reflectively over both
 * fields.
 */
package com.weldatia.dao.filter;

import com.weldatia.utils.ValidationUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Order<Type> {
    public static class Builder<Type> {
        private Type column;
        private Direction direction;

        public Builder<Type> setColumn(Type column) {
            this.column = column;
            return this;
        }

        public Builder<Type> setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        /**
         * Reads the source's private fields directly, so a null source throws NullPointerException
         * before build is reached.
         */
        public Builder<Type> setSource(Order<Type> source) {
            setColumn(source.column);
            setDirection(source.direction);
            return this;
        }

        public Order<Type> build() {
            return new Order<>(this);
        }
    }

    private Type column;
    private Direction direction;

    /**
     * Only null checks apply; any non-null column and either direction is valid.
     */
    public Order(Order.Builder<Type> builder) {
        this.column = builder.column;
        this.direction = builder.direction;
        guardInvariants();
    }

    private void guardInvariants() {
        ValidationUtils.guardNotNull(column, "column cannot be null");
        ValidationUtils.guardNotNull(direction, "direction cannot be null");
    }

    public Type getColumn() {
        return column;
    }

    public Direction getDirection() {
        return direction;
    }

    public static <T> Order<T> createAscendant(T column) {
        return new Builder<T>()
                .setColumn(column)
                .setDirection(Direction.ASCENDANT)
                .build();
    }

    public static <T> Order<T> createDescendant(T column) {
        return new Builder<T>()
                .setColumn(column)
                .setDirection(Direction.DESCENDANT)
                .build();
    }

    /**
     * Unlike the two fixed-direction factories, this one takes the direction from the caller, so a
     * null direction fails in the constructor guard.
     */
    public static <T> Order<T> create(T column, Direction direction) {
        return new Builder<T>()
                .setColumn(column)
                .setDirection(direction)
                .build();
    }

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
}
