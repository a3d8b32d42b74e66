package com.weldatia.dao;

import com.weldatia.utils.ValidationUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents profile of an entity
 */
public final class EntityProfile {
    /**
     * Fields are assigned only in the constructor and have no setters.
     */
    private String entityCode;
    private String profileKey;
    private String profileValue;
    /**
     * Entity profile builder, shall not have dependencies on {@link EntityProfile} instances.
     */
    public static class Builder {
        private String entityCode;
        private String profileKey;
        private String profileValue;
        /**
         * Sets entity code of {@link EntityProfile}.
         * 
         * @param entityCode entity code of {@link EntityProfile}
         * @return builder instance
         */
        public Builder setEntityCode(String entityCode) {
            this.entityCode = entityCode;
            return this;
        }
        /**
         * Sets profile key of {@link EntityProfile}.
         * 
         * @param profileKey profile key of {@link EntityProfile}
         * @return builder instance
         */
        public Builder setProfileKey(String profileKey) {
            this.profileKey = profileKey;
            return this;
        }
        /**
         * Sets profile value of {@link EntityProfile}.
         * 
         * @param profileValue profile value of {@link EntityProfile}
         * @return builder instance
         */
        public Builder setProfileValue(String profileValue) {
            this.profileValue = profileValue;
            return this;
        }
         
        /**
         * Builds actual instance.
         * @return {@link EntityProfile} instance
         */
        public EntityProfile build() {
            return new EntityProfile(this);
        }
    }
    
    /**
     * Basic constructor.
     * @param builder entity profile builder
     */
    public EntityProfile(Builder builder) {
        this.entityCode = builder.entityCode;
        this.profileKey = builder.profileKey;
        this.profileValue = builder.profileValue;
        guardInvariants();
    }
    
    /**
     * entityCode and profileKey must be non-empty. profileValue is not checked, so a profile with
     * a null value can be built and stored.
     */
    private void guardInvariants() {
        ValidationUtils.guardNotEmpty(entityCode, "entityCode cannot be empty");
        ValidationUtils.guardNotEmpty(profileKey, "profileKey cannot be empty");
        ValidationUtils.guardNotNull(profileKey, "profileKey cannot be null");
    }
    
    /**
     * Code of {@link Entity}.
     * @return entity code
     */
    public String getEntityCode() {
        return entityCode;
    }
    /**
     * Profile key identifying profile of {@link Entity}.
     * @return profile key
     */
    public String getProfileKey() {
        return profileKey;
    }
    /**
     * Profile value.
     * @return profile value
     */
    public String getProfileValue() {
        return profileValue;
    }
    
    
    @Override
    public int hashCode() {
        // Equality and hash use all three fields through reflection. Two profiles that differ only
        // in value are therefore distinct, for example in a set passed to insertEntityProfiles.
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
     * Creates instance with basic members.
     * @param entityCode entity code
     * @param profileKey profile key
     * @param profileValue profile value
     * @return entity profile
     */
    public static EntityProfile create(String entityCode, String profileKey, String profileValue) {
        // Shortcut for the builder. It runs the same invariant checks and throws the same way on
        // an empty code or key.
        return new Builder().setEntityCode(entityCode).setProfileKey(profileKey)
                .setProfileValue(profileValue).build();
    }
}
