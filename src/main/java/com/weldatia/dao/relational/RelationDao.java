package com.weldatia.dao.relational;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Set;

/**
 * See {@link Relation} to understand the relation model.
 * This DAO takes care of the compound queries (joins), besides basic CRUD.
 * See the DB schema to understand what is possible to join.
 */
public interface RelationDao {

    /**
     * @param code the relation code
     * @param subjectCode the subject code
     * @param objectCode the object code
     * @param type the type
     */
    void insertRelation(String code, String subjectCode, String objectCode, String type);
    
    /**
     * @param code the relation code
     */
    void deleteRelation(String code);
    
    /**
     * @param joinsData labels of the joined data, prefixed by "subject." or "object."
     * @param filter filters relation columns
     * @return a list of relations
     */
    List<Relation> selectRelations(Set<String> joinsData, Filter<String> filter);
    
    /**
     * @param joinsData labels of the joined data, prefixed by "subject." or "object."
     * @param criteria filters relation columns
     * @return number of relations selected
     */
    long countRelations(Set<String> joinsData, Set<Criterium<String>> criteria);
    
}
