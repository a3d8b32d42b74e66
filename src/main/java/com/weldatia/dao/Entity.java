package com.weldatia.dao;

import com.weldatia.utils.DomainUtils;
import com.weldatia.utils.ValidationUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/** Represents business (or technical) entity in repository. Each entity
 * has unique code, name, creation time and type. Further entity can have
 * any number of join values with type (table) and column.
 */
public final class Entity {
    /**
     * All fields are set once in the constructor and there are no setters. joins is also wrapped
     * so it cannot be changed through getJoins.
     */
    private String code;
    private String name;
    private Date createdTimestamp;
    private String type;
    private Map<String, Object> joins;
    private String parentCode;
    
    /**
     * {@link Entity} builder, between instances on 
     * {@link Entity} and builder there shall be no 
     * dependencies
     */
    public static class Builder {
        
        private String code;
        private String name;
        private Date createdTimestamp;
        private String type;
        /**
         * Starts empty so that addJoin works without calling setJoins first. setJoins replaces
         * this map, so joins added before it are dropped.
         */
        private Map<String, Object> joins = new HashMap<>();
        private String parentCode;
        
        /**
         * Sets code of {@link Entity}.
         * 
         * @param code code of {@link Entity}
         * @return builder instance
         */
        public Builder setCode(String code) {
            this.code = code;
            return this;
        }
        /**
         * Sets name of {@link Entity}.
         * 
         * @param name name of {@link Entity}
         * @return builder instance
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }
        /**
         * Sets creation date of {@link Entity}.
         * 
         * @param createdTimestamp creation date of {@link Entity}
         * @return builder instance
         */
        public Builder setCreatedTimestamp(Date createdTimestamp) {
            this.createdTimestamp = DomainUtils.copyDate(createdTimestamp);
            return this;
        }
        /**
         * Sets type of {@link Entity}.
         * 
         * @param type type of {@link Entity}
         * @return builder instance
         */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        /**
         * Sets joins of {@link Entity}. Join
         * key shall indicate table (optionally with alias)
         * in which join is defined with . and then
         * column name of join itself.
         * 
         * @param joins joins of {@link Entity}
         * @return builder instance
         */
        public Builder setJoins(Map<String, Object> joins) {
            this.joins = DomainUtils.softCopyMap(joins);
            return this;
        }
        /**
         * Adds join of {@link Entity}. Join
         * key shall indicate table (optionally with alias)
         * in which join is defined with . and then
         * column name of join itself.
         * 
         * @param key joins key
         * @param value joins value
         * @return builder instance
         */
        public Builder addJoin(String key, Object value) {
            // The key is not checked here. An empty key is rejected only when build runs
            // guardInvariants.
            this.joins.put(key, value);
            return this;
        }
        /**
         * Sets parent code of {@link Entity}.
         * 
         * @param parentCode parent code of {@link Entity}
         * @return builder instance
         */
        public Builder setParentCode(String parentCode) {
            this.parentCode = parentCode;
            return this;
        }
        
        /**
         * Builds actual instance.
         * @return {@link Entity} instance
         */
        public Entity build() {
            return new Entity(this);
        }
        
    }
    /**
     * Basic constructor.
     * 
     * @param builder {@link Entity} builder
     */
    public Entity(Builder builder) {
        this.code = builder.code;
        this.name = builder.name;
        this.createdTimestamp = DomainUtils.copyDate(builder.createdTimestamp);
        this.type = builder.type;
        // Wrapped as unmodifiable so callers of getJoins cannot put or remove entries. Any change
        // has to go through a new Builder.
        this.joins = Collections.unmodifiableMap(DomainUtils.softCopyMap(builder.joins));
        this.parentCode = builder.parentCode;
        guardInvariants();
    }
    
    /**
     * Runs after every field is assigned, so a builder missing code, name, timestamp or type fails
     * at build time rather than later in a DAO. name must be non-null but may be empty.
     */
    private void guardInvariants() {
        ValidationUtils.guardNotEmpty(code, "code cannot be empty");
        ValidationUtils.guardNotNull(name, "name cannot be null");
        ValidationUtils.guardNotNull(createdTimestamp, "createdTimestamp cannot be null");
        ValidationUtils.guardNotEmpty(type, "type cannot be empty");
        
        ValidationUtils.guardNotEmptyStringInCollection(joins.keySet(), "joins cannot have empty key");
        // parentCode is optional. Null means no parent, but an empty string is rejected.
        if (parentCode != null) {
            ValidationUtils.guardNotEmpty(parentCode, "parentCode cannot be empty");
        }
    }
    
    /**
     * Code of {@link Entity}.
     * @return code code of {@link Entity}
     */
    public String getCode() {
        return code;
    }
    /**
     * Name of {@link Entity}.
     * @return name name of {@link Entity}
     */
    public String getName() {
        return name;
    }
    /**
     * Date of this {@link Entity} createtion.
     * @return date of this {@link Entity} createtion
     */
    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }
    /**
     * Type of {@link Entity}
     * 
     * @return type of {@link Entity}
     */
    public String getType() {
        return type;
    }
    /**
     * Joins of {@link Entity}. Join
     * key shall indicate table (optionally with alias)
     * in which join is defined with . and then
     * column name of join itself. 
     * 
     * @return joins joins of {@link Entity}
     */
    public Map<String, Object> getJoins() {
        return joins;
    }
    /**
     * Code of parent {@link Entity}.
     * 
     * @return code of parent {@link Entity}
     */
    public String getParentCode() {
        return parentCode;
    }
    
    @Override
    public int hashCode() {
        // Reflection covers every field, joins and timestamp included, so two entities are equal
        // only when all of them match. Keep hashCode and equals on the same basis.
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
