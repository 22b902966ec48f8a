/*
 * Continues a translation after the language model download has succeeded. It translates the
 * stored hashtag-free text and routes the outcome to TranslateSuccessListener or
 * DownloadFailureListener. Both of those listeners read this object's fields, which is why the
 * hashtag list and the callback are kept here.
 */
package com.britevia.amazer.common;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translator;

import java.util.ArrayList;

class DownloadSuccessListener implements OnSuccessListener<Void> {

    final Translator translator;
    final String text;
    final ArrayList list;
    final LanguageTranslator.TranslationCallback callback;

    DownloadSuccessListener(final LanguageTranslator languageTranslator, Translator translator, String text, final ArrayList list, LanguageTranslator.TranslationCallback callback) {
        this.translator = translator;
        this.text = text;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void unused) {
        translator.translate(text)
                .addOnSuccessListener(new TranslateSuccessListener(DownloadSuccessListener.this))
                .addOnFailureListener(new DownloadFailureListener(DownloadSuccessListener.this));
    }
}
