/*
 * Binds WebViewActivity's webView and progressFrame to the layout ids webview and progress_frame
 * with findRequiredView, and reset nulls both fields again.
 */
package com.melvevex.quickview;

import butterknife.ButterKnife;

public class WebViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.WebViewActivity target, Object source) {
    target.webView = (android.webkit.WebView) finder.findRequiredView(source, R.id.webview, "field '_webView'");
    target.progressFrame = finder.findRequiredView(source, R.id.progress_frame, "field '_progressFrame'");
  }

  public static void reset(com.melvevex.quickview.WebViewActivity target) {
    target.webView = null;
    target.progressFrame = null;
  }
}
