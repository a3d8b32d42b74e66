/*
 * Implements EntityDao over MyBatis: each public method opens its own SqlSession from the factory,
 * gets a MyBatisEntityMapper and closes the session in a finally block, committing only on the
 * write paths. Join labels of the form table.column are split at the first dot, so joins can be
 * grouped per table for insert and select. Filter and criteria column names are rewritten to query
 * aliases: type becomes b.name and unqualified names get the a. prefix. Rows read back are maps
 * whose keys are lower-cased before each Entity is rebuilt through its builder, which reapplies
 * the Entity checks.
 */
package com.weldatia.dao.mybatis;

import com.weldatia.dao.Entity;
import com.weldatia.dao.EntityDao;
import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;
import com.weldatia.dao.filter.Order;
import com.weldatia.utils.Dates;
import com.weldatia.utils.DomainUtils;
import com.weldatia.utils.Month;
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
 * Implementation of {@link EntityDao} utilizing MyBatis.
 */
public class MyBatisEntityDao implements EntityDao {
    
    
    /**
     * Set once from the builder and checked non-null in the constructor; it is the only state the
     * methods share, and each call opens a fresh session from it.
     */
    private SqlSessionFactory sqlSessionFactory;
    /**
     * The {@link MyBatisEntityDao} instance builder.
     */
    public static class Builder {
        private SqlSessionFactory sqlSessionFactory;
        
