/*
 * Hands out a list of RawRecord objects one at a time, advancing an index cursor on each getNext.
 * The constructor is private, so create is the only way in; it stores the list via
 * Dut.copyImmutableList and runs the null-element check.
 */
package com.weldatia.dao;

import com.weldatia.utils.Dut;
import com.weldatia.utils.Guard;

import java.util.List;
import java.util.NoSuchElementException;

public class ListRawRecordIterator implements RawRecordIterator {
    // components
    private List<RawRecord> recs;
    private int index = 0;
    /**
     * Both methods lock on this private object, so each check or read-and-advance is atomic;
     * between separate hasNext and getNext calls another thread can still consume the last record,
     * which getNext reports with NoSuchElementException.
     */
    private final Object lock = new Object();
    
    // private constructor
    private ListRawRecordIterator() {
    }
    
    // properties
    private void guardInvariants() {
        Guard.notNullCollection(recs, "recs cannot have null element");
    }
    
    // behavior
    @Override
    public boolean hasNext() {
        synchronized(lock) {
            return index < recs.size();
        }
    }

    @Override
    public RawRecord getNext() throws NoSuchElementException {
        synchronized(lock) {
            if (index >= recs.size()) {
                throw new NoSuchElementException("iterator is consumed");
            }
            RawRecord res = recs.get(index);
            index++;
            return res;
        }
    }

    @Override
    public String toString() {
        return Dut.reflectionToString(this);
    }
    
    // static constructor
    public static ListRawRecordIterator create(List<RawRecord> recs) {
        ListRawRecordIterator res = new ListRawRecordIterator();
        res.recs = Dut.copyImmutableList(recs);
        res.guardInvariants();
        return res;
    }

}
