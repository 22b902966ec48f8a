// Stands in for ML Kit language identification (com.google.mlkit:language-id)
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Without the model it tells languages apart only by their script (the most used non-Latin one); text in Latin script
 * alone answers "und" (undetermined).
 */
public final class LanguageIdentification {
    private static final Map<Character.UnicodeScript, String> SCRIPTS = new HashMap<>();

    static {
        SCRIPTS.put(Character.UnicodeScript.HANGUL, "ko");
        SCRIPTS.put(Character.UnicodeScript.HIRAGANA, "ja");
        SCRIPTS.put(Character.UnicodeScript.KATAKANA, "ja");
        SCRIPTS.put(Character.UnicodeScript.HAN, "zh");
        SCRIPTS.put(Character.UnicodeScript.THAI, "th");
        SCRIPTS.put(Character.UnicodeScript.CYRILLIC, "ru");
        SCRIPTS.put(Character.UnicodeScript.ARABIC, "ar");
        SCRIPTS.put(Character.UnicodeScript.DEVANAGARI, "hi");
        SCRIPTS.put(Character.UnicodeScript.GREEK, "el");
    }

    public static LanguageIdentifier getClient() {
        return text -> {
            Map<String, Integer> letters = new HashMap<>();
            for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
                String language = SCRIPTS.get(Character.UnicodeScript.of(text.codePointAt(i)));
                if (language != null) letters.merge(language, 1, Integer::sum);
            }
            // Any kana makes the answer "ja", even where Han characters outnumber it.
            String found = letters.containsKey("ja") ? "ja" : "und";
            for (Map.Entry<String, Integer> e : letters.entrySet()) {
                if (found.equals("und") || !found.equals("ja") && e.getValue() > letters.get(found)) found = e.getKey();
            }
            return Tasks.forResult(found);
        };
    }
}
