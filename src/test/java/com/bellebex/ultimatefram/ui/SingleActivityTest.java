/*
 * Checks how SingleActivity handles a fragment-jump intent: the named fragment class is created,
 * shown under its simple class name as tag, and given the intent's extras as arguments plus
 * b_is_finish set to true. A class that is not a fragment leaves the content container empty.
 */
package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SingleActivityTest {

    /**
     * A fragment with no layout and no behaviour, just a class for the jump to create; it is
     * public and static so it can be instantiated by reflection.
     */
    public static class EchoFrag extends UltimateFragment {
        @Override
        public int setContentView() {
            return 0;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initEvent(Bundle savedInstanceState) {
        }
    }

    /**
     * Package-private so UltimateNetFragTest builds the same intent; the Class object travels as a
     * Serializable extra.
     */
    static Intent jump(Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                .putExtra(UltimateActivity.WHAT_KEY, UltimateActivity.WHAT_KEY_FRAG_JUMP)
                .putExtra(UltimateActivity.WHAT_JUMP_CLASS, fragment);
    }

    @Test
    public void fragJumpShowsTheFragmentWithTheExtrasAsArguments() {
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class,
                jump(EchoFrag.class).putExtra("s_name", "notice")).setup().get();

        // The tag is the fragment's simple class name, "EchoFrag".
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("EchoFrag");
        assertTrue(shown instanceof EchoFrag);
        assertTrue(shown.isVisible());
        assertEquals("notice", shown.getArguments().getString("s_name"));
        // b_is_finish is not in the intent, so the activity adds it to the arguments.
        assertTrue(shown.getArguments().getBoolean("b_is_finish"));
    }

    @Test
    public void aClassThatIsNoFragmentShowsNothing() {
        // String.class is accepted as the jump class but is not a Fragment.
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class, jump(String.class)).setup().get();

        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
