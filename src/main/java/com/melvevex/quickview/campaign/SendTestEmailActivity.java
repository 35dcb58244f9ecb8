/*
 * Hosts the send-test-email screen. It takes a Campaign from its launch intent, or from saved
 * state after recreation, and puts a SendTestEmailFragment for it in the content frame. It
 * requests the indeterminate progress window feature so the fragment can show a spinner while a
 * send runs. Up simply finishes the activity.
 */
package com.melvevex.quickview.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.Window;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;

public class SendTestEmailActivity extends LoggedInBaseActivity {

    private static final String CAMPAIGN_KEY = "campaign";
    private Campaign campaign;

    public static void start(Context context, Campaign campaign) {
        Intent intent = new Intent(context, SendTestEmailActivity.class);
        intent.putExtra(CAMPAIGN_KEY, campaign);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this comes before
        // super.onCreate and setContentView. The fragment's disableInputs and enableInputs toggle
        // this spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_test_email);

        if (savedInstanceState != null) {
            // The key is always present here because onSaveInstanceState writes it even when
            // campaign is null.
            campaign = (Campaign) savedInstanceState.getSerializable(CAMPAIGN_KEY);
        } else {
            Intent activityIntent = getIntent();
            campaign = (Campaign) activityIntent.getSerializableExtra(CAMPAIGN_KEY);
        }
        FragmentManager fm = getSupportFragmentManager();
        // Reuses the fragment restored by the fragment manager so its entered addresses survive
        // recreation.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = SendTestEmailFragment.newInstance(this, campaign);
        }
        fm.beginTransaction().replace(android.R.id.content, fragment).commit();

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written even when null, so a restore reads null rather than failing on a missing key.
        outState.putSerializable(CAMPAIGN_KEY, campaign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes without setting a result.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
