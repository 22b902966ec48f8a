// Stands in for CountryFinder of the project's Country Code Picker fork
package com.sithagi.countrycodepicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Arrays;
import java.util.Locale;

/**
 * English country names from the JDK, and a plain flag-sized swatch whose colour is fixed per country in place of the
 * flag art.
 */
public class CountryFinder {
    public static String findCodeToName(Context context, String code) {
        if (!known(code)) return "";
        return new Locale("", code.toUpperCase(Locale.ROOT)).getDisplayCountry(Locale.ENGLISH);
    }

    public static Drawable getFlagDrawable(Context context, String code) {
        if (!known(code)) return null;
        float density = Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable flag = new GradientDrawable();
        flag.setColor(Color.HSVToColor(new float[]{Math.floorMod(code.toUpperCase(Locale.ROOT).hashCode() * 47, 360), 0.6f, 0.9f}));
        flag.setSize((int) (24 * density), (int) (16 * density));
        return flag;
    }

    private static boolean known(String code) {
        return code != null && Arrays.asList(Locale.getISOCountries()).contains(code.toUpperCase(Locale.ROOT));
    }
}
