/*
 * Supplies application-scoped Android objects to the Dagger graph, each built from the Application
 * passed to the constructor. The compat providers pick an implementation by the running API level.
 * PackageManagerCompat is built from the PackageManager this module also provides.
 */
package com.melvevex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import dagger.Provides;

import java.util.Locale;

import javax.inject.Singleton;

/**
 * library = true keeps the graph from reporting provides methods that nothing injects.
 */
@dagger.Module(library = true)
public class InjectableApplicationModule {

	private final Application _application;

	public InjectableApplicationModule(Application application) {
		_application = application;
	}

	@Provides
	@Singleton
	@ApplicationContext
	public Context provideApplicationContext() {
		// The same Application object is returned under both the qualified Context key and the
		// Application key.
		return _application;
	}

	@Provides
	@Singleton
	public Application provideApplication() {
		return _application;
	}

	@Provides
	@Singleton
	@ApplicationContext
	public Resources provideApplicationResources() {
		return _application.getResources();
	}

	@Provides
	@Singleton
	public SharedPreferences provideSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(_application);
	}

	@Provides
	@Singleton
	public ClipboardManagerCompat provideClipboardManagerCompat() {
		// For example, SDK_INT 10 gives the Gingerbread variant, while 11 and above get the
		// Honeycomb one.
		if (Build.VERSION.SDK_INT < 11) {
			return new ClipboardManagerCompatGingerbread(_application);
		}
		return new ClipboardManagerCompatHoneycomb(_application);
	}

	@Provides
	@Singleton
	public PackageManagerCompat providePackageManagerCompat(PackageManager packageManager) {
		// API level 5 and above gets the Eclair variant; lower levels fall back to the base class.
		if (Build.VERSION.SDK_INT >= 5) {
			return new PackageManagerCompatEclair(packageManager);
		}
		return new PackageManagerCompat(packageManager);
	}

	@Provides
	@Singleton
	public PackageManager providePackageManager() {
		return _application.getPackageManager();
	}

	@Provides
	@Singleton
	public LocationManager provideLocationManager() {
		return (LocationManager) _application.getSystemService(Context.LOCATION_SERVICE);
	}

	@Provides
	@Singleton
	public Geocoder provideGeocoder() {
		// Uses the device locale at the moment the singleton is first created; a later locale
		// change does not affect the cached Geocoder.
		return new Geocoder(_application, Locale.getDefault());
	}

	@Provides
	@Singleton
	public TelephonyManager provideTelephonyManager() {
		return (TelephonyManager) _application.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Provides
	@Singleton
	public ConnectivityManager provideConnectivityManager() {
		return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}
