/*
 * Declares the MyBatis mapper for entity profile key/value rows. It inserts one pair per entity
 * code, and deletes, selects or counts the rows that match the given criteria or filter, with each
 * argument bound under its @Param name.
 */
package com.weldatia.dao.mybatis;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

public interface MyBatisEntityProfileMapper {

	void insertEntityProfile(@Param("entity_code")String entityCode, @Param("profile_key")String key, @Param("profile_value")String value);
	
	void deleteEntityProfiles(@Param("criteria")Set<Criterium<String>> criteria);
	
	List<Map<String,String>> selectEntityProfiles(@Param("filter")Filter<String> filter);
	
	long countEntityProfiles(@Param("criteria")Set<Criterium<String>> criteria);
	
}
