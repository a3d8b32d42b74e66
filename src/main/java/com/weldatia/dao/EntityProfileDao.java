package com.weldatia.dao;

import com.weldatia.dao.filter.Criterium;
import com.weldatia.dao.filter.Filter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Contains method for obtaining entity profile(s).
 * 
 */
public interface EntityProfileDao {
    /**
     * Inserts profiles from collection.
     * @param entityProfiles profiles to insert
     */
    void insertEntityProfiles(Collection<EntityProfile> entityProfiles);
    /**
     * Deletes entity profile(s). Criteria are passed so entity profiles
     * with specified codes / keys / values can be selected.
     * 
     * @param criteria criteria for deletion
     */
    void deleteEntityProfiles(Set<Criterium<String>> criteria);
    /**
     * List entity profiles in given filter. Only columns entity code, profile key,
     * and profile value can be filtered.
     * 
     * @param filter filter
     * @return list of {@link EntityProfile}
     */
    List<EntityProfile> selectEntitieProfiles(Filter<String> filter);
    /**
     * Count entity profiles. Only columns entity code, profile key,
     * and profile value can be filtered.
     * 
     * @param criteria criteria
     * @return number of {@link EntityProfile}
     */
    long countEntitieProfiles(Set<Criterium<String>> criteria);
}
