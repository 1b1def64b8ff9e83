/*
 * Exercises FragmentStack using plain fragments and titles only. It pushes three entries, pops
 * one, pushes again and trims back to the first fragment pushed. After each step it checks peek,
 * the current title, and the single-entry and empty flags.
 */
package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tab's back stack: drill down, come back, and return to the tab's root. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    @Test
    public void drillDownBackAndPopToRoot() {
        // The constructor argument names the tab; the test never reads it back.
        FragmentStack stack = new FragmentStack("national");
        Fragment root = new Fragment();
        Fragment genres = new Fragment();
        Fragment genre = new Fragment();
        stack.push(root, "Nacionales");
        assertTrue(stack.hasSingleEntry());
        stack.push(genres, "Géneros");
        stack.push(genre, "Rock");
        assertSame(genre, stack.peek());
        assertEquals("Rock", stack.getCurrentTitle());

        stack.pop();
        assertSame(genres, stack.peek());
        assertEquals("Géneros", stack.getCurrentTitle());

        // Pushes the same fragment again after the pop, so trimToRoot has two entries above the
        // root to drop.
        stack.push(genre, "Rock");
        stack.trimToRoot();
        assertSame(root, stack.peek());
        assertEquals("Nacionales", stack.getCurrentTitle());
        assertTrue(stack.hasSingleEntry());
        assertFalse(stack.isEmpty());
    }
}
