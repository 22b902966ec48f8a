/*
 * Matches a search query against text in which a Hangul initial consonant in the query stands for
 * any precomposed syllable that begins with it. Other characters must match exactly.
 */
package com.britevia.amazer.common;

public class HangulMatcher {

    private static final char[] consonants = new char[]{ 'ㄱ', 'ㄲ','ㄴ','ㄷ','ㄸ','ㄹ','ㅁ','ㅂ','ㅃ','ㅅ','ㅆ','ㅇ'
            ,'ㅈ','ㅉ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ' };

    /**
     * Precomposed syllables are laid out as (initial * 21 + medial) * 28 + final from 0xAC00, so
     * dividing by 588 gives the initial. For example, 0xB098 minus 0xAC00 is 1176, and 1176 / 588
     * = 2, which is 'ㄴ'. Only valid for syllables; other characters give an index out of range.
     */
    private static char getInitialConsonant(char c) {
        int base = c - 0xAC00;
        int code = base / (21*28);//chosong = hangulCode / 21 / 28;

        return consonants[code];
    }

    private static boolean isHangulSyllable(char c) {
        return (0xAC00 <= c && c <= 0xD7A3);
    }

    private static boolean isConsonant(char c){
        for(char ch : consonants){
            if(ch == c) return true;
        }

        return false;
    }

    /**
     * Slides the query over every start position and compares character by character; for example,
     * "ㅇㄴ" matches "안녕". An empty query matches any target, and a query longer than the target
     * never matches.
     */
    public static boolean matchesInitials(String target,
                                          String query) {
        int lastIndex = target.length() - query.length();
        int queryLen = query.length();
        if (lastIndex < 0) {
            return false;
        }
        for (int i = 0; i <= lastIndex; i++) {
            int j;
            for (j = 0; j < queryLen; j++) {
                if(isConsonant(query.charAt(j)) && isHangulSyllable(target.charAt(i + j))){
                    if (getInitialConsonant(target.charAt(i + j)) != query.charAt(j)) {
                        break;
                    }
                }else if (target.charAt(i + j) != query.charAt(j)) {
                    break;
                }
            }
            if (j == queryLen) {
                return true;
            }
        }
        return false;
    }
}
