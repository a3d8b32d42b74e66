package com.weldatia.dao;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** DAO providig functionality of inserting/deleting {@link Entity} in
 * repository.
 */
public interface EntityDao {
    /**
     * Inserts entity and all its joins into repository.
     * 
     * @param entity {@link Entity}
     */
    void insertEntity(Entity entity);
    /**
     * Deletes entity with specified code.
     * 
     * @param code entity code to be deleted
     */
    void deleteEntity(String code);
    /**
     * Select given {@link Entity} according to filter. All entity code and entity type
     * column names are in form key (filter has no domain object, and in providing join
     * information, type is treated as a join of entity so it can be sorted, filtered, etc.) 
     * 
     * @param joinLabels data column names. All data column names are in form 
     * table.column, optionally with alias
     * @param filter {@link Filter} application filter
     * @return list of selected {@link Entity}
     */
    List<Entity> selectEntities(Set<String> joinLabels, Filter<String> filter);
    /**
     * Counts number of selected entities according to filters and joins used
     * for filtering. All entity code and entity type
     * column names are in form key (filter has no domain object, and in providing join
     * information, type is treated as a join of entity so it can be sorted, filtered, etc.) 
     * 
     * @param joinLabels data column names. All data column names are in form 
     * table.column, optionally with alias
     * @param criteria filtering criteria
     * @return number of selected {@link Entity}
     */
    long countEntities(Set<String> joinLabels, Set<Criterium<String>> criteria);
    /**
     * Update name of the entity.
     * 
     * @param code entity code
     * @param newName new name
     */
    void updateEntityName(String code, String newName);
    /**
     * Insert joins to an existing entity.
     * 
     * @param code entity code
     * @param tableAlias table alias
     * @param joins joins to be inserted
     */
    void insertEntityJoins(String code, String tableAlias, Map<String, Object> joins);
    /**
     * Updates entity join for an existing join.
     * 
     * @param code entity code
     * @param join join label in form 'alias.column'
     * @param joinValue new join value
     */
    void updateEntityJoin(String code, String join, Object joinValue);
    /**
     * Deletes all entity joins associated with given code and table (alias).
     * 
     * @param code entity code
     * @param tableAlias table alias
     */
    void deleteEntityJoins(String code, String tableAlias);
}
