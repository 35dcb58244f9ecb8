/*
 * Builds an alert dialog from a Bundle of arguments and reports each user action as a tagged event
 * on an injected bus. The static Builder stores titles, messages, button labels and item lists
 * under fixed keys. It then creates the fragment with those arguments. When the dialog is created,
 * onCreateDialog reads the same keys back into an AlertDialog.Builder. The click listeners post
 * positive, negative, neutral and item-selected events, and onCancel posts a cancelled event.
 * Every event carries the tag that the caller passed to create or show. Subscribers use it to tell
 * dialogs apart.
 */
package com.melvevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.melvevex.util.AndroidBus;
import com.melvevex.util.InjectableApplication;
import com.melvevex.util.InjectableFragmentActivity;

import javax.inject.Inject;

public class AlertDialogFragment extends DialogFragment {

	//region keys
	private static final String TITLE_ID_KEY = "title_id";

	private static final String MESSAGE_ID_KEY = "message_id";

	private static final String MESSAGE_KEY = "message";

	private static final String POSITIVE_TEXT_ID_KEY = "positive_text_id";

	private static final String NEGATIVE_TEXT_ID_KEY = "negative_text_id";

	private static final String NEUTRAL_TEXT_ID_KEY = "neutral_text_id";

	private static final String TAG_KEY = "tag";

	private static final String CANCELABLE_KEY = "cancelable";

	private static final String ITEMS_ARRAY_KEY = "items_array";

	private static final String ITEMS_ID_KEY = "items_id";

	private static final String SELECTED_ITEM_INDEX_KEY = "selected_item_index";

	private static final String SINGLE_CHOICE_ITEMS_ARRAY_KEY =
			"single_choice_items_array";

	private static final String MULTI_CHOICE_ITEMS_ARRAY_KEY =
			"multi_choice_items_array";

	//endregion

	@Inject
	protected AndroidBus _bus;

	/**
	 * Read from the arguments in onCreateDialog and copied into every event; it stays null if no
	 * arguments or no tag were supplied.
	 */
	private String _tag;

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		if ( activity instanceof InjectableFragmentActivity ) {
			( ( InjectableFragmentActivity ) activity ).getObjectGraph().inject( this );
		}
		else {
			( ( InjectableApplication ) activity.getApplication() ).getBaseGraph().inject( this );
		}
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

		Bundle extras = getArguments();

