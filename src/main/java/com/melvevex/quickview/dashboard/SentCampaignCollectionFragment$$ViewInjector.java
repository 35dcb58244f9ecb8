/*
 * Binds eight view fields of a SentCampaignCollectionFragment to views looked up by id in a
 * source, and clears the same eight fields again; inject must run before the fragment touches any
 * of them.
 */
package com.melvevex.quickview.dashboard;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;
import com.melvevex.view.MultiViewPager;

/**
 * Builds all the compile-time bindings for ButterKnife.
 */
@SuppressWarnings("unused")
public class SentCampaignCollectionFragment$$ViewInjector {
  /**
   * Each lookup goes through the finder with a text naming the field, which ButterKnife puts in
   * its error when a required view is absent. Three targets stay plain View, so they need no cast.
   */
  public static void inject(ButterKnife.Finder finder, final SentCampaignCollectionFragment target, Object source) {
    target._progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, android.R.id.progress, "field '_progressBar'");
    target._graphPager = (com.melvevex.view.MultiViewPager) finder.findRequiredView(source, R.id.graph_pager, "field '_graphPager'");
    target._pager = (com.melvevex.view.MultiViewPager) finder.findRequiredView(source, R.id.pager, "field '_pager'");
    target._graphKey = finder.findRequiredView(source, R.id.graph_key, "field '_graphKey'");
    target._arrowIndicator = finder.findRequiredView(source, R.id.arrow_indicator, "field '_arrowIndicator'");
    target._empty = finder.findRequiredView(source, android.R.id.empty, "field '_empty'");
    target._emptyTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.empty_title, "field '_emptyTitle'");
    target._emptyMessage = (android.widget.TextView) finder.findRequiredView(source, R.id.empty_message, "field '_emptyMessage'");
  }

  /**
   * Sets every field that inject filled back to null, so the fragment no longer holds views of a
   * discarded layout.
   */
  public static void reset(SentCampaignCollectionFragment target) {
    target._progressBar = null;
    target._graphPager = null;
    target._pager = null;
    target._graphKey = null;
    target._arrowIndicator = null;
    target._empty = null;
    target._emptyTitle = null;
    target._emptyMessage = null;
  }
}
