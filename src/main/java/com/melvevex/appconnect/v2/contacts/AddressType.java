/*
 * Address kinds whose display labels come from a string-array resource, picked by the constant's
 * ordinal.
 */
package com.melvevex.appconnect.v2.contacts;

import android.content.Context;

import com.melvevex.R;

public enum AddressType
{
	PERSONAL,
	BUSINESS;
	
	public String getDisplayName(Context context)
	{
		String[] displayString;
		displayString = context.getResources().getStringArray(R.array.address_types);
		
		// A short array falls back to the first label, so a one-item array labels BUSINESS with
		// its only entry.
		if (this.ordinal() >= displayString.length)
			return displayString[0];
		
		return displayString[this.ordinal()];
	}
}
