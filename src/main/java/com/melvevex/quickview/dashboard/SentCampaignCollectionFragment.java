/*
 * Shows sent campaigns as two linked horizontal pagers, a card pager and a graph pager, both fed
 * by one cursor from a loader, with an empty message whose link switches to drafts. onViewCreated
 * injects views, picks the selected campaign id from saved state or arguments, builds both
 * adapters and starts the loader. onLoadFinished passes the cursor to updateViews, which sets
 * visibility, swaps the cursor into both adapters and moves both pagers to the selected campaign's
 * row. The page listeners keep the pagers in step and keep selectedCampaignId current, and
 * refreshTracking asks the campaign manager to sync tracking summaries for the cards in view.
 */
package com.melvevex.quickview.dashboard;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melvevex.appconnect.v2.campaigns.Campaign;
import com.melvevex.appconnect.v2.campaigns.tracking.TrackingSummary;
import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.CampaignSelectedEvent;
import com.melvevex.quickview.LoaderIdManager;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.CampaignDetailViewController;
import com.melvevex.quickview.campaign.SentCampaignDetailViewController;
import com.melvevex.quickview.data.CampaignManager;
import com.melvevex.quickview.util.TextViewUtils;
import com.melvevex.util.Ln;
import com.melvevex.view.MultiViewPager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

