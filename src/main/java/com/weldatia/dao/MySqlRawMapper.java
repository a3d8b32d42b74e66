/*
 * Declares MyBatis mapper operations for a table given at call time: inserting one row or many,
 * selecting rows as column-to-value maps under a Filter, and counting, deleting or updating the
 * rows matched by a criteria list.
 */
package com.weldatia.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface MySqlRawMapper {
    void insertRecord(@Param("table") String table, @Param("fields") List<String> fields, @Param("values") List<Object> values);

    void insertRecords(@Param("table") String table, @Param("fields") List<String> fields, @Param("values") List<List<Object>> values);
    
    List<Map<String, Object>> selectRecords(@Param("table") String table, @Param("fields") List<String> fields, @Param("filter") Filter filter);
    
    long countRecords(@Param("table") String table, @Param("criteria") List<Criterium> criteria);
    
    int deleteRecords(@Param("table") String table, @Param("criteria") List<Criterium> criteria);
    
    /**
     * With MyBatis, an int result on an update or delete statement is the number of affected rows.
     */
    int updateRecords(@Param("table") String table, @Param("criteria") List<Criterium> criteria, @Param("fields") List<Map<String, Object>> fields);
}