        /**
         * Sets {@link SqlSessionFactory} for building connections.
         * 
         * @param sqlSessionFactory {@link SqlSessionFactory} session factory
         * @return builder instance
         */
        public Builder setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
            // No check here; a null factory is rejected only when build() constructs the DAO.
            this.sqlSessionFactory = sqlSessionFactory;
            return this;
        }
        /**
         * Builds actual instance of {@link MyBatisEntityDao}.
         * @return {@link MyBatisEntityDao}
         */
        public MyBatisEntityDao build() {
            return new MyBatisEntityDao(this);
        }
    }
    /**
     * Basic constructor.
     * 
     * @param builder {@link MyBatisEntityDao} builder
     */
    public MyBatisEntityDao(Builder builder) {
        this.sqlSessionFactory = builder.sqlSessionFactory;
        guardInvariants();
    }
    
    
    private void guardInvariants() {
        ValidationUtils.guardNotNull(sqlSessionFactory, "sqlSessionFactory cannot be null");
    }
    
    @Override
    public void insertEntity(Entity entity) {
        // A session from openSession() with no arguments does not auto-commit, so these writes
        // take effect only through the explicit commit; if a mapper call throws, the finally block
        // closes the session without committing.
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            // The core row goes first so that the join rows inserted afterwards belong to an
            // entity that already exists.
            mapper.insertEntityCore(entity.getCode(), entity.getName(), entity.getCreatedTimestamp(), entity.getParentCode(), entity.getType());
            if (!entity.getJoins().isEmpty()) {
                // Groups joins by table prefix, e.g. {"addr.city": "X", "addr.zip": "1",
                // "tag.name": "t"} becomes {addr: {city, zip}, tag: {name}}, giving one
                // insertEntityJoins call per table.
                Map<String, Map<String, Object>> sortedJoins = getTableJoins(entity.getJoins());
                for (String table : sortedJoins.keySet()) {
                    mapper.insertEntityJoins(entity.getCode(), table, sortedJoins.get(table));
                }
            }
            // The core row and all join rows are committed together.
            session.commit();
        } finally {
            session.close();
        }
    }
    
    
    @Override
    public void deleteEntity(String code) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            mapper.deleteEntity(code);
            session.commit();
        } finally {
            session.close();
        }
    }
    @Override
    public List<Entity> selectEntities(Set<String> joinsData, Filter<String> filter) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            // The mapper gets the labels grouped per table and a new filter with its columns
            // renamed to query aliases; the caller's filter is not modified.
            List<Map<String, Object>> cores = mapper.selectEntities(transformJoinLabels(joinsData), transformFilter(filter));
            if (cores == null || cores.isEmpty()) {
                return Collections.emptyList();
            }
            List<Entity> res = new ArrayList<>();
            for (Map<String, Object> core : cores) {
                // Keys are lower-cased so the lookups below match whatever case the driver uses
                // for column labels; keys that differ only in case collapse into one.
                core = convertKeysToLowerKeys(core);
                Entity.Builder builder = new Entity.Builder()
                        .setCode((String) core.get("code"))
                        .setName((String) core.get("name"))
                        .setParentCode((String) core.get("parent_code"))
                        .setType((String) core.get("type"))
                        .setCreatedTimestamp((Date) core.get("created_timestamp"));
                // Each requested label is read from the row with its first dot replaced by an
                // underscore, e.g. "addr.city" is read from key "addr_city"; a missing column
                // gives null, which is still added under the original label.
                for (String label : joinsData) {
                    Object obj = core.get(label.replaceFirst("\\.", "_"));
                    // Timestamp values are passed through DomainUtils.copyDate before being stored
                    // as the join value.
                    if (obj != null && obj instanceof Timestamp) {
                        obj = DomainUtils.copyDate((Date) obj);
                    }
                    builder.addJoin(label, obj);
                }
                // build() runs the Entity checks, so a row with an empty code or type, or a null
                // name or timestamp, makes the whole select fail.
                res.add(builder.build());
            }
            return res;            
        } finally {
            session.close();
        }
    }
    
    @Override
    public long countEntities(Set<String> joinsData, Set<Criterium<String>> criteria) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            Set<String> tables = new HashSet<>();
            for (String join : joinsData) {
               // Only the part before the first dot is kept, and duplicates collapse in the set; a
               // label with no dot is used whole as a table name.
               tables.add(join.split("\\.")[0]);
            }
            Set<Criterium<String>> transformedCriteria = new HashSet<>();
            for (Criterium<String> crit : criteria) {
                // Uses the same column rewrite as transformFilter, so count and select resolve
                // criteria to the same aliases.
                transformedCriteria.add(Criterium.create(transformColumnLabel(crit.getColumn()), crit.getOperator(), crit.getValue()));
            }
            
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            return mapper.countEntities(tables, transformedCriteria);            
        } finally {
            session.close();
        }
    }
    
    @Override
    public void updateEntityName(String code, String name) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            mapper.updateEntityName(code, name);       
            session.commit();
        } finally {
            session.close();
        }
    }
    
    @Override
    public void insertEntityJoins(String code, String table, Map<String, Object> values) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            // The table and the map keyed by column name are passed as given; no table.column
            // splitting happens here, unlike in insertEntity.
            mapper.insertEntityJoins(code, table, values);
            session.commit();
        } finally {
            session.close();
        }
    }
    
    
    @Override
    public void updateEntityJoin(String code, String join, Object value) {
      SqlSession session = sqlSessionFactory.openSession();
      try {
          // Builds and discards an Entity only so that its constructor checks the join label; a
          // label Entity rejects, such as an empty one, fails here before the mapper is called.
          new Entity.Builder()
              .setCode("VE0000000000000000")
              .setName("Vaildation entity")
              .setType("DOES_NOT_MATTER")
              .setCreatedTimestamp(Dates.createDate(2000, Month.JANUARY, 1))
              .addJoin(join, value).build(); //validate join here
          // Splits at the first dot only, so "addr.geo.lat" updates column "geo.lat" of table
          // "addr"; the label must contain a dot for parts[1] to exist.
          String[] parts = join.split("\\.", 2);
          MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
          mapper.updateEntityJoin(code, parts[0], parts[1], value);
          session.commit();
      } finally {
          session.close();
      }
    }
    
    @Override
    public void deleteEntityJoins(String code, String table) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityMapper mapper = session.getMapper(MyBatisEntityMapper.class);
            mapper.deleteEntityJoins(code, table);
            session.commit();
        } finally {
            session.close();
        }
    }
    
    /////////////////////////////// private
    
    private Map<String, Set<String>> transformJoinLabels(Set<String> joins) {
        Map<String, Set<String>> res = new HashMap<>();
        for (String join : joins) {
            // Same first-dot split as getTableJoins: "a.b.c" groups column "b.c" under table "a",
            // and each label needs a dot for parts[1] to exist.
            String[] parts = join.split("\\.", 2);
            if (!res.containsKey(parts[0])) {
                res.put(parts[0], new HashSet<>());
            }
            res.get(parts[0]).add(parts[1]);
        }
        return res;
    }
    
    /**
     * @return new filter with column names transformed
     * to the aliases used in the query, type mapped to the joined type name.
     */
    private Filter<String> transformFilter(Filter<String> filter) {
        Filter.Builder<String> res = new Filter.Builder<>();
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
    
    private String transformColumnLabel(String source) {
        // Examples: "type" becomes "b.name", "code" becomes "a.code", and "addr.city" passes
        // through unchanged.
        if (source.equals("type")) {
            return "b.name";
        }
        if (!source.contains(".")) {
            return "a." + source;
        }
        return source;
    }
    
    private Map<String, Map<String, Object>> getTableJoins(Map<String, Object> joins) {
        Map<String, Map<String, Object>> res = new HashMap<>();
        for (Map.Entry<String, Object> entry : joins.entrySet()) {
            String[] parts = entry.getKey().split("\\.", 2);
            if (!res.containsKey(parts[0])) {
                res.put(parts[0], new HashMap<>());
            }
            res.get(parts[0]).put(parts[1], entry.getValue());
        }
        return res;
    }
    
    private Map<String, Object> convertKeysToLowerKeys(Map<String, Object> source) {
        Map<String, Object> res = new HashMap<>(source.size());
        for (String key : source.keySet()) {
            res.put(key.toLowerCase(), source.get(key));
        }
        return res;
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

       
}
