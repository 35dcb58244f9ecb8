/*
 * Binds the dashboard layout's views into a DashboardActivity and connects its drawer entries to
 * the activity's navigation methods. inject looks up each id in the source with findRequiredView,
 * which fails with the given description when the layout lacks that id. It stores six views in the
 * activity's fields and attaches click listeners to six views, which call showCampaigns,
 * showContacts, openAccountSettings, showHelp, showContactUs and showSettings. reset undoes only
 * the field assignments.
 */
package com.melvevex.quickview.dashboard;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

public class DashboardActivity$$ViewInjector {
    /**
     * The casts assume each id is bound to the widget type of its field; any other widget type
     * throws ClassCastException at that cast. The target parameter must be final because the
     * anonymous listeners capture it.
     */
    public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.dashboard.DashboardActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.drawer_layout, "field '_drawerLayout'");
        target.drawerLayout = (DrawerLayout) view;
        view = finder.findRequiredView(source, R.id.account_image, "field '_accountImage'");
        target.accountImage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.account_company_name, "field '_accountCompanyName'");
        target.accountCompanyName = (TextView) view;
        view = finder.findRequiredView(source, R.id.account_username, "field '_accountUsername'");
        target.accountUsername = (TextView) view;
        view = finder.findRequiredView(source, R.id.view_campaigns, "field '_viewCampaigns' and method 'viewCampaignsClicked'");
        target.campaignsView = (TextView) view;
        // DebouncingOnClickListener drops a click that arrives right after another handled click,
        // so a fast double tap runs the action once. Each listener ignores the clicked view and
        // only forwards to the activity method.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.showCampaigns();
                    }
                });
        view = finder.findRequiredView(source, R.id.view_contacts, "field '_viewContacts' and method 'viewContactsClicked'");
        target.contactsView = (TextView) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.showContacts();
                    }
                });
        // These three views are looked up only for their clicks; no activity field keeps them.
        view = finder.findRequiredView(source, R.id.account_container, "method 'selectAccount'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.openAccountSettings();
                    }
                });
        view = finder.findRequiredView(source, R.id.action_help, "method 'showHelp'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.showHelp();
                    }
                });
        view = finder.findRequiredView(source, R.id.action_contact, "method 'showContactUs'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.showContactUs();
                    }
                });
        view = finder.findRequiredView(source, R.id.action_settings, "method 'showSettings'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View p0) {
                        target.showSettings();
                    }
                });
    }

    /**
     * Nulls the six view fields so the activity stops holding the views; the click listeners set
     * by inject stay on the views themselves.
     */
    public static void reset(com.melvevex.quickview.dashboard.DashboardActivity target) {
        target.drawerLayout = null;
        target.accountImage = null;
        target.accountCompanyName = null;
        target.accountUsername = null;
        target.campaignsView = null;
        target.contactsView = null;
    }
}
