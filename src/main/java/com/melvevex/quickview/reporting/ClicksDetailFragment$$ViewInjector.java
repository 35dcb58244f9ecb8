/*
 * Binds the fragment's title, clicks graph, links heading and links list fields to the views with
 * matching ids in the inflated layout, failing if any id is absent. reset sets all four back to
 * null. The fragment can use these fields only after inject has run on its view.
 */
package com.melvevex.quickview.reporting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;
import com.melvevex.quickview.reporting.graphics.CircleGraph;

public class ClicksDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClicksDetailFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email_name_text, "field '_titleText'");
    target.titleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.clicks_graph, "field '_clicksGraph'");
    target.clicksGraph = (CircleGraph) view;
    view = finder.findRequiredView(source, R.id.links_text, "field '_linkText'");
    target.linkText = (TextView) view;
    view = finder.findRequiredView(source, R.id.email_clicks_list, "field '_linksList'");
    target.linksList = (ListView) view;
  }

  public static void reset(ClicksDetailFragment target) {
    target.titleText = null;
    target.clicksGraph = null;
    target.linkText = null;
    target.linksList = null;
  }
}
