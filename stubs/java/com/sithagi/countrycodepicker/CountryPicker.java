// Stands in for com.sithagi.countrycodepicker.CountryPicker (Country Code Picker)
package com.sithagi.countrycodepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog listing the ISO countries by English name. Dialling codes are not known here and come back empty.
 */
public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> codes = new ArrayList<>();
        for (String code : Locale.getISOCountries()) codes.add(code);
        codes.sort((a, b) -> CountryFinder.findCodeToName(null, a).compareTo(CountryFinder.findCodeToName(null, b)));
        String[] names = new String[codes.size()];
        for (int i = 0; i < names.length; i++) names[i] = CountryFinder.findCodeToName(null, codes.get(i));
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("dialogTitle"))
                .setItems(names, (dialog, which) -> {
                    if (listener != null) listener.onSelectCountry(names[which], codes.get(which), "");
                })
                .create();
    }
}
