/*
 * Writes four values into the "user_info" preferences and reads them back with one unset key,
 * checking that each value returns typed by its key's prefix.
 */
package com.bellebex.ultimatefram.util;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UltimatePreferenceHelperTest {

    @Test
    public void valuesComeBackTypedByTheirKeysFirstLetter() {
        // "true" is given as a String, yet the b_ key makes it come back as the Boolean true.
        UltimatePreferenceHelper.editPreference("user_info",
                new String[]{"s_sess_id", "b_first", "i_zone", "l_time"}, new Object[]{"abc", "true", 42, 1700000000000L});

        Map<String, Object> read = UltimatePreferenceHelper.get("user_info", "s_sess_id", "b_first", "i_zone", "l_time", "s_unset");

        assertEquals("abc", read.get("s_sess_id"));
        assertEquals(true, read.get("b_first"));
        assertEquals(42, read.get("i_zone"));
        assertEquals(1700000000000L, read.get("l_time"));
        // An unset s_ key reads as an empty string.
        assertEquals("", read.get("s_unset"));
    }
}
