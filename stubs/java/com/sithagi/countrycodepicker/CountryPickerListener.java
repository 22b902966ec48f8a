// Stands in for com.sithagi.countrycodepicker.CountryPickerListener (Country Code Picker).
package com.sithagi.countrycodepicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode);
}
