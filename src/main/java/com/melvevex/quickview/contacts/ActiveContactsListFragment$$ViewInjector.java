/*
 * Binds the three views a fragment layout must contain, by the platform ids progress, list and
 * empty, to the fragment's fields, and nulls them again in reset. findRequiredView throws, naming
 * the quoted field, when an id is absent from the inflated view.
 */
package com.melvevex.quickview.contacts;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActiveContactsListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.contacts.ActiveContactsListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.progress, "field '_progress'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, android.R.id.list, "field '_lv'");
    target.listView = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, android.R.id.empty, "field '_empty'");
    target.emptyView = view;
  }

  public static void reset(com.melvevex.quickview.contacts.ActiveContactsListFragment target) {
    target.progressBar = null;
    target.listView = null;
    target.emptyView = null;
  }
}
