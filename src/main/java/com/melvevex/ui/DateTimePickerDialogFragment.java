package com.melvevex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.melvevex.quickview.R;

import java.util.Calendar;
import java.util.Date;

/**
 * AlertDialog fragment helper class that shows the date
 * if possible as well as a view that caters to a more
 * phone like date input selection. Once processed, it
 * then shows the time picker as well to finalize scheduling.
 */
public class DateTimePickerDialogFragment extends DialogFragment {

	/**
	 * Used only in saved instance state; the factory methods never set it.
	 */
	private static final String DATE_AND_TIME_KEY = "date_and_time";

	private static final String MIN_DATE_KEY = "min_date";

	private static final String MAX_DATE_KEY = "max_date";

	private static final String MIN_DATE_NOW_KEY = "min_date_now";

	/**
	 * 0 is the date page and 1 is the time page; this is used only on narrow screens.
	 */
	private int _currentFlipperPage = 0;

	private Calendar _dateAndTime;

	private DialogResultCallback _callback;

	private TimePicker _timePicker;

	private DatePicker _datePicker;

	private ViewSwitcher _viewSwitcher;

	private Button _positiveButton;

	private Button _negativeButton;

	private Handler _handler;

	private AlertDialog _dialog;

	private boolean _isWideEnoughForBoth;

	private Calendar _minDate;

	private Calendar _maxDate;

	private boolean _minDateNow;

	/**
	 * Defaults to now, until arguments or saved state replace it.
	 */
	public DateTimePickerDialogFragment() {
		_dateAndTime = Calendar.getInstance();
	}

	/**
	 * Used to create a date time picker dialog.
	 * @param context The context
	 * @return The date time picker dialog with the provided context
	 */
	public static DateTimePickerDialogFragment createInstance( Context context ) {
		Bundle args = new Bundle();
		return (DateTimePickerDialogFragment) Fragment.instantiate( context
				, DateTimePickerDialogFragment.class.getName()
				, args );
	}

	/**
	 * Used to create a date time picker dialog with both
	 * minimum / maximum dates.
	 *
	 * @param context The context
	 * @param minDate The minimum date (pickerMaxDate must be >= pickerMinDate)
	 * @param maxDate The maximum date (pickerMaxDate must be >= pickerMinDate)
	 * @return The date time picker dialog with the provided args
	 */
	public static DateTimePickerDialogFragment createInstance( Context context, Calendar minDate,
															   Calendar maxDate ) {
		Bundle args = new Bundle();
		args.putSerializable( MIN_DATE_KEY, minDate );
		args.putSerializable( MAX_DATE_KEY, maxDate );

		return (DateTimePickerDialogFragment) Fragment.instantiate( context
				, DateTimePickerDialogFragment.class.getName()
				, args );
	}

	/**
	 * Used to create a date time picker dialog with both
	 * minimum / maximum dates.
	 *
	 * @param context The context
	 * @param minDateNow <code>true</code> if the min date should be set to now
	 * @param maxDate The maximum date (pickerMaxDate must be >= pickerMinDate)
	 * @return The date time picker dialog with the provided args
	 */
	public static DateTimePickerDialogFragment createInstance( Context context, boolean minDateNow,
															   Calendar maxDate ) {
		Bundle args = new Bundle();
		// Stored as a Serializable Boolean; getBoolean still reads it back in
		// initializeFromBundle.
		args.putSerializable( MIN_DATE_NOW_KEY, minDateNow );
		args.putSerializable( MAX_DATE_KEY, maxDate );

		return (DateTimePickerDialogFragment) Fragment.instantiate( context
				, DateTimePickerDialogFragment.class.getName()
				, args );
	}

