/*
 * Adds a country-change callback to the address events, and PhysicalAddressEditView passes it the
 * selected country's display name.
 */
package com.melvevex.view.address;

public interface PhysicalCountryAddressChangeListener extends PhysicalAddressChangeListener {
    public void onCountryChanged(String country);
}
