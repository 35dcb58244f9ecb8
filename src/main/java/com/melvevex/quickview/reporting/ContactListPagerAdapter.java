/*
 * Supplies one ContactListFragment page per position, each for the same campaign, activity type
 * and click link. A page's tab comes from tabs at that position, and its title is the matching
 * tabTitles entry in upper case.
 */
package com.melvevex.quickview.reporting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter creating a contact list page for each tab.
 */
public class ContactListPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private String campaignId;
	private List<ContactListTab> tabs;
	private List<String> tabTitles;
	private ReportingActivityType activityType;
	private String clickLink;

	public ContactListPagerAdapter(FragmentManager fm, Context context, String campaignId, List<ContactListTab> tabs, List<String> tabTitles, ReportingActivityType activityType, String clickLink) {
		super(fm);

		this.context = context;
		this.campaignId = campaignId;
		this.tabs = tabs;
		this.tabTitles = tabTitles;
		this.activityType = activityType;
		this.clickLink = clickLink;
	}

	@Override
	public Fragment getItem(int position) {
		return ContactListFragment.newInstance(context, campaignId, tabs.get(position), activityType, clickLink);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the position onto the titles list, so with three titles position 4 uses
		// title 1; toUpperCase uses the default locale.
		return tabTitles.get(position % tabTitles.size()).toUpperCase();
	}

	@Override
	public int getCount() {
		// The page count follows tabTitles, so tabs needs at least as many entries as there are
		// titles for getItem to find each page's tab.
		return tabTitles.size();
	}
}
