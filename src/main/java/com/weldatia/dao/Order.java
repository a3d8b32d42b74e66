/*
 * Pairs a field name with a Direction to form one sort key, built through the nested Builder or
 * the asc, desc and create shortcuts, all of which reach the private constructor. guardInvariants
 * runs there, passing field to Guard.notEmpty rather than only a null check and direction to
 * Guard.notNull.
 */
package com.weldatia.dao;

import com.weldatia.utils.Dut;
import com.weldatia.utils.Guard;

public class Order {
    // parameters
    private String field;
    private Direction direction;

    // builder
    public static class Builder {
        // parameters
        private String field;
        private Direction direction;

        public Builder setField(String field) {
            this.field = field;
            return this;
        }

        public Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Order build() {
            return new Order(this);
        }
    }
    
    // private constructor
    private Order(Builder builder) {
        this.field = builder.field;
        this.direction = builder.direction;
        guardInvariants();
    }
    
    // properties
    private void guardInvariants() {
        Guard.notEmpty(field, "field cannot be empty");
        Guard.notNull(direction, "direction cannot be null");
    }

    public String getField() {
        return field;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public int hashCode() {
        return Dut.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return Dut.reflectionEquals(this, obj);
    }

    @Override
    public String toString() {
        return Dut.reflectionToString(this);
    }
    
    // static builders
    
    public static Order asc(String field) {
        return new Builder().setField(field).setDirection(Direction.ASCENDANT).build();
    }
    
    public static Order desc(String field) {
        return new Builder().setField(field).setDirection(Direction.DESCENDANT).build();
    }
    
    /**
     * create leaves the direction to the caller, so a null direction reaches the notNull check,
     * whereas asc and desc always supply one.
     */
    public static Order create(String field, Direction direction) {
        return new Builder().setField(field).setDirection(direction).build();
    }
}
