package com.weldatia.dao.relational;

import com.weldatia.dao.Entity;
import com.weldatia.utils.ValidationUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Relation is defined as follows:
 * <ul>
 *   <li>Relation connects two entities.</li>
 *   <li>Relation type defines the actual relationship.</li>
 *   <li>Relation is immutable, to modify the data delete the original relation and create new one.</li>
 * </ul> 
 */
public class Relation {

    /**
     * Builder for {@link Relation}
     */
    public static class Builder {
        /**
         * Builder fields are not checked until build(), so a builder may be filled in any order
         * and reused; each build() yields a new Relation.
         */
        private String code;
        private Entity subject;
        private Entity object;
        private String type;
        
        /**
         * @param code code to set
         * @return builder's instance
         */
        public Builder setCode(String code) {
            this.code = code;
            return this;
        }
        /**
         * @param subject subject to set
         * @return builder's instance
         */
        public Builder setSubject(Entity subject) {
            this.subject = subject;
            return this;
        }
        /**
         * @param object object to set
         * @return builder's instance
         */
        public Builder setObject(Entity object) {
            this.object = object;
            return this;
        }
        /**
         * @param type type to set
         * @return builder's instance
         */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        
        /** @return constructed instance */
        public Relation build() {
            return new Relation(this);
        }
    }
    
    private String code;
    private Entity subject;
    private Entity object;
    private String type;

    /**
     * Public, but still validates, so passing a half-filled Builder directly fails the same way as
     * build().
     */
    public Relation(Builder builder) {
        code = builder.code;
        subject = builder.subject;
        object = builder.object;
        type = builder.type;
        guardInvariants();
    }

    /**
     * Code and type must be non-empty and subject and object non-null, so any Relation obtained
     * from build() or create() has all four set.
     */
    private void guardInvariants() {
        ValidationUtils.guardNotEmpty(code, "code cannot be empty");
        ValidationUtils.guardNotNull(subject, "subject cannot be null");
        ValidationUtils.guardNotNull(object, "object cannot be null");
        ValidationUtils.guardNotEmpty(type, "type cannot be empty");
    }

    /** @return the code */
    public String getCode() {
        return code;
    }

    /** @return the subject */
    public Entity getSubject() {
        return subject;
    }

    /** @return the object */
    public Entity getObject() {
        return object;
    }

    /** @return the type */
    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Reflection-based equals and hashCode use all four fields, so two relations are equal
        // only when their subjects and objects are also equal by Entity.equals.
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
     * Static factory method
     * 
     * @param code the code
     * @param subject the subject
     * @param object the object
     * @param type the type
     * @return created instance
     */
    public static Relation create(
            String code,
            Entity subject,
            Entity object,
            String type) {
        return new Builder().setCode(code).setSubject(subject).setObject(object).setType(type).build();
    }
}
