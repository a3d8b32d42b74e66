/*
 * Declares the MyBatis mapper that MyBatisRelationDao fetches from each session. The @Param names
 * are how the mapped statements refer to each argument.
 */
package com.weldatia.dao.mybatis;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface MyBatisRelationMapper {

	void insertRelation(@Param("subjectCode") String subjectCode, @Param("objectCode") String objectCode, @Param("type")String type);
	
	void deleteRelation(@Param("subjectCode") String subjectCode, @Param("objectCode") String objectCode, @Param("type")String type);
	
	/**
	 * Each join map goes from table to columns, and the filter's labels are already rewritten into
	 * aliases such as s.xyz or rt.name.
	 */
	List<Map<String,Object>> selectRelations(
			@Param("subjectJoins") Map<String,Set<String>> subjectJoins, 
			@Param("objectJoins") Map<String,Set<String>> objectJoins, 
			@Param("filter")Filter<String> filter);
		
	/**
	 * Takes only table names and criteria, with no columns and no paging.
	 */
	long countRelations(
			@Param("subjectTables")Set<String> subjectTables, 
			@Param("objectTables")Set<String> objectTables, 
			@Param("criteria")Set<Criterium<String>> criteria);

}
