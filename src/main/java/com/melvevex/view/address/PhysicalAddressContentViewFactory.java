/*
 * Chooses the layout resource for a country's address form. US and CA share one layout, any other
 * non-null code gets the generic layout, and a null code yields 0.
 */
package com.melvevex.view.address;

import com.melvevex.quickview.R;

import java.util.HashMap;

public class PhysicalAddressContentViewFactory {
    private HashMap<String, Integer> layoutIdsByCountry = new HashMap<String, Integer>();

    public PhysicalAddressContentViewFactory() {
        layoutIdsByCountry.put("US", R.layout.inc_physical_address_us);
        layoutIdsByCountry.put("CA", R.layout.inc_physical_address_us);
    }

    /**
     * Lookup is exact and case-sensitive. For example, "CA" gives inc_physical_address_us, while
     * "FR" and also "us" give inc_physical_address_other.
     */
    public int getLayoutIdForCountry(String countryCode) {
        if (countryCode == null) {
            return 0;
        }

        int layoutId = R.layout.inc_physical_address_other;
        if (layoutIdsByCountry.containsKey(countryCode)) {
            layoutId = layoutIdsByCountry.get(countryCode);
        }
        return layoutId;
    }
}
