/*
 * Contract for inserting, selecting, counting, updating and deleting raw records in a named
 * collection, with every method also taking a recDef map. select returns a RawRecordIterator
 * instead of a list, and update and delete return long.
 */
package com.weldatia.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RawDao {
    void insert(String collection, RawRecord rec, Map<String, String> recDef);
    
    void insert(String collection, Collection<RawRecord> recs, Map<String, String> recDef);

    RawRecordIterator select(String collection, Set<String> fields, Filter filter, Map<String, String> recDef);
    
    long count(String collection, List<Criterium> criteria, Map<String, String> recDef);
    
    long update(String collection, List<Criterium> criteria, RawUpdate update, Map<String, String> recDef);
    
    long delete(String collection, List<Criterium> criteria, Map<String, String> recDef);
}
