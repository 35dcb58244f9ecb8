/*
 * Binds LoginFragment's login button and help text by id from the given source, failing through
 * findRequiredView if either view is missing; reset nulls both fields again.
 */
package com.melvevex.quickview;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LoginFragment target, Object source) {
    target.loginButton = (Button) finder.findRequiredView(source, R.id.login, "field '_loginButton'");
    target.helpText = (TextView) finder.findRequiredView(source, R.id.help_text, "field '_helpText'");
  }

  public static void reset(LoginFragment target) {
    target.loginButton = null;
    target.helpText = null;
  }
}
