/*
 * Implements EntityProfileDao over MyBatis: every public method opens its own SqlSession, uses a
 * MyBatisEntityProfileMapper and closes the session in finally, and the two write methods commit
 * before closing. Filter and criteria columns for select and count are renamed so that entity_code
 * maps to a.code and every other column to alias b. Result rows come back as string maps whose
 * keys are lower-cased and then turned into EntityProfile objects through EntityProfile.create.
 */
package com.weldatia.dao.mybatis;

import com.weldatia.dao.EntityProfile;
import com.weldatia.dao.EntityProfileDao;
import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;
import com.weldatia.dao.filter.Order;
import com.weldatia.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Implementation of {@link EntityProfileDao} utilizing MyBatis.
 * @see EntityProfile
 */
public class MyBatisEntityProfileDao implements EntityProfileDao {
    
    /**
     * Set once from the builder and checked non-null in the constructor; it is the only state
     * shared by the methods, each of which opens its own session from it.
     */
    private SqlSessionFactory sqlSessionFactory;
    
    /**
     * The builder of {@link MyBatisEntityProfileDao}.
     *
     */
    public static class Builder {
        private SqlSessionFactory sqlSessionFactory;
        
        /**
         * Sets {@link SqlSessionFactory} for creation 
         * of sessions.
         * 
         * @param sqlSessionFactory session factory
         * @return builder instance
         */
        public Builder setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
            // No check here; a null factory is rejected only when build() constructs the DAO.
            this.sqlSessionFactory = sqlSessionFactory;
            return this;
        }
        /**
         * Builds actual instance.
         * @return {@link MyBatisEntityProfileDao} instance
         */
        public MyBatisEntityProfileDao build() {
            return new MyBatisEntityProfileDao(this);
        }
    }
    
    /**
     * Basic constructor.
     * @param builder {@link MyBatisEntityProfileDao} builder
     */
    public MyBatisEntityProfileDao(Builder builder) {
        this.sqlSessionFactory = builder.sqlSessionFactory;
        guardInvariants();
    }
    
    private void guardInvariants() {
        ValidationUtils.guardNotNull(sqlSessionFactory, "sqlSessionFactory cannot be null");
    }
    
    @Override
    public void insertEntityProfiles(Collection<EntityProfile> entityProfiles) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
           MyBatisEntityProfileMapper mapper = session.getMapper(MyBatisEntityProfileMapper.class);
           // One insert per profile in the same session, committed once after the loop; a failure
           // part-way closes the session without committing any of them, and an empty collection
           // issues no inserts before the commit.
           for (EntityProfile profile : entityProfiles) {
               mapper.insertEntityProfile(profile.getEntityCode(), profile.getProfileKey(), profile.getProfileValue());
           }
           session.commit();
        } finally {
            session.close();
        }
    }
    @Override
    public void deleteEntityProfiles(Set<Criterium<String>> criteria) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
           MyBatisEntityProfileMapper mapper = session.getMapper(MyBatisEntityProfileMapper.class);
           mapper.deleteEntityProfiles(criteria);
           session.commit();
        } finally {
            session.close();
        }
    }
    
    
    @Override
    public List<EntityProfile> selectEntitieProfiles(Filter<String> filter) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            MyBatisEntityProfileMapper mapper = session.getMapper(MyBatisEntityProfileMapper.class);
            // The mapper receives a new filter whose columns are renamed to query aliases; the
            // caller's filter is left unchanged.
            List<Map<String, String>> profs = mapper.selectEntityProfiles(transformFilter(filter));
            if (profs == null || profs.isEmpty()) {
                return Collections.emptyList();
            }
            List<EntityProfile> res = new ArrayList<>();
            for (Map<String, String> prof : profs) {
                // Lower-cases the keys so the reads below work whether the driver reports
                // ENTITY_CODE or entity_code.
                prof = convertKeysToLowerKeys(prof);
                // create runs the EntityProfile checks, so a row with an empty entity code or
                // profile key makes the whole select fail.
                res.add(EntityProfile.create(prof.get("entity_code"), prof.get("profile_key"), prof.get("profile_value")));
            }
            return res;
        } finally {
            session.close();
        }
    }
    
    @Override
    public long countEntitieProfiles(Set<Criterium<String>> criteria) {
        SqlSession session = sqlSessionFactory.openSession();
        try {
            Set<Criterium<String>> transformedCriteria = new HashSet<>();
            for (Criterium<String> crit : criteria) {
                // Uses the same column rename as transformFilter, so count and select resolve
                // criteria to the same aliases.
                transformedCriteria.add(Criterium.create(transformColumnLabel(crit.getColumn()), crit.getOperator(), crit.getValue()));
            }
            
            MyBatisEntityProfileMapper mapper = session.getMapper(MyBatisEntityProfileMapper.class);
            return mapper.countEntityProfiles(transformedCriteria);                        
        } finally {
            session.close();
        }
    }
    
    private Filter<String> transformFilter(Filter<String> filter) {
        Filter.Builder<String> res = new Filter.Builder<>();
        // Offset and limit are copied unchanged; only criterion and order columns are renamed.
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
        // Examples: "entity_code" becomes "a.code" and "profile_value" becomes "b.profile_value";
        // every other name, qualified or not, gets the b. prefix.
        if (source.equals("entity_code")) {
            return "a.code";
        }
        return "b." + source;
    }
    
    /**
     * Keys that differ only in case collapse into one entry, and whichever is iterated last wins.
     */
    private Map<String, String> convertKeysToLowerKeys(Map<String, String> source) {
        Map<String, String> res = new HashMap<>(source.size());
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
