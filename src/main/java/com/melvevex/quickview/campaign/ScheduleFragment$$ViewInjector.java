/*
 * Binds the schedule screen's views to ScheduleFragment's fields and wires its two buttons, using
 * ButterKnife's finder. ButterKnife.inject in the fragment's onViewCreated dispatches to inject
 * here, and reset nulls the same eleven fields again.
 */
package com.melvevex.quickview.campaign;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melvevex.quickview.R;

public class ScheduleFragment$$ViewInjector {
  /**
   * Looks up each view by id in source and casts it to the field's declared type. findRequiredView
   * throws, with the quoted description in its message, when the id is absent from the layout, so
   * once this returns every field is non-null.
   */
  public static void inject(ButterKnife.Finder finder, final com.melvevex.quickview.campaign.ScheduleFragment target, Object source) {
    target._emailName = (android.widget.EditText) finder.findRequiredView(source, R.id.email_name, "field '_emailName'");
    target._emailSubject = (android.widget.EditText) finder.findRequiredView(source, R.id.email_subject, "field '_emailSubject'");
    target._lists = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.lists, "field '_lists'");
    target._addList = finder.findRequiredView(source, R.id.add_list, "field '_addList'");
    target._fromName = (android.widget.EditText) finder.findRequiredView(source, R.id.from_name, "field '_fromName'");
    target._fromEmail = (android.widget.TextView) finder.findRequiredView(source, R.id.from_email, "field '_fromEmail'");
    target._replyEmail = (android.widget.TextView) finder.findRequiredView(source, R.id.reply_email, "field '_replyEmail'");
    target._permissionReminder = (android.widget.Switch) finder.findRequiredView(source, R.id.permission_reminder, "field '_permissionReminder'");
    target._forwardToFriend = (android.widget.Switch) finder.findRequiredView(source, R.id.forward_to_friend, "field '_forwardToFriend'");
    View view;
    // Each of these two buttons is both a field and a click target, so one lookup serves both
    // uses, and the description names both.
    view = finder.findRequiredView(source, R.id.schedule, "field '_schedule' and method 'scheduleClicked'");
    target._schedule = (android.widget.Button) view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
    // scheduleClicked once instead of opening two date pickers.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.scheduleClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.unschedule, "field '_unschedule' and method 'unscheduleClicked'");
    target._unschedule = (android.widget.Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.unscheduleClicked();
        }
      });
  }

  /**
   * Clears every field bound in inject. The click listeners stay attached to the views themselves.
   */
  public static void reset(com.melvevex.quickview.campaign.ScheduleFragment target) {
    target._emailName = null;
    target._emailSubject = null;
    target._lists = null;
    target._addList = null;
    target._fromName = null;
    target._fromEmail = null;
    target._replyEmail = null;
    target._permissionReminder = null;
    target._forwardToFriend = null;
    target._schedule = null;
    target._unschedule = null;
  }
}
