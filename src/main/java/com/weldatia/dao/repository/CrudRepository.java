package com.weldatia.dao.repository;

import com.weldatia.dao.Criterium;
import com.weldatia.dao.Filter;

import java.util.List;
import java.util.Map;

/**
 * Interface typical objects repositories should adhere to. This interface makes mongoDB/postreSQL like handling support
 * for key CRUD operations.
 */
public interface CrudRepository {
    /**
     * Inserts the entity. The id of the entity is automatically ignored (as it is the case for auto incremented
     * ids in case of sql like entities.
     * @param <T> type of the entity
     * @param entity
     * @return entity with (generated) id set
     */
    public <T> T insert(T entity);
    
    /**
     * Inserts the entity with given values for values for fields.
     * @param <T> type of the entity
     * @param entity
     * @param values
     * @return entity with (generated) id set
     */
    public <T> T insert(T entity, Map<String, ? extends Object> values);
    
    
    /**
     * Selects all entities of given type which adhere to filter. If no filters are needed, pass PassthroughFilter.getInstance()
     * as filter parameter.
     * @param <T> type of the entity
     * @param clazz
     * @param filter
     * @return list of selected entities
     */
    public <T> List<T> selectList(Class<T> clazz, Filter filter);    
    
    /**
     * Select single entity by id. Null is returned if entity does not exist.
     * @param <T> type of the entity
     * @param clazz
     * @param id
     * @return  entity or null if entity does not exist
     */
    public <T> T selectSingle(Class<T> clazz, String id);
    
    /**
     * Get entity of given of given class based on criteria. See Criterium class for available criteria.
     * Returns null if entity does not exist.
     * @param <T> type of the entity
     * @param clazz
     * @param criteria
     * @return  entity or null if entity does not exist
     */
    public <T> T selectSingle(Class<T> clazz, List<Criterium> criteria);
    
    /**
     * Select entity of given class and given id. If entity does not exist, fallback is returned.
     * @param <T>
     * @param clazz entity class
     * @param id id of entity to select
     * @param fallback entity to return if object with id does not exist
     * @return entity with id or fallback if entity does not exist
     */
    public <T> T selectSingle(Class<T> clazz, String id, T fallback);
    
    /**
     * Get entity of given of given class based on criteria. See Criterium class for available criteria.
     * Returns fallback if entity does not exist.
     * @param <T> type of entity
     * @param clazz entity class
     * @param criteria
     * @param fallback object to return if entity does not exist
     * @return  entity or fallback if entity does not exist
     */
    public <T> T selectSingle(Class<T> clazz, List<Criterium> criteria, T fallback);
    
    /**
     * Selects field value of object of given type with given id and with name and desired value type. If object 
     * or field does not exist, null is returned.
     * @param <T> type of entity
     * @param <U> type of field
     * @param entityClass class of entity
     * @param id id of obejct
     * @param name name of field
     * @param valueClass class of field
     * @return value of field or null if object or field does not exist
     */
    public <T, U> U selectField(Class<T> entityClass, String id, String name, Class<U> valueClass);
    
    /**
     * Selects multiple fields of object of given type, with id and fields with earlier specified names and earlier specified
     * of types. 
     * The fields parameter must specify the names of the fields and their respective class of field.
     * E.g. if field with name a of type Double and field with name b of type String should be selected, the fields
     * parameter must have ("a" -> Double.class, "b" -> String.class). If a field should not exist, the corresponding 
     * value of the field will be set to null in the returned map.
     * @param <T> type of entity 
     * @param clazz
     * @param id key of entity
     * @param fields map of field names and types
     * @return value of fields as map of field names and values if object exists, or null if no such object exists
     */
    public <T> Map<String, Object> selectFields(Class<T> clazz, String id, Map<String, ? extends Class<?>> fields);
    
    /**
     * Updates non id entries of entity with given entity.
     * @param <T> type of entity
     * @param entity
     * @return entity
     */
    public <T> T update(T entity);
    
    /**
     * Update single object with values of given map.
     * @param <T> type of entity
     * @param clazz class of entity
     * @param id key of entity
     * @param values map of fields and values
     */
    public <T> void update(Class<T> clazz, String id, Map<String, ? extends Object> values);
    
    /**
     * Delete single entity with given class and id. If entity does not exist, nothing happens.
     * @param <T> type of entity 
     * @param clazz
     * @param id key of entity
     */
    public <T> void delete(Class<T> clazz, String id);
}
