/*
 * Cursor over RawRecord: call hasNext before getNext, which declares NoSuchElementException.
 */
package com.weldatia.dao;

import java.util.NoSuchElementException;

public interface RawRecordIterator {
    
    // behavior
    boolean hasNext();

    RawRecord getNext() throws NoSuchElementException;

}
