/*
 * Binds SendTestEmailFragment's view fields to views in its layout and wires two click handlers:
 * add_email calls addEmail and send_test_button calls sendTestEmail. inject needs the view to
 * exist, and the fragment calls it from onViewCreated. reset nulls every field that inject set.
 * Every lookup uses findRequiredView, so a missing id fails with a message naming the field and
 * method.
 */
package com.melvevex.quickview.campaign;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

public class SendTestEmailFragment$$ViewInjector {
  /**
   * source is the object the finder searches for the view ids, here the fragment's inflated view.
   */
  public static void inject(ButterKnife.Finder finder, final SendTestEmailFragment target, Object source) {
    target._testEmail1 = (EditText) finder.findRequiredView(source, R.id.test_email_1, "field '_testEmail1'");
    target._testEmail2 = (EditText) finder.findRequiredView(source, R.id.test_email_2, "field '_testEmail2'");
    target._testEmail3 = (EditText) finder.findRequiredView(source, R.id.test_email_3, "field '_testEmail3'");
    target._testEmail4 = (EditText) finder.findRequiredView(source, R.id.test_email_4, "field '_testEmail4'");
    target._testEmail5 = (EditText) finder.findRequiredView(source, R.id.test_email_5, "field '_testEmail5'");
    View view;
    view = finder.findRequiredView(source, R.id.add_email, "field '_addEmail' and method 'addEmail'");
    target._addEmail = (TextView) view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap runs addEmail once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.addEmail();
        }
      });
    view = finder.findRequiredView(source, R.id.send_test_button, "field '_sendTest' and method 'sendTestEmail'");
    target._sendTest = (Button) view;
    // Debounced the same way, which keeps a double tap from starting two sends before
    // disableInputs runs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.sendTestEmail();
        }
      });
  }

  /**
   * Clears only the field references; the click listeners stay attached to the views.
   */
  public static void reset(SendTestEmailFragment target) {
    target._testEmail1 = null;
    target._testEmail2 = null;
    target._testEmail3 = null;
    target._testEmail4 = null;
    target._testEmail5 = null;
    target._addEmail = null;
    target._sendTest = null;
  }
}
