/*
 * Checks matchesInitials: a query made of initial consonants matches a run of Hangul syllables,
 * and plain text matches itself as a substring.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HangulMatcherTest {
    @Test
    public void initialConsonantsMatchSyllablesAndPlainTextMatchesItself() {
        assertTrue(HangulMatcher.matchesInitials("방탄소년단", "ㅅㄴ"));
        // A full syllable followed by an initial consonant also matches, so full syllables and
        // initials can be mixed in one query.
        assertTrue(HangulMatcher.matchesInitials("방탄소년단", "소ㄴ"));
        assertTrue(HangulMatcher.matchesInitials("Amazer", "maz"));
        assertFalse(HangulMatcher.matchesInitials("방탄소년단", "ㅂㅅ"));
        assertFalse(HangulMatcher.matchesInitials("ab", "abc"));
    }
}
