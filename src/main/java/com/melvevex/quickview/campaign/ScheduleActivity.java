/*
 * Hosts the campaign schedule screen. It takes a Campaign and an optional list of CampaignBlock
 * from Intent extras, keeps them across recreation, and hands them to a ScheduleFragment placed in
 * the content frame. Callers either start it plainly or start it for a result under
 * REQUEST_CODE_SCHEDULE. On up or back it reads the fragment's current campaign and blocks and
 * returns them in a RESULT_OK intent, which getCampaignExtra and getCampaignBlocksExtra unpack for
 * the caller.
 */
package com.melvevex.quickview.campaign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.LoggedInBaseActivity;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.block.CampaignBlock;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;

import java.util.ArrayList;

public class ScheduleActivity extends LoggedInBaseActivity {

    /**
     * Request code the calling fragment matches in onActivityResult; the result intent uses the
     * same extra keys as the launch intent.
     */
    public static final int REQUEST_CODE_SCHEDULE = 7331;
    /**
     * These keys are shared by the launch extras, the saved state and the result intent, so
     * restoreState can read any of the three.
     */
    private static final String CAMPAIGN_KEY = "campaign";
    private static final String CAMPAIGN_BLOCKS_KEY = "campaign_blocks";

    private CampaignEditorAdapter campaignEditorAdapter;
    private Campaign campaign;
    /**
     * Stays null when launched through start, or through startForResult with null blocks.
     */
    private ArrayList<CampaignBlock> campaignBlocks;

    /**
     * Plain launch with no blocks and no result delivered back to the caller.
     */
    public static void start(Context context, Campaign campaign) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra(CAMPAIGN_KEY, campaign);
        context.startActivity(intent);
    }

    /**
     * Starts through the fragment so the result reaches that fragment's onActivityResult. A null
     * list is left out of the intent, so restoreState keeps campaignBlocks null.
     */
    public static void startForResult(CampaignEditorFragment fragment, Campaign campaign,
                                      ArrayList<CampaignBlock> campaignBlocks) {
        Intent intent = new Intent(fragment.getActivity(), ScheduleActivity.class);
        intent.putExtra(CAMPAIGN_KEY, campaign);
        if (campaignBlocks != null) {
            intent.putExtra(CAMPAIGN_BLOCKS_KEY, campaignBlocks);
        }
        fragment.startActivityForResult(intent, REQUEST_CODE_SCHEDULE);
    }

    /**
     * Built by returnResult from the fragment's current values; both extras are put even when
     * null.
     */
    public static Intent createResultIntent(Campaign campaign, ArrayList<CampaignBlock> campaignBlocks) {
        Intent intent = new Intent();
        intent.putExtra(CAMPAIGN_KEY, campaign);
        intent.putExtra(CAMPAIGN_BLOCKS_KEY, campaignBlocks);
        return intent;
    }

    /**
     * Works on either a launch or a result intent; returns null when the extra is absent.
     */
    public static Campaign getCampaignExtra(Intent intent) {
        return (Campaign) intent.getSerializableExtra(CAMPAIGN_KEY);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<CampaignBlock> getCampaignBlocksExtra(Intent intent) {
        return (ArrayList<CampaignBlock>) intent.getSerializableExtra(CAMPAIGN_BLOCKS_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_schedule);

        // After recreation the saved state is read instead of the launch extras. restoreState
        // leaves a field unchanged when its key is missing.
        if (savedInstanceState != null) {  // Restore value of members from saved state
            restoreState(savedInstanceState);
        } else if (getIntent() != null) {
            restoreState(getIntent().getExtras());
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the old fragment, so it is
        // reused with its own state instead of being rebuilt from campaign and campaignBlocks.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = ScheduleFragment.newInstance(this, campaign, campaignBlocks);
        }
        fm.beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null fields are not written, so restoreState's containsKey checks leave them null on
        // restore.
        if (campaign != null) {
            outState.putSerializable(CAMPAIGN_KEY, campaign);
        }
        if (campaignBlocks != null) {
            outState.putSerializable(CAMPAIGN_BLOCKS_KEY, campaignBlocks);
        }
    }

    /**
     * Reads both the saved state and the launch extras, which share the same keys.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(CAMPAIGN_KEY)) {
            campaign = (Campaign) savedInstanceState.getSerializable(CAMPAIGN_KEY);
        }
        if (savedInstanceState.containsKey(CAMPAIGN_BLOCKS_KEY)) {
            //noinspection unchecked
            campaignBlocks = (ArrayList<CampaignBlock>) savedInstanceState.getSerializable(CAMPAIGN_BLOCKS_KEY);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
            // Up sets the result before finish so the caller receives the fragment's edits, the
            // same as back does.
            case android.R.id.home:
                returnResult();
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or it would
        // not reach the caller.
        returnResult();
        super.onBackPressed();
    }

    private void returnResult() {
        // Assumes the content fragment is a ScheduleFragment. If there is none, no result is set
        // and the caller sees the default cancelled result.
        ScheduleFragment fragment = (ScheduleFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (fragment != null) {
            setResult(Activity.RESULT_OK, createResultIntent(fragment.getCampaign(), fragment.getCampaignBlocks()));
        }
    }

}
