/*
 * Gathers the criteria, sort orders, offset and optional row limit of a query in a mutable Builder
 * from newBuilder, then freezes them in the private constructor. The builder lists start as empty
 * ArrayLists; the add methods append, while setCriteria and setOrders replace the whole list, so a
 * set call discards anything added before it. The constructor passes both lists through
 * Dut.copyImmutableList and then runs guardInvariants. The finished Filter is what the mapper
 * selectRecords methods take as their filter argument.
 */
package com.weldatia.dao;

import com.weldatia.utils.Dut;
import com.weldatia.utils.Guard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Filter {
    // parameters
    private List<Criterium> criteria;
    private List<Order> orders;

    // builder
    public static class Builder {
        // parameters
        private List<Criterium> criteria = new ArrayList<Criterium>();
        private List<Order> orders = new ArrayList<Order>();
        private long offset = 0L;
        /**
         * Null means no limit was set, and getLimit then returns null.
         */
        private Integer limit = null;

        public Builder setCriteria(Collection<Criterium> criteria) {
            this.criteria = Dut.copyList(criteria);
            return this;
        }
        
        public Builder addCriterium(Criterium criterium) {
            // Appends to whichever list is current; a null criterium is accepted here and only
            // reaches the null-element check at build time.
            this.criteria.add(criterium);
            return this;
        }
        
        public Builder addInCriterium(String field, Collection<?> values) {
            // Delegates to Criterium.in, so the Collection check for IN runs immediately when this
            // is called, not later at build.
            this.criteria.add(Criterium.in(field, values));
            return this;
        }
        
        public Builder addEqualCriterium(String field, Object value) {
            this.criteria.add(Criterium.equal(field, value));
            return this;
        }

        public Builder addNotEqualCriterium(String field, Object value) {
            this.criteria.add(Criterium.notEqual(field, value));
            return this;
        }

        public Builder addGreaterCriterium(String field, Object value) {
            this.criteria.add(Criterium.greater(field, value));
            return this;
        }

        public Builder addGreaterOrEqualCriterium(String field, Object value) {
            this.criteria.add(Criterium.greaterOrEqual(field, value));
            return this;
        }

        public Builder addLessCriterium(String field, Object value) {
            this.criteria.add(Criterium.less(field, value));
            return this;
        }

        public Builder addLessOrEqualCriterium(String field, Object value) {
            this.criteria.add(Criterium.lessOrEqual(field, value));
            return this;
        }

        public Builder addLikeCriterium(String field, Object value) {
            this.criteria.add(Criterium.like(field, value));
            return this;
        }

        public Builder addLikeIgnoreCaseCriterium(String field, Object value) {
            this.criteria.add(Criterium.likeIgnoreCase(field, value));
            return this;
        }

        public Builder addCriteria(Collection<Criterium> criteria) {
            // On the default ArrayList, addAll of a null collection throws NullPointerException;
            // elements are appended in the collection's iteration order.
            this.criteria.addAll(criteria);
            return this;
        }

        public Builder setOrders(Collection<Order> orders) {
            this.orders = Dut.copyList(orders);
            return this;
        }
        
        public Builder addOrder(Order order) {
            this.orders.add(order);
            return this;
        }
        
        public Builder addAscendantOrder(String field) {
            this.orders.add(Order.asc(field));
            return this;
        }
        
        public Builder addDescendantOrder(String field) {
            this.orders.add(Order.desc(field));
            return this;
        }
        
        public Builder addOrders(Collection<Order> orders) {
            this.orders.addAll(orders);
            return this;
        }

        public Builder setOffset(long offset) {
            // No check here; a negative value is passed on to Guard.notNegative when build runs.
            this.offset = offset;
            return this;
        }

        public Builder setLimit(Integer limit) {
            this.limit = limit;
            return this;
        }
        
        public Filter build() {
            return new Filter(this);
        }
    }

    // private constructor
    private Filter(Builder builder) {
        // List order is carried into the Filter, so criteria and orders keep the sequence in which
        // they were added.
        this.criteria = Dut.copyImmutableList(builder.criteria);
        this.orders = Dut.copyImmutableList(builder.orders);
        this.offset = builder.offset;
        this.limit = builder.limit;
        // guardInvariants reads all four fields, so it must run after they are assigned.
        guardInvariants();
    }
    
    // properties
    private void guardInvariants() {
        Guard.notNullCollection(criteria, "criteria cannot have null element: %s", criteria);
        Guard.notNullCollection(orders, "orders cannot have null element: %s", orders);
        Guard.notNegative(offset, "offset cannot be negative");
        if (limit != null) {
            Guard.notNull(limit, "limit cannot be negative, if defined");
        }
    }

    public List<Criterium> getCriteria() {
        // Returns the stored list itself with no further call, unlike Criterium.getValue, which
        // routes through copyObject on every read.
        return criteria;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public long getOffset() {
        return offset;
    }

    public Integer getLimit() {
        return limit;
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

    // builder
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Declared after the methods, but instance field initializers run before the constructor body,
     * so the builder values assigned there are the ones that remain.
     */
    private long offset = 0;
    private Integer limit = null;
}
