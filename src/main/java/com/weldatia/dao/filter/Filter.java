/*
 * Gathers criteria, sort orders, an offset and an optional limit into one query description.
 * Filter.Builder accumulates these through set and add methods, many of which create Criterium or
 * Order objects on the spot. build passes the builder to the constructor, which stores both lists
 * through DomainUtils.softCopyUnmodifiableList and then validates everything. transform rebuilds a
 * filter for another column type through a key map and carries offset and limit over unchanged.
 */
package com.weldatia.dao.filter;

import com.weldatia.utils.DomainUtils;
import com.weldatia.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Filter<Type> {

    public static class Builder<Type> {
        /**
         * Defaults describe an empty filter: no criteria, no orders, offset 0 and a null limit,
         * all of which the invariants accept.
         */
        private List<Criterium<Type>> criteria = new ArrayList<>();
        private List<Order<Type>> orders = new ArrayList<>();
        private long offset = 0;
        private Integer limit = null;

        /**
         * Replaces rather than appends, so earlier entries are dropped; later add calls go to the
         * list assigned here.
         */
        public Builder<Type> setCriteria(Collection<Criterium<Type>> criteria) {
            this.criteria = DomainUtils.softCopyList(criteria);
            return this;
        }

        /**
         * Null is not checked here; null entries are caught only by the constructor's guards at
         * build time.
         */
        public Builder<Type> addCriterium(Criterium<Type> criterium) {
            criteria.add(criterium);
            return this;
        }

        /**
         * Helpers like this one build the Criterium immediately, so its checks run during this
         * call rather than at build.
         */
        public Builder<Type> addInCriterium(Type column, Collection<?> values) {
            criteria.add(Criterium.createIn(column, values));
            return this;
        }

        public Builder<Type> addEqualCriterium(Type column, Object value) {
            criteria.add(Criterium.createEqual(column, value));
            return this;
        }

        public Builder<Type> addNotEqualCriterium(Type column, Object value) {
            criteria.add(Criterium.createNotEqual(column, value));
            return this;
        }

        public Builder<Type> addGreaterCriterium(Type column, Object value) {
            criteria.add(Criterium.createGreater(column, value));
            return this;
        }

        public Builder<Type> addGreaterOrEqualCriterium(Type column, Object value) {
            criteria.add(Criterium.createGreaterOrEqual(column, value));
            return this;
        }

        public Builder<Type> addLessCriterium(Type column, Object value) {
            criteria.add(Criterium.createLess(column, value));
            return this;
        }

        public Builder<Type> addLessOrEqualCriterium(Type column, Object value) {
            criteria.add(Criterium.createLessOrEqual(column, value));
            return this;
        }

        public Builder<Type> addLikeCriterium(Type column, Object value) {
            criteria.add(Criterium.createLike(column, value));
            return this;
        }

        public Builder<Type> addLikeIgnoreCaseCriterium(Type column, Object value) {
            criteria.add(Criterium.createLikeIgnoreCase(column, value));
            return this;
        }

        public Builder<Type> addCriteria(Collection<Criterium<Type>> criteria) {
            this.criteria.addAll(criteria);
            return this;
        }

        public Builder<Type> setOrders(Collection<Order<Type>> orders) {
            this.orders = DomainUtils.softCopyList(orders);
            return this;
        }

        public Builder<Type> addOrder(Order<Type> order) {
            orders.add(order);
            return this;
        }

        public Builder<Type> addAscendantOrder(Type column) {
            orders.add(Order.createAscendant(column));
            return this;
        }

        public Builder<Type> addDescendantOrder(Type column) {
            orders.add(Order.createDescendant(column));
            return this;
        }

        public Builder<Type> addOrders(Collection<Order<Type>> orders) {
            this.orders.addAll(orders);
            return this;
        }

        /**
         * No range check here; a negative offset or limit is reported only when build runs the
         * constructor's guards.
         */
        public Builder<Type> setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder<Type> setLimit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Filter<Type> build() {
            return new Filter<>(this);
        }
    }

    private List<Criterium<Type>> criteria;
    private List<Order<Type>> orders;
    private long offset = 0;
    private Integer limit;

    /**
     * The lists are stored before guardInvariants runs, so the checks apply to the stored lists;
     * the getters return those references directly.
     */
    public Filter(Filter.Builder<Type> builder) {
        this.criteria = DomainUtils.softCopyUnmodifiableList(builder.criteria);
        this.orders = DomainUtils.softCopyUnmodifiableList(builder.orders);
        this.offset = builder.offset;
        this.limit = builder.limit;
        guardInvariants();
    }

    private void guardInvariants() {
        ValidationUtils.guardNotNullCollection(criteria, "criteria cannot have null");
        ValidationUtils.guardNotNullCollection(orders, "orders cannot have null");
        ValidationUtils.guardNotNegativeLong(offset, "offset must be not negative");
        // A null limit skips the check, while offset is a primitive long and is always checked.
        if (limit != null) {
            ValidationUtils.guardNotNegativeInt(limit, "limit must be null or not negative");
        }
    }

    public List<Criterium<Type>> getCriteria() {
        return criteria;
    }

    public List<Order<Type>> getOrders() {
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

    /**
     * Walks criteria before orders, keeping their sequence, and stops at the first column missing
     * from mapping. Example: criterium (A, EQUAL, 5) with mapping {A -> "a"} becomes ("a", EQUAL,
     * 5) with the same offset and limit.
     */
    public static <Tin,Tout> Filter<Tout> transform(Filter<Tin> input, Map<Tin,Tout> mapping) {
        Builder<Tout> res = new Builder<>();
        res.setOffset(input.getOffset());
        res.setLimit(input.getLimit());
        for (Criterium<Tin> criterium : input.getCriteria()) {
            // containsKey decides the error, so a key mapped to null passes here and then fails
            // the Criterium null-column guard.
            if (!mapping.containsKey(criterium.getColumn())) {
                throw new RuntimeException("unmapped criterium column: " + criterium.getColumn());
            }
            // The value comes from getValue and passes through copyObject again inside create.
            res.addCriterium(Criterium.create(mapping.get(criterium.getColumn()), criterium.getOperator(), criterium.getValue()));
        }
        for (Order<Tin> order : input.getOrders()) {
            if (!mapping.containsKey(order.getColumn())) {
                throw new RuntimeException("unmapped order column: " + order.getColumn());
            }
            res.addOrder(Order.create(mapping.get(order.getColumn()), order.getDirection()));
        }
        return res.build();
    }
}
