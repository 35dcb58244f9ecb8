/*
 * Hosts a single ClicksDetailFragment for one campaign's click report. The static start method
 * puts the campaign id and click count into the intent. onCreate reads them from the saved state
 * when there is one, otherwise from the intent extras, and hands them to the fragment. The
 * fragment is looked up by its class simple name tag, so after recreation the existing one is
 * reused rather than a second one being added. The action bar Up button finishes the activity.
 */
package com.melvevex.quickview.reporting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;

public class ClicksDetailActivity extends LoggedInBaseActivity {
    private static final String EXTRA_CAMPAIGN_ID = "campaign_id";
    private static final String EXTRA_CLICKS_COUNT = "clicks_count";

    private int clicksCount;
    private String campaignId;

    /**
     * Entry point for callers; the extra keys used here must match those read back in
     * restoreState.
     */
    public static void start(Context context, String campaignId, int clicksCount) {
        Intent intent = new Intent(context, ClicksDetailActivity.class);
        intent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
        intent.putExtra(EXTRA_CLICKS_COUNT, clicksCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clicks_detail);
        ButterKnife.inject(this);

        // A saved bundle takes priority over the intent because onSaveInstanceState writes the
        // same two keys.
        restoreState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        // Set up action bar.
        final ActionBar actionBar = getActionBar();
        // Specify that the Home button should show an "Up" caret, indicating that touching the
        // button will take the user one step up in the application's hierarchy.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_launcher);

        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentByTag(ClicksDetailFragment.class.getSimpleName());
        // Null only on first creation; after a configuration change the fragment manager has
        // already restored it under this tag.
        if (fragment == null) {
            fragment = ClicksDetailFragment.newInstance(this, campaignId, clicksCount);

            fm.beginTransaction()
                    .add(
                            android.R.id.content,
                            fragment,
                            ClicksDetailFragment.class.getSimpleName()
                    ).commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Uses the same keys as the intent extras, so restoreState can read either bundle.
        state.putString(EXTRA_CAMPAIGN_ID, campaignId);
        state.putInt(EXTRA_CLICKS_COUNT, clicksCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Up finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * A null state leaves campaignId null and clicksCount 0, and a missing count key also yields
     * 0.
     */
    protected void restoreState(Bundle state) {
        if (state != null) {
            campaignId = state.getString(EXTRA_CAMPAIGN_ID);
            clicksCount = state.getInt(EXTRA_CLICKS_COUNT, 0);
        }
    }

}
