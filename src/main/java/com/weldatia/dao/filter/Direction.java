/*
 * Sort directions an Order can carry: ascending or descending.
 */
package com.weldatia.dao.filter;

public enum Direction {
    ASCENDANT,
    DESCENDANT
}
