/*
 * Checks that splitQuery decodes percent escapes, splits each pair at its first '=', and maps a
 * bare key to an empty value.
 */
package com.brarilor.beike;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void splitQueryDecodesAndSplitsAtTheFirstEquals() throws Exception {
        assertEquals(Map.of("text", "a b=c", "mode", "x=1", "empty", ""),
                Utils.splitQuery("text=a%20b%3Dc&mode=x=1&empty"));
    }
}
