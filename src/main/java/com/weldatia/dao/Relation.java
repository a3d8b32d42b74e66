package com.weldatia.dao;

import com.weldatia.utils.ValidationUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/** Represents relation between two {@link Entity}. 
 * Subject has some relation to object.
 */
public class Relation {
    /**
     * subject and object hold whole Entity instances, while RelationDao works with their codes.
     */
    private Entity subject;
    private Entity object;
    private String type;
    /**
     * Relation builder, with no dependencies between {@link Relation}
     * instances and builder.
     */
    public static class Builder {
        private Entity subject;
        private Entity object;
        private String type;
        /**
         * Subject of this relation
         * @param subject entity
         * @return builder
         */
        public Builder setSubject(Entity subject) {
            this.subject = subject;
            return this;
        }
        /**
         * Object of this relation
         * @param object entity
         * @return builder
         */
        public Builder setObject(Entity object) {
            this.object = object;
            return this;
        }
        /**
         * Relation type
         * @param type type
         * @return builder
         */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        
        
        /**
         * Builds actual instance.
         * @return {@link Relation} instance
         */
        public Relation build() {
            return new Relation(this);
        }
    }
    /**
     * Basic constructor.
     * @param builder relation builder
     */
    public Relation(Builder builder) {
        this.subject = builder.subject;
        this.object = builder.object;
        this.type = builder.type;
        guardInvariants();
    }
    
    /**
     * Both ends must be present and type must be non-empty. Nothing checks that subject and object
     * differ, so a relation from an entity to itself is accepted.
     */
    private void guardInvariants() {
        ValidationUtils.guardNotNull(subject, "subject cannot be null");
        ValidationUtils.guardNotNull(object, "object cannot be null");
        ValidationUtils.guardNotEmpty(type, "type cannot be empty");
    }
    
    
    /**
     * Subject of this relation
     * @return subject
     */
    public Entity getSubject() {
        return subject;
    }
    /**
     * Object of this relation
     * @return object
     */
    public Entity getObject() {
        return object;
    }
    /**
     * Type of relation
     * @return type
     */
    public String getType() {
        return type;
    }
    
    
    @Override
    public int hashCode() {
        // Reflection compares subject and object through Entity.equals. Relations match only when
        // both entities match in every field, joins included, and the types are equal.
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
     * Creates relationship instance
     * @param subject subject
     * @param object object
     * @param type type
     * @return {@link Relation} instance
     */
    public static Relation create(Entity subject, Entity object, String type) {
        // Shortcut for the builder, with the same checks.
        return new Builder().setSubject(subject).setObject(object)
                .setType(type).build();
    }
}
