package com.weldatia.dao.relational;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * MyBatis mapper used by {@link MyBatisRelationDao}.
 */
public interface MyBatisRelationMapper {
    
    void insertRelation(
            @Param("code") String code,
            @Param("subject_code") String subjectCode,
            @Param("object_code") String objectCode,
            @Param("type") String type);    

    void deleteRelation(@Param("code") String code);

    /**
     * 
     * @param subjectJoins related to the subject, the param represents map entity type -> subproperties to join
     * @param objectJoins related to the object, the param represents map entity type -> subproperties to join
     * @param filter filter
     * @return list of this relation properties (including subject + object properties)
     */
    List<Map<String, Object>> selectRelations(
            @Param("subjectJoins") Map<String, Set<String>> subjectJoins,
            @Param("objectJoins") Map<String, Set<String>> objectJoins,
            @Param("filter") Filter<String> filter);

    /**
     * The table sets hold only table names taken from join labels, and criteria already carry SQL
     * column names such as "s.name".
     */
    long countRelations(
            @Param("subjectTables") Set<String> subjectTables,
            @Param("objectTables") Set<String> objectTables,
            @Param("criteria") Set<Criterium<String>> criteria);
}
