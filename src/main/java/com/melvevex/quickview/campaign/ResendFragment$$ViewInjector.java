/*
 * Binds ResendFragment's lists container and schedule button from the given source and routes
 * schedule clicks to showScheduleDialog. reset clears both view fields.
 */
package com.melvevex.quickview.campaign;

import android.view.View;

import com.melvevex.quickview.R;

public class ResendFragment$$ViewInjector
{
  public static void inject( butterknife.ButterKnife.Finder finder, final ResendFragment target, Object source )
  {
    target.listsContainer = ( android.widget.LinearLayout )finder.findRequiredView( source, R.id.lists, "field \'_lists\'" );
    View localView;
    localView = finder.findRequiredView( source, R.id.schedule, "field \'_schedule\' and method \'scheduleClicked\'" );
    target.scheduleButton = ( android.widget.Button )localView;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap triggers
    // showScheduleDialog once.
    localView.setOnClickListener( new butterknife.internal.DebouncingOnClickListener()
    {
      @Override public void doClick( android.view.View view )
      {
        target.showScheduleDialog( );
      }
    } );
  }

  public static void reset( ResendFragment target )
  {
    target.listsContainer = null;
    target.scheduleButton = null;
  }
}