	/**
	 * Used to get the date and time the user selected from the dialog
	 * @param callback The handler for results from date time dialog
	 */
	public void setDialogResultCallback( DialogResultCallback callback ) {
		_callback = callback;
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Created before initialisation, because createView may post the min date update to it.
		_handler = new Handler();

		// Saved state comes first so the user's pick survives rotation. The saved state also
		// carries the min date, max date and min date now values.
		if ( savedInstanceState != null ) {
			//The dialog was being re-created so grab the
			//date and time from before
			initializeFromBundle( savedInstanceState );
		}
		else if ( getArguments() != null ) {
			//Use arguments passed in
			initializeFromBundle( getArguments() );
		}

		// At 600dp or wider, both pickers sit side by side. Narrower screens page between them.
		_isWideEnoughForBoth = getActivity().getResources().getConfiguration().screenWidthDp >= 600;

		//Setup the required views and actions of this dialog
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle( "Select a date and time" );
		builder.setCancelable( true );

		builder.setView( createView() );

		// These listeners do nothing; they exist only so the buttons are created. onStart replaces
		// the click handling so the dialog does not close on its own.
		builder.setPositiveButton( "Positive", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
			}
		} );

		builder.setNegativeButton( "Negative", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
			}
		} );

		_dialog = builder.create();
		return _dialog;
	}

	@Override public void onDismiss( DialogInterface dialog ) {
		super.onDismiss( dialog );
		// Stops the one second repeat that otherwise keeps running after the dialog has gone.
		_handler.removeCallbacks( _updateMinDateToNow );
	}

	@Override
	public void onStart() {
		super.onStart();

		//Manually setup positive and negative button listeners
		//so they don't automatically close.  Normally, this is fine,
		//but in this case we need to control if they close or not.
		_positiveButton = _dialog.getButton( AlertDialog.BUTTON_POSITIVE );
		_positiveButton.setOnClickListener( _positiveClickListener );
		if( _isWideEnoughForBoth ) {
			_positiveButton.setText( "Schedule" );
		}
		else {
			_positiveButton.setText( "Next" );
		}

		_negativeButton = _dialog.getButton( AlertDialog.BUTTON_NEGATIVE );
		_negativeButton.setOnClickListener( _negativeClickListener );
		_negativeButton.setText( android.R.string.cancel );
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		//Save the current date and time to be restored if the dialog is re-created
		outState.putSerializable( DATE_AND_TIME_KEY, _dateAndTime );

		//Save the date type min date was for
		outState.putBoolean( MIN_DATE_NOW_KEY, _minDateNow );

		//Save min and max dates if they existed
		if ( _minDate != null ) {
			outState.putSerializable( MIN_DATE_KEY, _minDate );
		}

		if ( _maxDate != null ) {
			outState.putSerializable( MAX_DATE_KEY, _maxDate );
		}
	}

	private void initializeFromBundle( Bundle args ) {
		if ( args.containsKey( DATE_AND_TIME_KEY ) ) {
			//If a date and time was supplied in the instance state, use it
			_dateAndTime = ( Calendar ) args.getSerializable( DATE_AND_TIME_KEY );
		}

		// When MIN_DATE_KEY is missing, _minDate is created here. In that case _minDate is never
		// null while this flag is set, which validateDateAndTime relies on.
		_minDateNow = args.getBoolean( MIN_DATE_NOW_KEY, false );

		//Either the min date was specified or we are supposed to
		//create one specified by the _minDateNow
		if ( args.containsKey( MIN_DATE_KEY ) ) {
			_minDate = ( Calendar ) args.getSerializable( MIN_DATE_KEY );
		}
		else if ( _minDateNow ) {
			_minDate = Calendar.getInstance();
		}

		if ( args.containsKey( MAX_DATE_KEY ) ) {
			_maxDate = ( Calendar ) args.getSerializable( MAX_DATE_KEY );
		}
	}

	private View createView() {
		_timePicker = new TimePicker( getActivity() );
		_datePicker = new DatePicker( getActivity() );
		// Spinners only, for the phone style layout.
		_datePicker.setCalendarViewShown( false );
		_datePicker.setSpinnersShown( true );

		if ( _minDate != null ) {
			// The picker takes epoch milliseconds.
			_datePicker.setMinDate( _minDate.getTime().getTime() );
		}

		if ( _maxDate != null ) {
			_datePicker.setMaxDate( _maxDate.getTime().getTime() );
		}

		// The date is clamped before the pickers are filled, so they never start below the
		// minimum.
		validateDateAndTime();
		updatePickersWithDateAndTime();

		//Should we update the min date to be now
		//if not chosen already
		if ( _minDateNow ) {
			// With a min date of now, the minimum keeps moving. It is refreshed every second so
			// the selection never falls into the past.
			_handler.postDelayed( _updateMinDateToNow, 1000l );
		}

		ViewGroup group;
		if ( _isWideEnoughForBoth ) {
			LinearLayout body = new LinearLayout( getActivity() );
			group = body;
			body.setGravity( Gravity.CENTER );
			body.addView( _datePicker );
			body.addView( _timePicker );
		}
		else {
			//Create the view flipper and add it all to the main view
			_viewSwitcher = new ViewSwitcher( getActivity() );
			_viewSwitcher.addView( _datePicker );
			_viewSwitcher.addView( _timePicker );

			initViewSwitcherAnimForFirstPage();
			group = _viewSwitcher;
		}
		return group;
	}

	/**
	 * The day is raised to the minimum first, keeping the clock time. If that is still earlier
	 * than the minimum, as with a minimum of the 5th at 14:00 and a pick of the 3rd at 09:00,
	 * the minimum itself is used.
	 */
	private void validateDateAndTime() {
		if ( _minDateNow ) {
			_minDate.setTimeInMillis( System.currentTimeMillis() );
		}

		if ( _minDate != null && _dateAndTime.compareTo( _minDate ) < 0 ) {
			//The date is not in valid range
			//Adjust to set min date
			int hr = _dateAndTime.get( Calendar.HOUR_OF_DAY );
			int min = _dateAndTime.get( Calendar.MINUTE );
			int sec = _dateAndTime.get( Calendar.SECOND );
			_dateAndTime.set( _minDate.get( Calendar.YEAR )
					, _minDate.get( Calendar.MONTH )
					, _minDate.get( Calendar.DAY_OF_MONTH )
					, hr
					, min
					, sec );
			if ( _dateAndTime.compareTo( _minDate ) < 0 ) {
				_dateAndTime.setTimeInMillis( _minDate.getTimeInMillis() );
			}
		}
	}

	private void updatePickersWithDateAndTime() {
		_datePicker.init( _dateAndTime.get( Calendar.YEAR )
				, _dateAndTime.get( Calendar.MONTH )
				, _dateAndTime.get( Calendar.DAY_OF_MONTH )
				, _datePickerListener );

		// The listener is removed while setting hour and minute; otherwise the first setter would
		// fire it and overwrite _dateAndTime before the minute is set.
		_timePicker.setOnTimeChangedListener( null );
		_timePicker.setCurrentHour( _dateAndTime.get( Calendar.HOUR_OF_DAY ) );
		_timePicker.setCurrentMinute( _dateAndTime.get( Calendar.MINUTE ) );
		_timePicker.setOnTimeChangedListener( _timePickerListener );
	}

	private void initViewSwitcherAnimForFirstPage() {
		if ( _viewSwitcher != null ) {
			_viewSwitcher.setInAnimation( getActivity(), R.anim.slide_in_from_right );
			_viewSwitcher.setOutAnimation( getActivity(), R.anim.slide_out_to_left );
		}
	}

	private void initViewSwitcherAnimForSecondPage() {
		if ( _viewSwitcher != null ) {
			_viewSwitcher.setInAnimation( getActivity(), R.anim.slide_in_from_left );
			_viewSwitcher.setOutAnimation( getActivity(), R.anim.slide_out_to_right );
		}
	}

	/**
	 * On narrow screens, the first click moves from date to time. Otherwise it reports the date
	 * and dismisses.
	 */
	private View.OnClickListener _positiveClickListener = new View.OnClickListener() {

		@Override
		public void onClick( View view ) {
			if ( !_isWideEnoughForBoth && _currentFlipperPage == 0 ) {
				//This is the first page, go to the second
				_currentFlipperPage = 1;
				_viewSwitcher.showNext();

				_negativeButton.setText( "Previous" );
				_positiveButton.setText( "Schedule" );

				// The animations are swapped after moving, so the next move, going back, slides
				// the other way.
				initViewSwitcherAnimForSecondPage();
			}
			else {
				//This is the second page, so hook up positive and notify them we have a date selected
				if ( _callback != null ) {
					_callback.onDateSelected( _dateAndTime.getTime() );
				}

				_dialog.dismiss();
			}
		}
	};

	private View.OnClickListener _negativeClickListener = new View.OnClickListener() {

		@Override
		public void onClick( View view ) {
			// Going back from the time page returns to the date page instead of cancelling.
			if ( !_isWideEnoughForBoth && _currentFlipperPage == 1 ) {
				//This is the second page, so go to the first page
				_currentFlipperPage = 0;
				_viewSwitcher.showPrevious();

				_negativeButton.setText( "Cancel" );
				_positiveButton.setText( "Next" );

				initViewSwitcherAnimForFirstPage();
			}
			else {
				if ( _callback != null ) {
					_callback.onCancelled();
				}

				// cancel is used rather than dismiss, so the fragment's cancel handling also runs.
				_dialog.cancel();
			}
		}
	};

	private DatePicker.OnDateChangedListener _datePickerListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged( DatePicker datePicker, int year, int month, int day ) {
			// Seconds are left as they were. The time is read from the time picker, which can
			// differ from _dateAndTime.
			_dateAndTime.set( year, month, day, _timePicker.getCurrentHour(), _timePicker.getCurrentMinute() );
		}
	};

	private TimePicker.OnTimeChangedListener _timePickerListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged( TimePicker timePicker, int hour, int minute ) {
			_dateAndTime.set( _datePicker.getYear(),
					_datePicker.getMonth(),
					_datePicker.getDayOfMonth(),
					hour,
					minute );

			// The date is checked against the minimum only after time changes. Date changes rely
			// on the date picker's own min and max limits.
			validateDateAndTime();
		}
	};

	private Runnable _updateMinDateToNow = new Runnable() {
		@Override public void run() {
			validateDateAndTime();
			updatePickersWithDateAndTime();
			// Posts itself again. Only onDismiss stops it.
			_handler.postDelayed( this, 1000l );
		}
	};

	/**
	 * Callback called when the user goes through the full dialog
	 * presentation whether that is with a single dialog or the
	 * separate date / time dialog shown one at a time for smaller
	 * screens.
	 */
	public static interface DialogResultCallback {

		/**
		 * Called when the Schedule button is clicked.
		 * @param selectedDateTime The selected date and time for scheduling
		 */
		public void onDateSelected( Date selectedDateTime );

		/**
		 * Called when the cancel button is clicked.
		 */
		public void onCancelled();
	}
}