public class SentCampaignCollectionFragment extends AbstractBaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Key for a ToastMessage: newInstance writes it into the arguments, while restoreState looks
     * for it in saved state.
     */
    private static final String toastMessageKey = "toast_message";
    /**
     * onSaveInstanceState writes only this key; a full campaign under selectedCampaignKey is read
     * from arguments or saved state but never saved here.
     */
    private static final String selectedCampaignIdKey = "selected_campaign_id";
    private static final String selectedCampaignKey = "selected_campaign";
    private CampaignPagerAdapter campaignPagerAdapter;
    private CampaignGraphPagerAdapter graphPagerAdapter;
    /**
     * Id of the current card's campaign. When null or empty, refreshTracking does nothing and
     * updateViews puts both pagers at position 0.
     */
    private String selectedCampaignId;
    private ToastMessage toastMessage;
    /**
     * Cards visible at once, from the dashboard_card_count resource; it also sets how many
     * neighbours refreshTracking syncs.
     */
    private int cardCount;
    private Loader<Cursor> loader;
    /**
     * Last cursor delivered by the loader; onAttach applies it and then clears the field.
     */
    private Cursor cursor;
    /**
     * Running tracking sync. Each refresh cancels it first, and its completion callback sets the
     * field back to null.
     */
    private Subscription subscription;
    @Inject
    protected CampaignManager _campaignManager;

    @InjectView(android.R.id.progress)
    protected ProgressBar _progressBar;
    @InjectView(R.id.graph_pager)
    protected MultiViewPager _graphPager;
    @InjectView(R.id.pager)
    protected MultiViewPager _pager;
    @InjectView(R.id.graph_key)
    protected View _graphKey;
    @InjectView(R.id.arrow_indicator)
    protected View _arrowIndicator;

    protected Handler handler = new Handler();

    @Inject
    protected Provider<SentCampaignCollectionLoader> _loaderProvider;

    @InjectView(android.R.id.empty)
    protected View _empty;
    @InjectView(R.id.empty_title)
    protected TextView _emptyTitle;
    @InjectView(R.id.empty_message)
    protected TextView _emptyMessage;

    /**
     * Posted 200 ms after the view is created. updateViews removes it, so a load that finishes
     * within 200 ms never shows the spinner.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            _progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Only non-null values go into the arguments, so with both null the bundle is empty and
     * onViewCreated selects nothing. Fragment.instantiate creates the fragment by class name and
     * attaches the bundle.
     */
    public static Fragment newInstance(FragmentActivity context, Campaign selectedCampaign, ToastMessage toastMessage) {
        Bundle args = new Bundle(2);
        if (selectedCampaign != null) {
            args.putSerializable(selectedCampaignKey, selectedCampaign);
        }

        if (toastMessage != null) {
            args.putSerializable(toastMessageKey, toastMessage);
        }

        return Fragment.instantiate(context, SentCampaignCollectionFragment.class.getName(), args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sent_campaign_collection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the lines below, which all use injected fields.
        ButterKnife.inject(this, view);

        // Saved state takes precedence; the arguments are read only when no id is already set.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if ((selectedCampaignId == null) && (getArguments() != null) && getArguments().containsKey(selectedCampaignKey)) {
            // The campaign passed in is selected; it is not announced, since the host decides
            // whether its details open.
            selectedCampaignId = ((Campaign) getArguments().getSerializable(selectedCampaignKey)).getId();
        }

        // The bar starts hidden and appears only if showProgressRunnable fires before data
        // arrives.
        _progressBar.setVisibility(View.GONE);
        handler.postDelayed(showProgressRunnable, 200);

        _emptyTitle.setText(R.string.dashboard_empty_sent);
        Resources resources = getResources();
        // The message gets a clickable span in the clickable_text colour, and LinkMovementMethod
        // lets taps reach it, which runs emptyMessageClickable.
        _emptyMessage.setText(TextViewUtils.createClickableText(
                        getString(R.string.dashboard_empty_sent_message),
                        resources.getColor(R.color.clickable_text),
                        emptyMessageClickable)
        );
        _emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // Margin is half the card padding, in whole pixels: a padding of 15 px gives a margin of 7
        // px.
        _pager.setPageMargin(resources.getDimensionPixelSize(R.dimen.campaign_card_padding) / 2);

        cardCount = getResources().getInteger(R.integer.dashboard_card_count);
        _pager.setVisiblePageCount(cardCount);
        // The graph pager shows two more pages than the card pager; with 3 cards it shows 5.
        _graphPager.setVisiblePageCount(cardCount + 2);

        // Supplies the sent-campaign card layout and a SentCampaignDetailViewController for each
        // page.
        campaignPagerAdapter = new CampaignPagerAdapter(getActivity()) {
            @Override
            protected int getLayoutResId() {
                return R.layout.frag_sent_campaign_dashboard;
            }

            @Override
            protected CampaignDetailViewController createController(View view, boolean readOnly) {
                return new SentCampaignDetailViewController(view, readOnly);
            }
        };

        _pager.setAdapter(campaignPagerAdapter);

        // setup fancy pager
        graphPagerAdapter = new CampaignGraphPagerAdapter(getActivity());
        _graphPager.setAdapter(graphPagerAdapter);

        Ln.log("onViewCreated: Creating new loader");
        // initLoader calls onCreateLoader for the new id. The loader is kept so that onResume can
        // reload it and onDestroyView can destroy it by its id.
        loader = getLoaderManager().initLoader(LoaderIdManager.nextId(), null, this);
        loader.startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(selectedCampaignIdKey, selectedCampaignId);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Defaults to null when no id was saved.
        selectedCampaignId = savedInstanceState.getString(selectedCampaignIdKey, null);

        // A full campaign in saved state overrides the saved id, and unlike the argument path it
        // is announced on the bus.
        if (savedInstanceState.containsKey(selectedCampaignKey)) {
            Campaign campaign = (Campaign) savedInstanceState.getSerializable(selectedCampaignKey);
            selectedCampaignId = campaign.getId();
            _bus.post(new CampaignSelectedEvent(campaign));
        }

        if (savedInstanceState.containsKey(toastMessageKey)) {
            toastMessage = (ToastMessage) savedInstanceState.getSerializable(toastMessageKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A loader that is already started is forced to reload so the screen shows fresh data; a
        // stopped one is started. After onDestroyView the loader is null and this is skipped.
        if (loader != null) {
            if (loader.isStarted()) {
                Ln.log("Calling loader.forceLoad()");
                loader.forceLoad();
            } else {
                Ln.log("Calling loader.startLoading()");
                loader.startLoading();
            }
        }

        refreshTracking(true);
    }

    /**
     * Does nothing without a selected id. Otherwise it cancels the running sync and then, when
     * more than one card is visible and pager cards are requested, syncs every card within
     * pageBuffer of the current page; in all other cases it syncs only the selected campaign.
     * Results and errors are ignored here.
     */
    private void refreshTracking(boolean includePagerCards) {
        if (!TextUtils.isEmpty(selectedCampaignId)) {
            cancelTracking();

            if (cardCount > 1 && includePagerCards) {
                List<Observable<TrackingSummary>> observables = new ArrayList(cardCount);

                int currentPage = _pager.getCurrentItem();
                // With cardCount 3 the buffer is 1: on page 0 of 5 items, firstPage is max(-1, 0)
                // = 0 and lastPage is min(1, 4) = 1, so pages 0 and 1 sync. An even count such as
                // 4 also gives a buffer of 1.
                int pageBuffer = (cardCount - 1) / 2;

                int firstPage = Math.max(currentPage - pageBuffer, 0);
                int lastPage = Math.min(currentPage + pageBuffer, campaignPagerAdapter.getCount() - 1);

                for (int index = firstPage; index <= lastPage; index++) {
                    String campaignId = campaignPagerAdapter.itemIdAt(index);
                    Observable<TrackingSummary> observable = _campaignManager.syncTrackingSummary(campaignId, true);

                    observables.add(observable);
                }

                //TODO: handle errors
                subscription = Observable.merge(observables)
                    .subscribe(
                        new Action1<TrackingSummary>() {
                            @Override
                            public void call(TrackingSummary campaign) {
                                // SKIP - handled by data manager
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // SKIP - handled by data manager
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                subscription = null;
                            }
                        });
            } else {
                subscription = _campaignManager.syncTrackingSummary(selectedCampaignId, true)
                        .subscribe(
                            new Action1<TrackingSummary>() {
                                @Override
                                public void call(TrackingSummary campaign) {
                                    // SKIP - handled by data manager
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // SKIP - handled by data manager
                                }
                            },
                            new Action0() {
                                @Override
                                public void call() {
                                    subscription = null;
                                }
                            });

            }
        }
    }

    /**
     * Unsubscribes only a sync that is still live; a completed one has already cleared the field.
     */
    private void cancelTracking() {
        if ((subscription != null) && (!subscription.isUnsubscribed())) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Applies the held cursor and drops the reference, so the same cursor is not applied
        // twice.
        if (cursor != null) {
            updateViews(cursor);
            cursor = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes a pending spinner post and destroys the loader by its id; onViewCreated creates
        // a new one for the next view.
        handler.removeCallbacks(showProgressRunnable);

        if (loader != null) {
            getLoaderManager().destroyLoader(loader.getId());
            loader = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Ln.log(getClass().getSimpleName() + " Loader created: " + id);

        // Each call returns a loader from the injected provider; the id is only logged.
        return _loaderProvider.get();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared with raw types, so the data is cast to Cursor here.
        handleLoaderFinished(loader, (Cursor) data);
    }

    public void handleLoaderFinished(Loader<Cursor> loader, Cursor data) {
        Ln.log(getClass().getSimpleName() + " Loader finished: " + loader.getId() + " data: " + data);
        // The cursor is kept even when applied now, so onAttach can apply it again later.
        this.cursor = data;

        // Views are only updated while attached to the activity; otherwise onAttach does it
        if (getActivity() != null) {
            updateViews(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Ln.log(getClass().getSimpleName() + " Loader reset: " + loader.getId());
    }

    /**
     * A null or empty cursor shows the empty view and hides the pagers, graph key and arrow. Both
     * page listeners are detached during the cursor swap and repositioning, then reattached at the
     * end. Without this, their onPageSelected would overwrite selectedCampaignId and start a
     * tracking refresh.
     */
    private void updateViews(Cursor data) {
        boolean hasData = (data != null) && (data.getCount() > 0);
        int selection = 0;

        handler.removeCallbacks(showProgressRunnable);
        _progressBar.setVisibility(View.GONE);
        _empty.setVisibility(hasData ? View.GONE : View.VISIBLE);
        _pager.setVisibility(hasData ? View.VISIBLE:View.GONE);
        _graphKey.setVisibility(hasData ? View.VISIBLE : View.GONE);
        _graphPager.setVisibility(hasData ? View.VISIBLE : View.GONE);
        _arrowIndicator.setVisibility(hasData ? View.VISIBLE : View.GONE);

        _pager.setOnPageChangeListener(null);
        _graphPager.setOnPageChangeListener(null);

        campaignPagerAdapter.changeCursor(data);
        graphPagerAdapter.changeCursor(data);

        // Scans the rows in order on the _id column; the index of the matching row becomes the
        // pager position. For rows a, b, c with b selected, the position is 1. With no match the
        // selection stays 0.
        if (!TextUtils.isEmpty(selectedCampaignId) && (data != null)) {
            int position = 0;
            boolean foundEntry = false;
            int campaignIdIndex = data.getColumnIndex("_id");
            if (data.moveToFirst()) {
                do {
                    String tempCampaignId = data.getString(campaignIdIndex);
                    if (tempCampaignId.equals(selectedCampaignId)) {
                        foundEntry = true;
                        break;
                    }
                    position++;
                } while (data.moveToNext());
            }

            if (foundEntry) {
                selection = position;
            }
        }

        Ln.logFormatted("Searched for campaign: " + selectedCampaignId + ", setting pager position to: " + selection);
        // Both pagers jump to the same index without animation.
        _pager.moveToItem(selection, false);
        _graphPager.moveToItem(selection, false);

        _pager.setOnPageChangeListener(campaignPageListener);
        _graphPager.setOnPageChangeListener(graphPageListener);
    }

    /**
     * A swipe in the card pager moves the graph pager, records the new card's campaign id and
     * syncs tracking for that campaign only.
     */
    private final MultiViewPager.OnPageChangeListener campaignPageListener = new MultiViewPager.OnPageChangeListener() {
        public int first = 0;
        public int second = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            _graphPager.setCurrentItem(position);
            selectedCampaignId = campaignPagerAdapter.itemIdAt(position);
            refreshTracking(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Only moves the card pager to match; it does not change selectedCampaignId itself.
     */
    private final MultiViewPager.OnPageChangeListener graphPageListener = new MultiViewPager.OnPageChangeListener() {
        public int first = 0;
        public int second = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            _pager.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Runs when the link in the empty message is tapped; it posts a SwitchToDraftEvent on the bus.
     */
    private TextViewUtils.Clickable emptyMessageClickable = new TextViewUtils.Clickable() {
        @Override
        public void onClick() {
            _bus.post(new SwitchToDraftEvent());

            if(configuration.isTablet()) {
                //If we are on tablet, we need to close application after switching to draft
                getActivity().finish();
            }
        }
    };
}
