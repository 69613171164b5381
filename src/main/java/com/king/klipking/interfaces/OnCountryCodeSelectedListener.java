package com.king.klipking.interfaces;

/**
 * Receives the "Country (+code)" entry picked in a CityListDialog.
 */
public interface OnCountryCodeSelectedListener {
    void onCountryCodeSelected(String countryCode);
}
