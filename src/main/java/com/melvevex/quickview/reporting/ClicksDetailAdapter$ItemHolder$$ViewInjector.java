/*
 * Binds an ItemHolder's three view fields to the color pattern, count and link views in a row
 * layout, failing if any id is absent. reset sets the same fields back to null. The fields are
 * usable only after inject has run.
 */
package com.melvevex.quickview.reporting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvevex.quickview.R;

public class ClicksDetailAdapter$ItemHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClicksDetailAdapter.ItemHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.color_pattern, "field 'vColorPattern'");
    target.colorPatternView = view;
    view = finder.findRequiredView(source, R.id.count_text, "field 'tvCountText'");
    target.countText = (TextView) view;
    view = finder.findRequiredView(source, R.id.link_text, "field 'tvLinkText'");
    target.linkText = (TextView) view;
  }

  public static void reset(ClicksDetailAdapter.ItemHolder target) {
    target.colorPatternView = null;
    target.countText = null;
    target.linkText = null;
  }
}
