package com.weldatia.dao.mybatis;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper interface used in {@link MyBatisEntityDao}.
 */
public interface MyBatisEntityMapper {
    
    /**
     * This method insert entity core information to 
     * database. Entity is never stored in database
     * without its core information.
     * 
     * @param code entity code
     * @param name entity name
     * @param createdTimestamp creation date
     * @param parentCode parent entity code
     * @param type entity type
     */
    void insertEntityCore(@Param("code") String code, @Param("name") String name,
                          @Param("createdTimestamp") Date createdTimestamp, @Param("parent_code") String parentCode, @Param("type") String type);
    
    
    /**
     * Insert joins to an existing entity.
     * 
     * @param code entity code
     * @param table table
     * @param joins joins to be inserted
     */
    void insertEntityJoins(@Param("code") String code, @Param("table") String table, @Param("join") Map<String, Object> joins);
    /**
     * Deletes all entity joins associated with given code and table (alias).
     * 
     * @param code entity code
     * @param table table alias
     */
    void deleteEntityJoins(@Param("code") String code, @Param("table") String table);
    
    /**
     * Selects entity core together with specified join columns.
     * 
     * @param joins join columns grouped by table
     * @param filter filter with transformed column names
     * @return selected rows
     */
    List<Map<String, Object>> selectEntities(@Param("joins") Map<String, Set<String>> joins, @Param("filter") Filter<String> filter);
    
    /**
     * Counts entities matching the criteria.
     * 
     * @param tables join tables
     * @param criteria criteria with transformed column names
     * @return number of entities
     */
    long countEntities(@Param("tables") Set<String> tables, @Param("criteria") Set<Criterium<String>> criteria);
    
    /**
     * Deletes all entities from a specified code.
     * @param code code of entity to delete
     */
    void deleteEntity(@Param("code") String code);
    
    /**
     * Updates entity name.
     * 
     * @param code entity code
     * @param newName new name
     */
    void updateEntityName(@Param("code") String code, @Param("name") String newName);
    /**
     * Updates entity join for an existing join.
     * 
     * @param code entity code
     * @param table table alias of join
     * @param column column af table alias
     * @param joinValue new join value
     */
    void updateEntityJoin(@Param("code") String code, @Param("table") String table, 
            @Param("column") String column, @Param("value") Object joinValue);
       
}
