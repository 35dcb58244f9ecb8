/*
 * Defines three shared Crouton notification styles that differ only in text colour, background
 * colour and icon. All three are centred, wrap their content in height and use the same padding
 * dimension. The alert and warning styles share the warning icon, while the confirmation style
 * shows the success icon.
 */
package com.melvevex.quickview;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.ViewGroup;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * The colour setters are given colour resource ids, which lint flags as ResourceAsColor; the
 * annotation silences that check.
 */
@SuppressLint("ResourceAsColor")
public final class CroutonStyle {

	public static final Style alertStyle = new Style.Builder()
		.setTextColor( R.color.alert_text)
		.setBackgroundColor( R.color.bg_alert)
		.setGravity(Gravity.CENTER)
		.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT)
		.setPaddingDimensionResId(R.dimen.notification_padding)
		.setImageResource(R.drawable.ic_notification_warning)
		.build();

	public static final Style warningStyle = new Style.Builder()
		.setTextColor(R.color.warning_text)
		.setBackgroundColor( R.color.bg_warning)
		.setGravity(Gravity.CENTER)
		.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT)
		.setPaddingDimensionResId(R.dimen.notification_padding)
		.setImageResource(R.drawable.ic_notification_warning)
		.build();

	public static final Style confirmationStyle = new Style.Builder()
		.setTextColor(R.color.confirmation_text)
		.setBackgroundColor(R.color.bg_confirmation)
		.setGravity(Gravity.CENTER)
		.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT)
		.setPaddingDimensionResId(R.dimen.notification_padding)
		.setImageResource(R.drawable.ic_notification_success)
		.build();

}
