/*
 * Translates user text into the device's language with ML Kit, keeping hashtags out of the
 * translation. detectAndTranslate strips the #word tokens, identifies the language of what remains
 * and hands off to translateToLocale, which downloads the model if needed. DownloadSuccessListener
 * then runs the translation, and TranslateSuccessListener appends the hashtags again. Every
 * outcome arrives asynchronously through TranslationCallback, and the type passed to onError tells
 * which step stopped the chain.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanguageTranslator {

    private volatile static LanguageTranslator instance;
    private Context context;

    public LanguageTranslator(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field. The Context from the first call is kept, and
     * later ones are ignored.
     */
    public static LanguageTranslator getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageTranslator.class) {
                if (instance == null) {
                    instance = new LanguageTranslator(context);
                }
            }
        }
        return instance;
    }

    public void detectAndTranslate(final String content, final TranslationCallback callback) {
         /*
            * 다국어 번역
            * 1. 언어감지
            * 2. 담아있는 해시태그 추출
            * 3. 해시태그 제외하고 번역
            * 4. 결과에 해시태그 붙임
            * */

        final ArrayList<String> list = new ArrayList<>();
        // \w matches letters, digits and underscore, so "Nice day #sun #fun_2" yields [#sun,
        // #fun_2]. Non-ASCII letters are not word characters by default, so a tag written with one
        // stops just before it.
        Pattern hashtagPattern = Pattern.compile("#\\w+");
        Matcher m = hashtagPattern.matcher(content);
        while (m.find()) {
            list.add(content.substring(m.start(), m.end()));
        }

        String temp = content;

        if (list.size() > 0) {
            for (String s : list) {
                // replaceFirst removes one occurrence per list entry, so a tag written twice is
                // listed twice and removed twice. In the example, "Nice day" remains after trim.
                temp = temp.replaceFirst(s, "");
            }
        }

        final String finalContent = temp.trim();

        // Text made only of hashtags or whitespace ends here with error type 3, and no ML Kit call
        // is made.
        if (TextUtils.isEmpty(finalContent)) {
            if (callback != null) callback.onError(3, "");
            return;
        }

        final LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
        languageIdentifier.identifyLanguage(finalContent)
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String languageCode) {
                        // The identifier is created on each call, so both listeners close it.
                        languageIdentifier.close();
                        // und is the code ML Kit returns when it cannot determine a language. That
                        // case reports error type 0, as an identification failure does.
                        if (!languageCode.equals("und")) {
                            translateToLocale(languageCode, finalContent, list, callback);
                        } else {
                            if (callback != null) callback.onError(0, "");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        languageIdentifier.close();
                        if (callback != null) callback.onError(0, e.getMessage());
                    }
                });
    }

    private void translateToLocale(final String fromLanguageCode, final String finalContent, final ArrayList<String> list, final TranslationCallback callback) {
        // The target is the language of the device's default locale, such as ko on a Korean-locale
        // device. A source equal to it reports type 5 instead of translating, and a null code on
        // either side reports type 4.
        String language = Locale.getDefault().getLanguage();
        if (fromLanguageCode != null && language != null) {
            if (fromLanguageCode.equals(language)) {
                if (callback != null) callback.onError(5, "");
            } else {
                TranslatorOptions options =
                        new TranslatorOptions.Builder()
                                .setSourceLanguage(fromLanguageCode)
                                .setTargetLanguage(language)
                                .build();
                // Default DownloadConditions place no network or charging restriction on the model
                // download.
                DownloadConditions conditions = new DownloadConditions.Builder().build();
                final Translator translator = Translation.getClient(options);
                // Success continues in DownloadSuccessListener with the same translator. A
                // download failure closes the translator here and reports type 1.
                translator.downloadModelIfNeeded(conditions)
                        .addOnSuccessListener(new DownloadSuccessListener(LanguageTranslator.this, translator, finalContent, list, callback))
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        translator.close();
                                        if (callback != null)
                                            callback.onError(1, e.getMessage() + " " + e.getLocalizedMessage());
                                    }
                                });
            }
        } else {
            if (callback != null) callback.onError(4, "");
        }
    }

    /**
     * onSuccess receives the translation with the hashtags appended. The onError type is 0 for
     * identification, 1 for model download, 2 for translation, 3 for no text, 4 for a missing
     * language code and 5 for the same language.
     */
    public interface TranslationCallback {
        public abstract void onSuccess(String result);

        public abstract void onError(int type, String error);
    }
}
