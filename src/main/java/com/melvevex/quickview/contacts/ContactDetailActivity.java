/*
 * Shows one contact's details in a full-screen fragment. start puts the contact id into the
 * intent. onCreate reads the id from saved state or, on first launch, from the intent extras, then
 * adds a ContactDetailFragment for it. onSaveInstanceState writes the id back under the same key,
 * so it survives recreation.
 */
package com.melvevex.quickview.contacts;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;

public class ContactDetailActivity extends LoggedInBaseActivity {
    private static final String KEY_CONTACT_ID = "contact_id";

    private String contactId;

    /**
     * Launches ContactDetailActivity with the contact ID.
     *
     * @param activity The calling activity.
     * @param contactId The contact ID.
     */
    public static void start(Context activity, String contactId) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(KEY_CONTACT_ID, contactId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_detail);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Saved state takes precedence over the intent; both use KEY_CONTACT_ID. If neither holds
        // the key, contactId stays null and is passed on as null.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment f = fm.findFragmentById(android.R.id.content);

        // After recreation the fragment manager has already restored the fragment into
        // android.R.id.content, so only the first creation adds one; adding it again would stack a
        // second copy.
        if (f == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, ContactDetailFragment.newInstance(this, contactId, null, null));
            ft.commit();
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTACT_ID, contactId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes this activity and returns to whichever screen launched it.
            finish();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void restoreState(Bundle state) {
        contactId = state.getString(KEY_CONTACT_ID);
    }
}
