/*
 * Builds a two-way lookup between country codes and display names from two parallel string-array
 * resources, and keeps the code list in resource order for position lookups. The constructor pairs
 * entry i of the names array with entry i of the codes array. getStateMap then returns a StateMap
 * for the two countries that have sub-region lists, or null for any other code.
 */
package com.melvevex.quickview.contacts.model;

import android.content.Context;

import com.melvevex.quickview.R;
import com.google.common.collect.HashBiMap;

import java.util.Arrays;
import java.util.List;

/**
 * Maps country codes to country names
 */
public class CountryMap{

    public static final String COUNTRY_CODE_US = "US";
    public static final String COUNTRY_CODE_CA = "CA";

    /**
     * HashBiMap requires unique values as well as unique keys, so a name repeated under a
     * different code makes put throw IllegalArgumentException during construction.
     */
    private HashBiMap<String, String> countryNamesByCode = HashBiMap.create();

    /**
     * Kept in resource order so that a code's list position matches its position in the names
     * array.
     */
    private List<String> countryCodes;

    public CountryMap(Context context){
        String[] countryNames = context.getResources().getStringArray(R.array.countries);
        countryCodes = Arrays.asList(context.getResources().getStringArray(R.array.country_codes));

        // Iterates over the names array, so the codes array must be at least as long; extra codes
        // get no name but still count for indexOfCountryCode and getCountryCode.
        for(int i = 0; i < countryNames.length; i++){
            String countryName = countryNames[i];
            countryNamesByCode.put(countryCodes.get(i), countryName);
        }
    }

    public String getCountryName(String code){
        return countryNamesByCode.get(code);
    }

    public String getCountryCodeByName(String name){
        // The inverse view maps names back to codes, so an exact, case-sensitive name is needed,
        // and an unknown name returns null.
        return countryNamesByCode.inverse().get(name);
    }

    public int indexOfCountryCode(String code){
        // Returns -1 when the code is absent; matching here is case-sensitive, unlike getStateMap.
        return countryCodes.indexOf(code);
    }

    public String getCountryCode(int index){
        return countryCodes.get(index);
    }

    public StateMap getStateMap(String countryCode, Context context) {
        if (countryCode != null) {
            // Compares ignoring case, so "us" and "US" both select the US lists, while null or any
            // other code falls through to null.
            if (countryCode.equalsIgnoreCase(COUNTRY_CODE_US)) {
                return new StateMap(context, R.array.us_states, R.array.us_state_codes);
            } else if (countryCode.equalsIgnoreCase(COUNTRY_CODE_CA)) {
                return new StateMap(context, R.array.ca_provinces, R.array.ca_province_codes);
            }
        }
        return null;
    }
}
