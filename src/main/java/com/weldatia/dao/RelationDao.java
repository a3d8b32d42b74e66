package com.weldatia.dao;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.List;
import java.util.Set;

/**
 * The DAO used to persist and access relations between {@link Entity}.
 */
public interface RelationDao {
    /**
     * Inserts relation between two entities. The type of relation is specified.
     * 
     * @param codeSubject code of subject
     * @param codeObject code of object
     * @param type relation type
     */
    void insertRelation(String codeSubject, String codeObject, String type);
    /**
     * Deletes relation when subjects, object, type are all specified.
     * 
     * @param codeSubject code of subject
     * @param codeObject code of object
     * @param type relation type
     */
    void deleteRelation(String codeSubject, String codeObject, String type);
    /**
     * List relations mathing some subject.
     * 
     * @param joinLabels join label
     * @param filter filter
     * @return list of {@link Relation}
     */
    List<Relation> selectRelations(Set<String> joinLabels, Filter<String> filter);
    /**
     * Count relations mathing some subject.
     * 
     * @param joinLabels join label
     * @param criteria filter
     * @return count of {@link Relation}
     */
    long countRelations(Set<String> joinLabels, Set<Criterium<String>> criteria);
}
