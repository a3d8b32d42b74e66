/*
 * Sort direction held by each Order, set by asc or desc.
 */
package com.weldatia.dao;

public enum Direction {
    ASCENDANT,
    DESCENDANT
}
