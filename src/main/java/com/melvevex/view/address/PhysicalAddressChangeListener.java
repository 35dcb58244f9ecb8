/*
 * Callbacks through which address form views report edits. Each text callback receives the field's
 * whole current text, and the state callback receives both a name and a code.
 */
package com.melvevex.view.address;

import com.melvevex.appconnect.v2.contacts.AddressType;

public interface PhysicalAddressChangeListener {
    public void onAddressTypeChanged(AddressType type);
    public void onAddress1Changed(String address1);
    public void onAddress2Changed(String address2);
    public void onAddress3Changed(String address3);
    public void onCityChanged(String city);
    public void onStateChanged(String stateName, String stateCode);
    public void onPostalCodeChanged(String postalCode);
}
