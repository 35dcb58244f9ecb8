package com.melvevex.quickview.dashboard;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.LoaderIdManager;
import com.melvevex.quickview.R;
import com.melvevex.quickview.UserManager;
import com.melvevex.util.Ln;
import com.melvevex.view.MultiViewPager;

import javax.inject.Inject;

/**
 * Base fragment that shows campaigns from a cursor as cards in a multi-page pager, with a delayed
 * progress bar and an empty view. Subclasses supply the loader and the pager adapter.
 * onViewCreated restores the selected campaign id, wires the views and starts the loader, and each
 * load result is bound by swapping the adapter's cursor and paging to the selected campaign. The
 * selected id follows page changes and is saved with the instance state, so the same card is
 * chosen again after a reload or recreation. A cursor that arrives while the fragment is detached
 * waits until onAttach.
 */
public abstract class CampaignCollectionFragment extends AbstractBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument keys read by restoreState; a full campaign stored under KEY_SELECTED_CAMPAIGN
     * overrides any saved id.
     */
    protected static final String KEY_SELECTED_CAMPAIGN = "selected_campaign";
    protected static final String KEY_TOAST_MESSAGE = "toast_message";

    /**
     * Key under which onSaveInstanceState stores the selected id and restoreState reads it back.
     */
    private static final String KEY_SELECTED_CAMPAIGN_ID = "selected_campaign_id";

    @Inject
    protected UserManager _userManager;

    protected ProgressBar progressBar;
    protected View emptyView;
    protected TextView emptyTitleView;
    protected TextView emptyMessageView;


    /**
     * The default Handler constructor binds to the creating thread's looper; it delays the
     * progress bar and is cleared in onDestroyView and bindCursor.
     */
    protected Handler handler = new Handler();
    /**
     * Posted 200 ms after the view is created. bindCursor removes it, so a load that finishes
     * within 200 ms never shows the bar.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    protected MultiViewPager pager;

    protected ToastMessage toastMessage;

    /**
     * The cursor's _ID value as a string, compared against getString on that column in bindCursor.
     */
    protected String selectedCampaignId;

    private CampaignPagerAdapter adapter;

    /**
     * The loader field survives view recreation, so initLoader reuses the same id and gets back
     * the existing loader and its data.
     */
    private Loader<Cursor> loader;

    /**
     * Holds a result delivered while getActivity() was null; onAttach binds it and clears it.
     */
    private Cursor pendingCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_campaign_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        // Saved state takes priority over arguments. restoreState dereferences whichever bundle it
        // gets, so arguments must be set when there is no saved state.
        if(savedInstanceState != null){
            restoreState(savedInstanceState);
        } else {
            restoreState(getArguments());
        }

        progressBar = (ProgressBar)ButterKnife.findById(view, android.R.id.progress);
        // Hidden at first and shown only if loading takes longer than 200 ms.
        progressBar.setVisibility(View.GONE);
        handler.postDelayed(showProgressRunnable, 200L);

        emptyView = ButterKnife.findById(view, android.R.id.empty);
        emptyTitleView = (TextView)ButterKnife.findById(view, R.id.empty_title);
        emptyMessageView = (TextView)ButterKnife.findById(view, R.id.empty_message);

        pager = (MultiViewPager) ButterKnife.findById(view, R.id.pager);
        pager.setIsChildScrollable(false);
        // The number of cards shown at once comes from an integer resource. The page margin is
        // half the card padding, so 16 px padding gives an 8 px gap.
        pager.setVisiblePageCount(getResources().getInteger(R.integer.dashboard_card_count));
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.campaign_card_padding)/2);
        pager.setClipToPadding(false);
        pager.setOnPageChangeListener(new MultiViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stores the visible card's row id so bindCursor can select that card again after
                // a reload.
                selectedCampaignId = String.valueOf(adapter.itemIdAt(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter must exist before any load result reaches bindCursor, which calls
        // changeCursor on it.
        adapter = createAdapter();
        pager.setAdapter(adapter);

        // Each fragment gets its own loader id, kept when the view is recreated, so loaders do not
        // collide across fragments.
        loader = getLoaderManager().initLoader(loader != null ? loader.getId() : LoaderIdManager.nextId(), null, this);
        // The loader is started explicitly here; onResume starts it again or forces a reload.
        loader.startLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loader != null) {
            // A loader that is already started is forced to reload, so returning to the screen
            // refreshes the list; a stopped loader is started instead.
            if (loader.isStarted()) {
                loader.forceLoad();
            } else {
                loader.startLoading();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (pendingCursor != null) {
            bindCursor(pendingCursor);
            pendingCursor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending progress reveal so it does not touch the destroyed view.
        handler.removeCallbacks(showProgressRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id tracked from page changes, which restoreState reads when the fragment is
        // recreated.
        outState.putString(KEY_SELECTED_CAMPAIGN_ID, selectedCampaignId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Ln.debug(getClass().getSimpleName() + " Created loader: " + id);
        return createLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleLoadFinished(loader, cursor);
    }

    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Ln.debug(getClass().getSimpleName() + " Loader finished: " + loader.getId());

        // Without an activity the cursor is parked and then bound in onAttach; a later result
        // before then replaces the parked one.
        if (getActivity() == null) {
            pendingCursor = cursor;
        } else {
            bindCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Ln.debug(getClass().getSimpleName() + " Loader reset: " + loader.getId());
    }

    private void bindCursor(Cursor cursor) {
        // A null or zero-row cursor counts as empty, so the empty view shows and the pager hides.
        boolean hasData = cursor != null && cursor.getCount() != 0;

        handler.removeCallbacks(showProgressRunnable);
        // The progress bar is hidden, and its pending reveal is cancelled, whatever the result.
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        pager.setVisibility(hasData ? View.VISIBLE : View.GONE);

        // The adapter gets the new cursor even when it is empty or null.
        adapter.changeCursor(cursor);
        if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {

            // Find the selected campaign
            int selectedPosition = 0;
            boolean selectedIdFound = false;
            // Starts at the first page. With ids 7, 3, 9 and a selected id of "3", the loop stops
            // at position 1, while an unknown or empty id keeps position 0.
            if (!TextUtils.isEmpty(selectedCampaignId)) {
                int idColumn = cursor.getColumnIndex(BaseColumns._ID);
                // Walks the rows from the first one, so the cursor is left on the matching row or
                // past the last row.
                if (cursor.moveToFirst()) {
                    int i = 0;
                    do {
                        if (cursor.getString(idColumn).equals(selectedCampaignId)) {
                            selectedIdFound = true;
                            selectedPosition = i;
                            Ln.debug("Found selected campaign id (" + selectedCampaignId + ") at index: " + selectedPosition);
                            break;
                        }
                        i++;
                    } while (cursor.moveToNext());
                }
                if (!selectedIdFound) {
                    Ln.debug("Selected file id not found, setting to most recent email: " + selectedPosition);
                }
            }

            // Jumps to the page without animation.
            pager.setCurrentItem(selectedPosition, false);
        }
    }

    protected void restoreState(Bundle state){

        // Reads the saved id first; if a campaign object is present in the bundle, its id replaces
        // the saved one.
        selectedCampaignId = state.getString(KEY_SELECTED_CAMPAIGN_ID, null);
        if(state.containsKey(KEY_SELECTED_CAMPAIGN)){
            selectedCampaignId = ((Campaign)state.getSerializable(KEY_SELECTED_CAMPAIGN)).getId();
        }
        if(state.containsKey(KEY_TOAST_MESSAGE)){
            toastMessage = (ToastMessage)state.getSerializable(KEY_TOAST_MESSAGE);
        }
    }

    /**
     * Each subclass supplies the cursor loader and the adapter that turns its rows into pages.
     */
    protected abstract  Loader<Cursor> createLoader(Context context);
    protected abstract CampaignPagerAdapter createAdapter();
}
