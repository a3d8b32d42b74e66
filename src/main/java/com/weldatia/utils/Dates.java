package com.weldatia.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Creation of dates.
 */
public final class Dates {

    private Dates() {
    }

    /**
     * Creates the date of the start of the given day, in the default time zone.
     *
     * @param year year
     * @param month month
     * @param day day of the month, from 1
     * @return the date
     */
    public static Date createDate(int year, Month month, int day) {
        return Date.from(LocalDate.of(year, month.ordinal() + 1, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
