/*
 * Comparison operators a Criterium can apply between its column and value.
 */
package com.weldatia.dao.filter;

public enum Operator {
    EQUAL,
    NOT_EQUAL,
    LESS,
    LESS_OR_EQUAL,
    GREATER,
    GREATER_OR_EQUAL,
    IN,
    LIKE,
    LIKE_IGNORE_CASE
}
