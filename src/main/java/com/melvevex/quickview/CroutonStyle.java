package com.melvevex.quickview;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.ViewGroup;

import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Lint warning is suppressed because color resource ids are passed where the builder takes them.
 */
@SuppressLint("ResourceAsColor")
public final class CroutonStyle {

	/**
	 * Shared immutable styles built once at class load; alert and warning differ only in colors
	 * and share the warning icon.
	 */
	public static final Style alertStyle = new Style.Builder()
		.d( R.color.alert_text)
		.a( R.color.bg_alert)
		.e(Gravity.CENTER)
		.c( ViewGroup.LayoutParams.WRAP_CONTENT)
		.g(R.dimen.notification_padding)
		.f(R.drawable.ic_notification_warning)
		.a();

	public static final Style warningStyle = new Style.Builder()
		.d(R.color.warning_text)
		.a( R.color.bg_warning)
		.e(Gravity.CENTER)
		.c( ViewGroup.LayoutParams.WRAP_CONTENT)
		.g(R.dimen.notification_padding)
		.f(R.drawable.ic_notification_warning)
		.a();

	public static final Style confirmationStyle = new Style.Builder()
		.d(R.color.confirmation_text)
		.a(R.color.bg_confirmation)
		.e(Gravity.CENTER)
		.c( ViewGroup.LayoutParams.WRAP_CONTENT)
		.g(R.dimen.notification_padding)
		.f(R.drawable.ic_notification_success)
		.a();

}
