/*
 * Contract for a view that refreshes itself from the values in a Bundle.
 */
package com.melvevex.quickview.dashboard;

import android.os.Bundle;

public interface UpdatableView {

    void update(Bundle bundle);
}
