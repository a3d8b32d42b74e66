package com.weldatia.dao.repository;

/**
 * Converts values between object types and raw types of the underlying store.
 */
public interface RawTypeHandler {
    
    /**
     * Converts object value to raw value which can be stored in the underlying store.
     * @param value
     * @return raw value
     */
    public Object toRawType(Object value);
    
    /**
     * Converts raw value to object type value
     * @param value
     * @return object type value
     */
    public Object toObjectType(Object value);
}
