/*
 * Implements RelationDao over MyBatis. Each operation opens its own SqlSession from the factory,
 * gets a MyBatisRelationMapper from it, runs one statement and closes the session in finally.
 * Writes commit before closing. Selects first turn dotted join labels such as
 * "subject.address.city" into per-side maps from table to columns, and rewrite filter column
 * labels into SQL aliases. The rows that come back are then rebuilt into Relation objects, each
 * holding a subject Entity and an object Entity. The factory, set once through Builder and checked
 * for null, is the only state shared between calls.
 */
package com.weldatia.dao.mybatis;

import com.weldatia.dao.Entity;
import com.weldatia.dao.Relation;
import com.weldatia.dao.RelationDao;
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

public class MyBatisRelationDao implements RelationDao {

	/**
	 * No session is kept between calls; every method opens a fresh one from this factory.
	 */
	private SqlSessionFactory sqlSessionFactory;
	
	public static class Builder {
		
		private SqlSessionFactory sqlSessionFactory;
		
		public Builder setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
			this.sqlSessionFactory = sqlSessionFactory;
			return this;
		}
		
		public MyBatisRelationDao build() {
			return new MyBatisRelationDao(this);
		}
		
		
	}
	
	public MyBatisRelationDao(Builder builder) {
		this.sqlSessionFactory = builder.sqlSessionFactory;
		// Runs after the field is copied, so a DAO cannot exist without a factory.
		guardInvariants();
	}
	
	private void guardInvariants() {
		ValidationUtils.guardNotNull(sqlSessionFactory, "sqlSessionFactory cannot be null");
	}
	
	@Override
	public void insertRelation(String subjectCode, String objectCode, String type) {
		SqlSession session = sqlSessionFactory.openSession();
		try {
			MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
			mapper.insertRelation(subjectCode, objectCode, type);
			// The no-argument openSession() gives a session without auto-commit, so the insert
			// would be discarded on close without this call.
			session.commit();
		} finally {
			// Closing in finally releases the session even when the mapper throws.
			session.close();
		}	
	}
	
	@Override
	public void deleteRelation(String subjectCode, String objectCode, String type) {
		SqlSession session = sqlSessionFactory.openSession();
		try {
			MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
			mapper.deleteRelation(subjectCode, objectCode, type);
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
			// Subject and object labels go to separate maps, and filter columns are rewritten
			// (e.g. "subject.type" becomes "st.name") before the query runs.
			List<Map<String,Object>> rels = mapper.selectRelations(
					transformSubjectJoinLabels(joinsData), 
					transformObjectJoinLabels(joinsData), 
					transformFilter(filter));
			if (rels == null || rels.isEmpty()) {
				return Collections.emptyList();
			}
			List<Relation> res = new ArrayList<>();
			for (Map<String,Object> rel : rels) {
				// Every lookup below uses lowercase keys, so rows work whatever case the column
				// labels come back in.
				rel = convertKeysToLowerKeys(rel);
				Relation.Builder builder = new Relation.Builder().setType((String)rel.get("type"));
				Entity.Builder subjectBuilder = new Entity.Builder()
						.setCode((String)rel.get("subject_code"))
						.setName((String)rel.get("subject_name"))
						.setType((String)rel.get("subject_type"))
						.setCreatedTimestamp((Date)rel.get("subject_created_timestamp"))
						.setParentCode((String)rel.get("subject_parent_code"));
				// For the label "subject.address.city", the value is read from key
				// "subject_address_city" and stored on the subject under "address.city". Timestamp
				// values are replaced by DomainUtils.copyDate's result.
				for (String label : joinsData) {
					if (!label.startsWith("subject.")) {
						continue;
					}
					Object obj = rel.get(label.replaceAll("\\.", "_"));
					if (obj != null && obj instanceof Timestamp) {
						obj = DomainUtils.copyDate((Date)obj);
					}
					subjectBuilder.addJoin(label.substring(8), obj);
				}
				builder.setSubject(subjectBuilder.build());
				Entity.Builder objectBuilder = new Entity.Builder()
						.setCode((String)rel.get("object_code"))
						.setName((String) rel.get("object_name"))
						.setType((String)rel.get("object_type"))
						.setCreatedTimestamp((Date)rel.get("object_created_timestamp"))
						.setParentCode((String)rel.get("object_parent_code"));
				// Same as the subject loop; substring(7) strips the "object." prefix.
				for (String label : joinsData) {
					if (!label.startsWith("object.")) {
						continue;
					}					
					Object obj = rel.get(label.replaceAll("\\.", "_"));
					if (obj != null && obj instanceof Timestamp) {
						obj = DomainUtils.copyDate((Date)obj);
					}
					objectBuilder.addJoin(label.substring(7), obj);
				}
				builder.setObject(objectBuilder.build());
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
			// Counting only needs table names: "subject.address.city" adds "address", and the sets
			// drop duplicates. Unlike selectRelations, a label with neither prefix throws instead
			// of being skipped.
			Set<String> subjectTables = new HashSet<>();
			Set<String> objectTables = new HashSet<>();
			for (String join : joinsData) {
				if (join.startsWith("subject.")) {
					subjectTables.add(join.substring(8).split("\\.")[0]);
				} else if (join.startsWith("object.")) {
					objectTables.add(join.substring(7).split("\\.")[0]);
				} else {
					throw new RuntimeException("unknown join: join = " + join);
				}
			}
			// Criteria get the same column rewriting as the select filter, while operators and
			// values are kept unchanged.
			Set<Criterium<String>> transformedCriteria = new HashSet<>();
			for (Criterium<String> crit : criteria) {
				transformedCriteria.add(Criterium.create(
						transformColumnLabel(crit.getColumn()), 
						crit.getOperator(), 
						crit.getValue()));
			}
			MyBatisRelationMapper mapper = session.getMapper(MyBatisRelationMapper.class);
			return mapper.countRelations(subjectTables, objectTables, transformedCriteria);
		} finally {
			session.close();
		}
	}
	
	/**
	 * Groups labels by table: "subject.address.city" and "subject.address.zip" give
	 * {address=[city, zip]}. The split limit of 3 keeps later dots in the column part, e.g.
	 * "subject.a.b.c" gives a -> "b.c". Each label needs both parts, because "subject.x" has no
	 * parts[2].
	 */
	private Map<String, Set<String>> transformSubjectJoinLabels(Set<String> joins) {
		Map<String, Set<String>> res = new HashMap<>();
		for (String join : joins) {
			if (!join.startsWith("subject.")) {
				continue;
			}
			String[] parts = join.split("\\.", 3);
			if (!res.containsKey(parts[1])) {
				res.put(parts[1], new HashSet<>());
			}
			res.get(parts[1]).add(parts[2]);
		}
		return res;
	}
	

	private Map<String, Set<String>> transformObjectJoinLabels(Set<String> joins) {
		Map<String, Set<String>> res = new HashMap<>();
		for (String join : joins) {
			if (!join.startsWith("object.")) {
				continue;
			}
			String[] parts = join.split("\\.", 3);
			if (!res.containsKey(parts[1])) {
				res.put(parts[1], new HashSet<>());
			}
			res.get(parts[1]).add(parts[2]);
		}
		return res;
	}
	
	/**
	 * Builds a new Filter with the same offset and limit, and rewrites the column of every
	 * criterium and order through transformColumnLabel; the filter passed in is not modified.
	 */
	private Filter<String> transformFilter(Filter<String> filter) {
		Filter.Builder<String> res = new Filter.Builder<>();
		res.setOffset(filter.getOffset());
		res.setLimit(filter.getLimit());
		for (Criterium<String> crit : filter.getCriteria()) {

			res.addCriterium(Criterium.create(
					transformColumnLabel(crit.getColumn()), 
					crit.getOperator(), 
					crit.getValue()));
		}
		for (Order<String> ord : filter.getOrders()) {
			res.addOrder(Order.create(transformColumnLabel(ord.getColumn()), ord.getDirection()));
		}
		return res.build();
	}
	
	/**
	 * Transforms: 
	 * 		type -> rt.name, 
	 * 		subject.type -> st.name, 
	 * 		subject.xyz -> s.xyz, 
	 * 		object.type -> ot.name, 
	 * 		object.abc -> o.abc, 
	 * 		anything else -> first dot replaced by underscore
	 */
	private String transformColumnLabel(String source) {
		// The exact ".type" cases are tested before the regexes, which would otherwise turn
		// "subject.type" into "s.type". For the fallback, "subject.address.city" matches neither
		// single-segment pattern and becomes "subject_address.city".
		if (source.equals("type")) {
			return "rt.name";
		} else if (source.equals("subject.type")) {
			return "st.name";
		} else if (source.equals("object.type")) {
			return "ot.name";
		} else if (source.matches("^subject\\.[^\\.]+")) {
			return "s." + source.substring(8);
		} else if (source.matches("^object\\.[^\\.]+")) {
			return "o." + source.substring(7);
		} else {
			return source.replaceFirst("\\.", "_");
		}
	}
	
	private Map<String,Object> convertKeysToLowerKeys(Map<String,Object> source) {
		// Keys that differ only in case end up as one key, and whichever HashMap iteration reaches
		// last wins.
		Map<String,Object> res = new HashMap<>(source.size());
		for (String key : source.keySet()) {
			res.put(key.toLowerCase(), source.get(key));
		}
		return res;
	}
	

	@Override
	public String toString() {
		// Builds the string from this object's fields by reflection, which here means only the
		// factory.
		return ToStringBuilder.reflectionToString(this);
	}
}
