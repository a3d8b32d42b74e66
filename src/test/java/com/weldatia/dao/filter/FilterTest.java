/*
 * Checks that Filter.transform renames the columns of criteria and orders through a map while
 * keeping offset and limit, and that the builders refuse bad values.
 */
package com.weldatia.dao.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FilterTest {

    @Test
    public void transformMapsCriteriaAndOrderColumnsAndRefusesAnUnmappedOne() {
        Map<String, String> mapping = new HashMap<>();
        mapping.put("name", "a.name");
        mapping.put("type", "b.name");
        Filter<String> filter = new Filter.Builder<String>()
                .addInCriterium("type", Arrays.asList("PERSON"))
                .addLikeCriterium("name", "J%")
                .addDescendantOrder("name")
                .setOffset(2)
                .setLimit(5)
                .build();

        Filter<String> expected = new Filter.Builder<String>()
                .addInCriterium("b.name", Arrays.asList("PERSON"))
                .addLikeCriterium("a.name", "J%")
                .addDescendantOrder("a.name")
                .setOffset(2)
                .setLimit(5)
                .build();
        // Only columns are renamed: operators, values, direction, offset 2 and limit 5 stay as
        // they were.
        assertEquals(expected, Filter.transform(filter, mapping));

        Filter<String> unmappedCriterium = new Filter.Builder<String>().addEqualCriterium("code", "E1").build();
        // code has no entry in the map, so transforming a criterion on it throws.
        assertThrows(RuntimeException.class, () -> Filter.transform(unmappedCriterium, mapping));
        Filter<String> unmappedOrder = new Filter.Builder<String>().addAscendantOrder("code").build();
        // The same holds for an order column.
        assertThrows(RuntimeException.class, () -> Filter.transform(unmappedOrder, mapping));
    }

    @Test
    public void refusesNegativeOffsetOrLimitAndInWithoutCollection() {
        // A negative offset or limit fails when the filter is built.
        assertThrows(IllegalArgumentException.class, () -> new Filter.Builder<String>().setOffset(-1).build());
        assertThrows(IllegalArgumentException.class, () -> new Filter.Builder<String>().setLimit(-1).build());
        // IN needs a collection of values; a single string is refused.
        assertThrows(IllegalArgumentException.class, () -> Criterium.create("type", Operator.IN, "PERSON"));
    }
}
