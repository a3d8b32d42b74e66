/*
 * Holds one filter condition made of a field name, an Operator and a value, built through the
 * nested Builder or the static shortcuts, all of which end in the private constructor. The
 * constructor passes the value through copyObject, and so does getValue on every read, then runs
 * guardInvariants once. Shortcuts such as equal, less or in fix the operator, and equalList
 * bundles one to three equality criteria into a list. Equality, hashing and text output are
 * delegated to Dut reflection helpers over the instance.
 */
package com.weldatia.dao;

import com.weldatia.utils.Dut;
import com.weldatia.utils.Guard;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Criterium {
    // parameters
    private String field;
    private Operator operator;
    private Object value;

    // builder
    public static class Builder {
        // parameters
        private String field;
        private Operator operator;
        private Object value;

        public Builder setField(String field) {
            this.field = field;
            return this;
        }

        public Builder setOperator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public Builder setValue(Object value) {
            this.value = value;
            return this;
        }

        /**
         * Each call builds a new Criterium from the builder's current fields, so one builder can
         * be changed and built again.
         */
        public Criterium build() {
            return new Criterium(this);
        }
    }

    // private constructor
    private Criterium(Builder builder) {
        this.field = builder.field;
        this.operator = builder.operator;
        // copyObject runs here and again in getValue, so Date, List, Set and Map values go through
        // a Dut helper both on the way in and on each read.
        this.value = copyObject(builder.value);
        guardInvariants();
    }

    // properties
    private void guardInvariants() {
        Guard.notNull(field, "field cannot be null");
        Guard.notNull(operator, "operator cannot be null");
        // Only IN restricts the value's type; null is not an instance of Collection, so in(field,
        // null) hands false to beTrue. Every other operator accepts any value, including null.
        if (operator == Operator.IN) {
            Guard.beTrue(value instanceof Collection, "value must be collection for IN operator");
        }
    }

    public String getField() {
        return field;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return copyObject(value);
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
    public static Criterium create(String field, Operator operator, Object value) {
        // Unlike the named shortcuts, create leaves the operator to the caller, so a null operator
        // reaches the notNull check in guardInvariants.
        return new Builder().setField(field).setOperator(operator).setValue(value).build();
    }
    
    public static Criterium equal(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.EQUAL).setValue(value).build();
    }
    
    public static Criterium notEqual(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.NOT_EQUAL).setValue(value).build();
    }

    public static Criterium less(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.LESS).setValue(value).build();
    }

    public static Criterium lessOrEqual(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.LESS_OR_EQUAL).setValue(value).build();
    }

    public static Criterium greater(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.GREATER).setValue(value).build();
    }

    public static Criterium greaterOrEqual(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.GREATER_OR_EQUAL).setValue(value).build();
    }
    
    public static Criterium in(String field, Collection<?> values) {
        return new Builder().setField(field).setOperator(Operator.IN).setValue(values).build();
    }
    
    public static Criterium like(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.LIKE).setValue(value).build();
    }

    public static Criterium likeIgnoreCase(String field, Object value) {
        return new Builder().setField(field).setOperator(Operator.LIKE_IGNORE_CASE).setValue(value).build();
    }

    public static List<Criterium> equalList(String field1, Object value1) {
        // Arrays.asList returns a fixed-size list: set works, but add or remove throw
        // UnsupportedOperationException, and the same holds for the two- and three-pair overloads
        // below.
        return Arrays.asList(equal(field1, value1));
    }
    
    public static List<Criterium> equalList(String field1, Object value1, String field2, Object value2) {
        return Arrays.asList(equal(field1, value1), equal(field2, value2));
    }

    public static List<Criterium> equalList(String field1, Object value1, String field2, Object value2, String field3, Object value3) {
        return Arrays.asList(equal(field1, value1), equal(field2, value2), equal(field3, value3));
    }
    
    // private methods
    private static Object copyObject(Object source) {
        // Checks run in the order Date, List, Set, Map; anything else, such as a String or
        // Integer, and also null, since instanceof is false for null, is returned unchanged.
        if (source instanceof Date) {
            return Dut.copyDate((Date)source);
        } else if (source instanceof List) {
            return Dut.copyImmutableList((List<?>)source);
        } else if (source instanceof Set) {
            return Dut.copyImmutableSet((Set<?>)source);
        } else if (source instanceof Map) {
            return Dut.copyImmutableMap((Map<?, ?>)source);
        } else {
            return source;
        }
    }
}
