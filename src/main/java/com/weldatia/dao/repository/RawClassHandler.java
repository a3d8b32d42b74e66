package com.weldatia.dao.repository;

import com.weldatia.dao.Filter;
import com.weldatia.dao.RawRecord;
import com.weldatia.dao.RawUpdate;

import java.util.Map;
import java.util.Set;

/**
 * Class handler for mongoDB/postgreSQL like repositories.
 */
public interface RawClassHandler {
    
    /**
     * Gets collection for class. For sql databases, collection maps in general to tables. But the
     * class handler can decide to build arbitrary tables for a collection.
     * @param <T>
     * @param clazz
     * @return table name
     */
    public <T> String getCollection(Class<T> clazz);
    
    /**
     *  Gets key of the entity..
     * @param <T>
     * @param entity
     * @return value of key
     */
    public <T> Object getIdFieldValue(T entity);
    
    /**
     * Gets raw fields for given class. For no sql entities, this is simply the class fields. For 
     * normal repositories, this must be fields, corresponding to columns in a table.
     * @param <T>
     * @param clazz
     * @return fields of class
     */
    public <T> Set<String> getRawFields(Class<T> clazz);
    
    /**
     * Converts given fields to the corresponding fields in the underlying database. Returns null if no 
     * field is matching.
     * @param <T> type of entity
     * @param clazz entity class
     * @param fields object fields
     * @return corresponding fields in database, or null if no fields match.
     */
    public <T> Set<String> toRawFields(Class<T> clazz, Set<String> fields);
    
    /**
     * Converts object filters to raw type filters. Returns null if no filter is matching.
     * @param <T> type of entity
     * @param clazz entity class
     * @param filters filters to convert
     * @return raw filters, or null if no filter matches
     */
    public <T> Filter toRawFilter(Class<T> clazz, Filter filters);
    
    /**
     * Converts map field and values of given entity into a raw record, which maps this 
     * entity into the database. 
     * @param <T>
     * @param entity
     * @param fields
     * @return raw record
     */
    public <T> RawRecord toRawRecord(T entity, Map<String, ? extends Object> fields);
    
    /**
     * Converts entity fields and values of an updated entity into a raw update, which maps this entity update
     * into the underlying database update statement.
     * @param <T>
     * @param entity
     * @return raw update of entity
     */
    public <T> RawUpdate toRawUpdate(T entity);
    
    /**
     * Converts given fields and values entities into a raw update, which maps this entity update
     * into the underlying database update statement.
     * @param <T>
     * @param entity
     * @param fields
     * @return raw update
     */
    public <T> RawUpdate toRawUpdate(Class<T> entity, Map<String, ? extends Object> fields);
    
    /**
     * Converts raw record to corresponding object.
     * @param <T> type of entity
     * @param clazz desired object class
     * @param rawRecord raw record
     * @return object of given calss
     */
    public <T> T toObject(Class<T> clazz, RawRecord rawRecord);
    
    /**
     * Gets fields of raw object as map of typed object objects of given types.
     * @param <T>
     * @param entityType
     * @param fieldTypes
     * @param record
     * @return field value mapping. Field value will be null for a field which does not exist in raw object
     */
    public <T> Map<String, Object> toObjectFields(Class<T> entityType, Map<String, ? extends Class<?>> fieldTypes, RawRecord record);
}
