/*
 * Pins JsonFormat's reading rules on small JSON strings: several nested objects flattened into one
 * map, objects and arrays read level by level, and simpleFormat's split on the code field.
 */
package com.bellebex.ultimatefram.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonFormatTest {

    private static final String ORDER = "{\"shop\":{\"id\":\"7\",\"name\":\"Fresh\",\"tel\":\"5550\"},"
            + "\"goods\":{\"gid\":\"12\",\"price\":9.5}}";

    @Test
    public void formatEachJsonFlattensEveryLevelByItsOwnNames() {
        // Each object name pairs with the name list at the same index, so shop's id, name and tel
        // and goods' gid and price all end up as keys of one map.
        Map<String, Object> flat = JsonFormat.formatEachJson(ORDER, new String[]{"shop", "goods"},
                Arrays.asList(new String[]{"id", "name", "tel"}, new String[]{"gid", "price"}));

        assertEquals("7", flat.get("id"));
        assertEquals("Fresh", flat.get("name"));
        assertEquals("5550", flat.get("tel"));
        assertEquals("12", flat.get("gid"));
        // Values keep their JSON types: 9.5 comes back as a Double, while the quoted "12" stays a
        // String.
        assertEquals(9.5, flat.get("price"));
    }

    @Test
    public void nestedObjectsAndArraysAreReadLevelByLevelWithMissingNamesBlank() {
        String data = "{\"list\":[{\"id\":\"1\",\"pics\":[\"a.png\",\"b.png\"]},{\"id\":\"2\"}],\"total\":2}";

        Map<String, Object> top = JsonFormat.formatJson(data, "list", "total", "absent");
        List<Map<String, Object>> rows = JsonFormat.formatArray(top.get("list"), "id", "pics");

        // The unquoted 2 comes back as an Integer.
        assertEquals(2, top.get("total"));
        // A name missing from the JSON maps to an empty string; the second row's absent "pics"
        // does the same.
        assertEquals("", top.get("absent"));
        assertEquals("2", rows.get(1).get("id"));
        assertEquals("", rows.get(1).get("pics"));
        // Without names, formatArray returns the array's plain elements as a list.
        assertEquals(Arrays.asList("a.png", "b.png"), JsonFormat.formatArray(rows.get(0).get("pics")));
    }

    @Test
    public void simpleFormatKeepsDataOn200AndTheMessageOtherwise() {
        // On code 200, "data" holds the data object as JSON text.
        assertEquals("{\"a\":1}", JsonFormat.simpleFormat("{\"code\":200,\"data\":{\"a\":1}}", false).get("data"));
        Map<String, Object> error = JsonFormat.simpleFormat("{\"code\":201,\"message\":\"gone\"}", false);
        // For any other code, the code stays an Integer and the message is moved under "data".
        assertEquals(201, error.get("code"));
        assertEquals("gone", error.get("data"));
        // Input that is not JSON gives code "500" as a String, not an Integer.
        assertEquals("500", JsonFormat.simpleFormat("not json", false).get("code"));
    }
}
