package com.melvevex.quickview.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvevex.quickview.AbstractBaseFragment;
import com.melvevex.quickview.R;
import com.melvevex.quickview.dashboard.UpdatableView;
import com.melvevex.quickview.reporting.ContactSelectedEvent;
import com.squareup.otto.Subscribe;

/**
 * The contacts dashboard: the list of active contacts and, on tablets, the chosen contact's
 * detail beside it. On phones a tapped contact opens its detail screen.
 */
public class ContactsDashboardFragment extends AbstractBaseFragment implements UpdatableView {

    private static final String DETAIL_TAG = "ContactDetailPane";

    /**
     * Fragment.instantiate builds the fragment through its empty constructor, the same way the
     * framework recreates it, so any arguments belong in a Bundle.
     */
    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, ContactsDashboardFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_contacts_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The child fragment manager brings its fragments back after recreation. Checking the tag
        // keeps a second list from being added over the restored one.
        if (fm.findFragmentByTag(ActiveContactsListFragment.FRAGMENT_TAG) == null) {
            fm.beginTransaction()
                    .replace(R.id.contacts_list_container, ActiveContactsListFragment.newInstance(getActivity(), false),
                            ActiveContactsListFragment.FRAGMENT_TAG)
                    .commit();
        }
        View detailPane = view.findViewById(R.id.contact_detail_container);
        // On phones the detail pane is hidden, because a tap opens ContactDetailActivity instead.
        boolean twoPane = configuration.isTwoPane();
        detailPane.setVisibility(twoPane ? View.VISIBLE : View.GONE);
        // A blank detail is added only in two-pane mode and only when none was restored, so a
        // restored contact is not wiped.
        if (twoPane && fm.findFragmentByTag(DETAIL_TAG) == null) {
            fm.beginTransaction()
                    .replace(R.id.contact_detail_container, ContactDetailFragment.newBlankInstance(getActivity()), DETAIL_TAG)
                    .commit();
        }
    }

    /**
     * The list keeps its own state, so there is nothing to update.
     */
    @Override
    public void update(Bundle bundle) {
    }

    /**
     * On phones a tap on a contact opens its detail; selections the list repeats by itself are
     * left to the detail pane.
     */
    @Subscribe
    public void handleContactSelected(ContactSelectedEvent event) {
        // This runs only in one-pane mode and only while not paused, so an event arriving while
        // another screen is in front does not open a second detail.
        if (!configuration.isTwoPane() && !event.isSelected() && !isPaused()) {
            ContactDetailActivity.start(getActivity(), event.getId());
        }
    }
}
