/*
 * Pairs sub-region codes with names taken from two parallel string-array resources that the caller
 * picks by id, and offers lookups in both directions. It also gives position-based access to the
 * code list and to the raw names array.
 */
package com.melvevex.quickview.contacts.model;

import android.content.Context;

import com.google.common.collect.HashBiMap;

import java.util.Arrays;
import java.util.List;

/**
 * Provides a mapping between state code and state name for a selected country
 */
public class StateMap {

    /**
     * The bimap rejects a name repeated under a second code by throwing IllegalArgumentException
     * from put.
     */
    private HashBiMap<String, String> stateNamesByCode = HashBiMap.create();

    private String[] stateNames;
    private List<String> stateCodes;

    public StateMap(Context context, int statesResId, int stateCodesResId){
        stateNames = context.getResources().getStringArray(statesResId);
        stateCodes = Arrays.asList(context.getResources().getStringArray(stateCodesResId));

        // Entry i of each array forms a pair, so the codes array must be at least as long as the
        // names array.
        for(int i = 0; i < stateNames.length; i++){
            String stateName = stateNames[i];
            stateNamesByCode.put(stateCodes.get(i), stateName);
        }
    }

    public String[] getStateNames(){
        // Returns the internal array itself, so writes by a caller change this map's name list but
        // not the bimap.
        return stateNames;
    }

    public String getStateName(String code){
        return stateNamesByCode.get(code);
    }

    public String getStateCodeByName(String name){
        return stateNamesByCode.inverse().get(name);
    }

    public int indexOfStateCode(String code){
        // Returns -1 for an unknown code; combined with getStateCode, it converts between a code
        // and a list position.
        return stateCodes.indexOf(code);
    }

    public String getStateCode(int index){
        return stateCodes.get(index);
    }
}
