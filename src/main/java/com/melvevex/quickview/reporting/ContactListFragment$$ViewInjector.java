/*
 * Binds ContactListFragment's progress bar and sticky-header list to the views with the platform
 * progress and list ids, and nulls both fields on reset.
 */
package com.melvevex.quickview.reporting;

import android.widget.ProgressBar;

import butterknife.ButterKnife;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactListFragment$$ViewInjector
{
  public static void inject(final ButterKnife.Finder finder, final ContactListFragment target, Object source)
  {
    // findRequiredView fails with the quoted field text when the view lacks the id, so the
    // frag_contact_list layout must contain both ids.
    target.progressBar = ((ProgressBar)finder.findRequiredView(source, android.R.id.progress, "field '_progress'"));
    target.listView = ((StickyListHeadersListView)finder.findRequiredView(source, android.R.id.list, "field '_lv'"));
  }

  public static void reset(ContactListFragment target)
  {
    target.progressBar = null;
    target.listView = null;
  }
}