		// Without arguments the dialog has no title, message, buttons or items, and _tag remains
		// null.
		if ( extras != null ) {
			_tag = extras.getString( TAG_KEY );
			if ( extras.containsKey( TITLE_ID_KEY ) ) {
				builder.setTitle( extras.getInt( TITLE_ID_KEY ) );
			}

			// A message resource id takes precedence, so a text message under MESSAGE_KEY is
			// ignored whenever both are present.
			if ( extras.containsKey( MESSAGE_ID_KEY ) ) {
				builder.setMessage( extras.getInt( MESSAGE_ID_KEY ) );
			}
			else if ( extras.containsKey( MESSAGE_KEY ) ) {
				builder.setMessage( extras.getCharSequence( MESSAGE_KEY ) );
			}

			if ( extras.containsKey( POSITIVE_TEXT_ID_KEY ) ) {
				builder.setPositiveButton( extras.getInt( POSITIVE_TEXT_ID_KEY )
						, new DialogInterface.OnClickListener() {
							@Override public void onClick( DialogInterface dialog, int which ) {
								// AlertDialog buttons dismiss the dialog after the click, so this
								// event is the only trace of which button closed it.
								_bus.post( new AlertDialogPositiveEvent( _tag ) );
							}
						} );
			}

			if ( extras.containsKey( NEGATIVE_TEXT_ID_KEY ) ) {
				builder.setNegativeButton( extras.getInt( NEGATIVE_TEXT_ID_KEY )
						, new DialogInterface.OnClickListener() {
							@Override public void onClick( DialogInterface dialog, int which ) {
								_bus.post( new AlertDialogNegativeEvent( _tag ) );
							}
						} );
			}

			if ( extras.containsKey( NEUTRAL_TEXT_ID_KEY ) ) {
				builder.setNeutralButton( extras.getInt( NEUTRAL_TEXT_ID_KEY )
						, new DialogInterface.OnClickListener() {
							@Override public void onClick( DialogInterface dialog, int which ) {
								_bus.post( new AlertDialogNeutralEvent( _tag ) );
							}
						} );
			}

			// This is set on the fragment rather than the builder, so DialogFragment decides
			// whether back presses and outside touches cancel the dialog; if the key is absent,
			// DialogFragment's default applies.
			if ( extras.containsKey( CANCELABLE_KEY ) ) {
				setCancelable( extras.getBoolean( CANCELABLE_KEY ) );
			}

			if ( extras.containsKey( ITEMS_ID_KEY ) ) {
				builder.setItems( extras.getInt( ITEMS_ID_KEY ), new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						_bus.post( new AlertDialogItemSelectedEvent( _tag, which ) );
					}
				} );
			}

			if ( extras.containsKey( ITEMS_ARRAY_KEY ) ) {
				builder.setItems( extras.getCharSequenceArray( ITEMS_ARRAY_KEY ),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								_bus.post( new AlertDialogItemSelectedEvent( _tag, which ) );
							}
						} );
			}

			if ( extras.containsKey( SINGLE_CHOICE_ITEMS_ARRAY_KEY ) ) {
				// The initially checked row comes from SELECTED_ITEM_INDEX_KEY, which
				// setSingleChoiceItems always writes together with the items.
				builder.setSingleChoiceItems( extras.getCharSequenceArray( SINGLE_CHOICE_ITEMS_ARRAY_KEY )
						, extras.getInt( SELECTED_ITEM_INDEX_KEY )
						, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which ) {
						_bus.post( new AlertDialogItemSelectedEvent( _tag, which ) );
					}
				} );
			}

			if ( extras.containsKey( MULTI_CHOICE_ITEMS_ARRAY_KEY ) ) {
				// The checked flags are read from SELECTED_ITEM_INDEX_KEY, the same key that holds
				// the single-choice index, so only the value written last by the Builder is
				// present.
				builder.setMultiChoiceItems( extras.getCharSequenceArray( MULTI_CHOICE_ITEMS_ARRAY_KEY )
						, extras.getBooleanArray( SELECTED_ITEM_INDEX_KEY )
						, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int which, boolean isChecked ) {
						// For multi-choice rows the event reports the new checked state; for plain
						// and single-choice rows it is always true.
						_bus.post( new AlertDialogItemSelectedEvent( _tag, which, isChecked ) );
					}
				} );
			}
		}
		return builder.create();
	}

	/**
	 * The dialog's views exist only after super.onStart, so the message view is looked up here to
	 * make its links clickable.
	 */
	@Override public void onStart() {
		super.onStart();

		//If it already exists in the layout, make the message view movement method movement
		//so that we can open links in browser
		TextView message = ( TextView ) getDialog().findViewById( android.R.id.message );
		if ( message != null ) {
			message.setMovementMethod( LinkMovementMethod.getInstance() );
		}
	}

	@Override
	public void onCancel( DialogInterface dialog ) {
		super.onCancel( dialog );
		// The cancelled event is posted only while the fragment is cancelable, so a dialog built
		// with setCancelable(false) posts no cancel event.
		if ( isCancelable() ) {
			_bus.post( new AlertDialogCancelledEvent( _tag ) );
		}
	}

	/**
	 * Collects the dialog settings in a Bundle; each setter overwrites any earlier value under the
	 * same key and returns this for chaining.
	 */
	public static class Builder {

		private Bundle _args;

		public Builder() {
			_args = new Bundle();
		}

		public Builder setTitle( int textId ) {
			_args.putInt( TITLE_ID_KEY, textId );
			return this;
		}

		public Builder setMessage( int messageId ) {
			_args.putInt( MESSAGE_ID_KEY, messageId );
			return this;
		}

		public Builder setMessage( CharSequence message ) {
			_args.putCharSequence( MESSAGE_KEY, message );
			return this;
		}

		public Builder setPositiveButton( int textId ) {
			_args.putInt( POSITIVE_TEXT_ID_KEY, textId );
			return this;
		}

		public Builder setNegativeButton( int textId ) {
			_args.putInt( NEGATIVE_TEXT_ID_KEY, textId );
			return this;
		}

		public Builder setNeutralButton( int textId ) {
			_args.putInt( NEUTRAL_TEXT_ID_KEY, textId );
			return this;
		}

		public Builder setCancelable( boolean isCancelable ) {
			_args.putBoolean( CANCELABLE_KEY, isCancelable );
			return this;
		}

		public Builder setItems( int itemsId ) {
			_args.putInt( ITEMS_ID_KEY, itemsId );
			return this;
		}

		public Builder setItems( CharSequence[] items ) {
			_args.putCharSequenceArray( ITEMS_ARRAY_KEY, items );
			return this;
		}

		public Builder setSingleChoiceItems( CharSequence[] items, int selectedItem ) {
			_args.putCharSequenceArray( SINGLE_CHOICE_ITEMS_ARRAY_KEY, items );
			_args.putInt( SELECTED_ITEM_INDEX_KEY, selectedItem );
			return this;
		}

		public Builder setMultiChoiceItems( CharSequence[] items, boolean[] selectedItems ) {
			_args.putCharSequenceArray( MULTI_CHOICE_ITEMS_ARRAY_KEY, items );
			// setSingleChoiceItems writes its index under this same key, so calling both setters
			// leaves only the value written last.
			_args.putBooleanArray( SELECTED_ITEM_INDEX_KEY, selectedItems );
			return this;
		}

		/**
		 * Passing the settings as fragment arguments lets the framework restore them when it
		 * recreates the fragment, and onCreateDialog then rebuilds the same dialog.
		 */
		public AlertDialogFragment create( Context context, String tag ) {
			_args.putString( TAG_KEY, tag );
			Fragment f = Fragment.instantiate( context
					, AlertDialogFragment.class.getName()
					, _args );
			return ( AlertDialogFragment ) f;
		}

		public AlertDialogFragment show( FragmentActivity activity, String tag ) {
			AlertDialogFragment result = create( activity, tag );
			// The same tag serves as the fragment manager tag and as the tag carried by every
			// event.
			result.show( activity.getSupportFragmentManager(), tag );

			return result;
		}
	}

}
