/*
 * Inserts, deletes, lists and counts relations through MyBatis, opening a new SqlSession from the
 * held factory on every call and closing it in a finally block. Only the two write methods commit
 * before closing. Before a select, labels such as "subject.address.city" are grouped per side into
 * table-to-column maps, and filter column labels are rewritten to query aliases. Each returned row
 * map then has its keys lowercased and is rebuilt into a Relation holding subject and object
 * Entity values with their joined data. Instances come only from create, which rejects a null
 * factory.
 */
package com.weldatia.dao.relational;

import com.weldatia.dao.Entity;
import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;
import com.weldatia.dao.filter.Order;
import com.weldatia.utils.DomainUtils;
import com.weldatia.utils.ValidationUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * MyBatis implementation of {@link RelationDao}.
 */
public class MyBatisRelationDao implements RelationDao {
    
    /**
     * Assigned only in create and checked non-null there; every DAO method opens its own
     * short-lived session from it.
     */
    private SqlSessionFactory sqlSessionFactory;
    
    private MyBatisRelationDao() {}
    
    private void guardInvariants() {
        ValidationUtils.guardNotNull(sqlSessionFactory, "sqlSessionFactory cannot be null");
    }

    @Override
    public void insertRelation(String code, String subjectCode, String objectCode, String type) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
            mapper.insertRelation(code, subjectCode, objectCode, type);
            // openSession() with no arguments does not auto-commit, so without this call the
            // insert would be lost when the session closes.
            session.commit();
        } finally {
            session.close();
        }
    }

    @Override
    public void deleteRelation(String code) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
            mapper.deleteRelation(code);
            session.commit();
        } finally {
            session.close();
        }
    }
    
    @Override
    public List<Relation> selectRelations(Set<String> joinsData, Filter<String> filter) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);

            // A null joinsData or filter throws here, because both transforms iterate over them
            // directly.
            List<Map<String, Object>> rels = mapper.selectRelations(transformSubjectJoinLabels(joinsData),
                    transformObjectJoinLabels(joinsData),
                    transformFilter(filter));
            if (rels == null || rels.isEmpty()) {
                return Collections.<Relation>emptyList();
            }
            
            List<Relation> res = new ArrayList<Relation>();
            for (Map<String, Object> rel : rels) {
                // Lowercasing lets the lookups below, such as "subject_code", work whatever key
                // case the result map carries.
                rel = convertKeysToLowerKeys(rel);
                Relation.Builder builder = new Relation.Builder();
                builder.setCode((String) rel.get("code"));
                builder.setType((String) rel.get("type"));
                
                Entity.Builder subjectBuilder = new Entity.Builder();
                subjectBuilder.setCode((String) rel.get("subject_code"));
                subjectBuilder.setName((String) rel.get("subject_name"));
                subjectBuilder.setType((String) rel.get("subject_type"));
                subjectBuilder.setCreatedTimestamp((Date) rel.get("subject_created_timestamp"));
                subjectBuilder.setParentCode((String) rel.get("subject_parent_code"));            
                // Each "subject." label is read from the row under the label with every dot
                // replaced by an underscore. For example, "subject.address.city" is read from key
                // "subject_address_city" and stored on the entity as "address.city", after the
                // 8-character prefix is dropped. Timestamps go through DomainUtils.copyDate, and a
                // missing key yields a null join value.
                for (String label : joinsData) {
                    if (!label.startsWith("subject.")) {
                        continue;
                    }
                    Object obj = rel.get(label.replaceAll("\\.", "_"));
                    if (obj != null && (obj instanceof Timestamp)) {
                        obj = DomainUtils.copyDate((Date) obj);
                    }
                    subjectBuilder.addJoin(label.substring(8), obj);
                }
                builder.setSubject(subjectBuilder.build());

                Entity.Builder objectBuilder = new Entity.Builder();
                objectBuilder.setCode((String) rel.get("object_code"));
                objectBuilder.setName((String) rel.get("object_name"));
                objectBuilder.setType((String) rel.get("object_type"));
                objectBuilder.setCreatedTimestamp((Date) rel.get("object_created_timestamp"));
                objectBuilder.setParentCode((String) rel.get("object_parent_code"));            
                // This mirrors the subject loop, using the 7-character "object." prefix.
                for (String label : joinsData) {
                    if (!label.startsWith("object.")) {
                        continue;
                    }
                    Object obj = rel.get(label.replaceAll("\\.", "_"));
                    if (obj != null && (obj instanceof Timestamp)) {
                        obj = DomainUtils.copyDate((Date) obj);
                    }
                    objectBuilder.addJoin(label.substring(7), obj);
                }
                builder.setObject(objectBuilder.build());
                
                // build runs Relation's checks, so a row with an empty code or type, or a null
                // subject or object, throws and aborts the whole select.
                res.add(builder.build());
            }
            
            return res;
        } finally {
            session.close();
        }
    }

    @Override
    public long countRelations(Set<String> joinsData, Set<Criterium<String>> criteria) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            Set<String> subjectTables = new HashSet<String>();
            Set<String> objectTables = new HashSet<String>();
            // Only the table part of each label is kept, so "subject.address.city" adds "address"
            // to subjectTables, and repeated tables collapse in the set. A label with neither
            // prefix throws, whereas selectRelations skips such labels.
            for (String join : joinsData) {
                if (join.startsWith("subject.")) {
                    subjectTables.add(join.substring(8).split("\\.")[0]);
                } else if (join.startsWith("object.")) {
                    objectTables.add(join.substring(7).split("\\.")[0]);
                } else {
                    throw new RuntimeException("unknown join: join = " + join);
                }
            }
            Set<Criterium<String>> transformedCriteria = new HashSet<Criterium<String>>();
            // Criterion columns are relabeled the same way transformFilter does it.
            for (Criterium<String> crit : criteria) {    
                transformedCriteria.add(Criterium.create(transformColumnLabel(crit.getColumn()), crit.getOperator(), crit.getValue()));
            }
            
            MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
            return mapper.countRelations(subjectTables, objectTables, transformedCriteria);
        } finally {
            session.close();
        }
    }
    
    /**
     * This groups subject labels by table, so "subject.address.city" and "subject.address.zip"
     * give {"address": {"city", "zip"}}. Each label needs at least three dot-separated parts;
     * "subject.name" splits into two parts, and parts[2] then throws
     * ArrayIndexOutOfBoundsException.
     */
    private Map<String, Set<String>> transformSubjectJoinLabels(Set<String> joins) {
        Map<String, Set<String>> res = new HashMap<String, Set<String>>();
        for (String join : joins) {
            if (! join.startsWith("subject.")) {
                continue;
            }
            
            String[] parts = join.split("\\.", 3);
            if (! res.containsKey(parts[1])) {
                res.put(parts[1], new HashSet<String>());
            }
            res.get(parts[1]).add(parts[2]);
        }
        return res;
    }
    
    /**
     * This is the same grouping for "object." labels, with the same three-part requirement.
     */
    private Map<String, Set<String>> transformObjectJoinLabels(Set<String> joins) {
        Map<String, Set<String>> res = new HashMap<String, Set<String>>();
        for (String join : joins) {
            if (! join.startsWith("object.")) {
                continue;
            }
            
            String[] parts = join.split("\\.", 3);
            if (! res.containsKey(parts[1])) {
                res.put(parts[1], new HashSet<String>());
            }
            res.get(parts[1]).add(parts[2]);
        }
        return res;
    }
    
    /**
     * Offset, limit, criteria and orders are copied into a new Filter with every column relabeled,
     * and the caller's filter is not modified.
     */
    private Filter<String> transformFilter(Filter<String> filter) {
        Filter.Builder<String> res = new Filter.Builder<String>();
        res.setOffset(filter.getOffset());
        res.setLimit(filter.getLimit());
        for (Criterium<String> crit : filter.getCriteria()) {
            res.addCriterium(Criterium.create(transformColumnLabel(crit.getColumn()), crit.getOperator(), crit.getValue()));
        }
        for (Order<String> ord : filter.getOrders()) {
            res.addOrder(Order.create(transformColumnLabel(ord.getColumn()), ord.getDirection()));
        }
        return res.build();
    }
    
    /**
     * This maps labels to query aliases: "type" becomes "r.type", "subject.name" becomes "s.name"
     * and "object.code" becomes "o.code". A deeper label has only its first dot replaced, so
     * "subject.address.city" becomes "subject_address.city". A label without dots, other than
     * "type", is returned unchanged; for example, "code" stays "code".
     */
    private String transformColumnLabel(String source) {
        if (source.equals("type")) {
            return "r.type";
        } else if (source.matches("^subject\\.[^\\.]+")) {
            return "s." + source.substring(8);
        } else if (source.matches("^object\\.[^\\.]+")) {
            return "o." + source.substring(7);
        } else {
            return source.replaceFirst("\\.", "_"); 
        }
    }
    
    /**
     * If two keys differ only by case, the one iterated later overwrites the earlier one.
     */
    private Map<String, Object> convertKeysToLowerKeys(Map<String, Object> source) {
        Map<String, Object> res = new HashMap<String, Object>(source.size());
        for (String key : source.keySet()) {
            res.put(key.toLowerCase(), source.get(key));
        }
        return res;
    }    
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * Static factory
     * 
     * @param sqlSessionFactory session factory
     * @return created
     */
    public static MyBatisRelationDao create(SqlSessionFactory sqlSessionFactory) {
        // The constructor is private, so this is the only way to obtain an instance, and the
        // factory is validated right after assignment.
        MyBatisRelationDao res = new MyBatisRelationDao();
        res.sqlSessionFactory = sqlSessionFactory;
        res.guardInvariants();
        return res;
    }
}
