/*
 * Hosts ResendFragment for one campaign, launched with either a Campaign or an HTML string as an
 * extra. The campaign is read from saved state or the intent extras and handed to the fragment
 * when a new one is created. It is saved again in onSaveInstanceState. The up button simply
 * finishes the activity.
 */
package com.melvevex.quickview.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;

public class ResendActivity extends LoggedInBaseActivity {


    private static final String CAMPAIGN_HTML_KEY = "campaign_html";
    private static final String CAMPAIGN_KEY = "campaign";
    private Campaign campaign;

    public static void startWithHtml(Context context, String campaignHtml) {
        Intent intent = new Intent(context, ResendActivity.class);
        intent.putExtra(CAMPAIGN_HTML_KEY, campaignHtml);
        context.startActivity(intent);
    }

    public static void startWithCampaign(Context context, Campaign campaign) {
        Intent intent = new Intent(context, ResendActivity.class);
        intent.putExtra(CAMPAIGN_KEY, campaign);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_resend);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Saved state takes priority over the launch extras; restoreState leaves campaign
        // unchanged when the bundle has no campaign key.
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if(getIntent()!=null) {
            restoreState(getIntent().getExtras());
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment resendFragment = fragmentManager.findFragmentById(android.R.id.content);
        // An existing fragment restored after recreation keeps its own campaign; only a new
        // fragment receives the campaign read here.
        if(resendFragment == null) {
            resendFragment = ResendFragment.newInstance(this, campaign);
        }
        // The transaction is committed on every creation, with the found fragment as well as a new
        // one.
        fragmentManager.beginTransaction().replace(android.R.id.content, resendFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;

        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the start extras use, so restoreState reads both kinds of
        // bundle alike.
        outState.putSerializable(CAMPAIGN_KEY, campaign);
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    private void restoreState(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey(CAMPAIGN_KEY)) {
            campaign = (Campaign) savedInstanceState.getSerializable(CAMPAIGN_KEY);
        }
    }
}
