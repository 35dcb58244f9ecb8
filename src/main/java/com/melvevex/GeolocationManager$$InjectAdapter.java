/*
 * A Dagger binding that builds GeolocationManager through its constructor. attach looks up the
 * LocationManager, Geocoder and TelephonyManager bindings by key and must run before get, which
 * would otherwise read null fields. getDependencies reports those three bindings to the graph, and
 * get pulls a value from each and passes them to the constructor.
 */
package com.melvevex;

import android.location.Geocoder;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class GeolocationManager$$InjectAdapter extends Binding<GeolocationManager> implements Provider<GeolocationManager> {
  private Binding<LocationManager> locationManager;
  private Binding<Geocoder> geocoder;
  private Binding<TelephonyManager> telephonyManager;

  public GeolocationManager$$InjectAdapter() {
    // The flag true marks the binding as singleton, matching @Singleton on GeolocationManager.
    super("com.melvevex.GeolocationManager", "members/com.melvevex.GeolocationManager", true, GeolocationManager.class);
  }

  @Override public void attach(Linker linker) {
    locationManager = (Binding<LocationManager>) linker.requestBinding("android.location.LocationManager", GeolocationManager.class);
    geocoder = (Binding<Geocoder>) linker.requestBinding("android.location.Geocoder", GeolocationManager.class);
    telephonyManager = (Binding<TelephonyManager>) linker.requestBinding("android.telephony.TelephonyManager", GeolocationManager.class);
  }

  /**
   * Only getBindings is filled, because GeolocationManager takes everything through its
   * constructor and has no injected fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(locationManager);
    getBindings.add(geocoder);
    getBindings.add(telephonyManager);
  }

  /**
   * Each call builds a new instance from whatever the three dependency bindings return at that
   * moment.
   */
  @Override public GeolocationManager get() {
    return new GeolocationManager(locationManager.get(), geocoder.get(), telephonyManager.get());
  }
}
