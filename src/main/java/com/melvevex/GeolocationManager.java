/*
 * Wraps Android location and telephony lookups as RxJava Observables, built from three injected
 * system services. Each observable does its work only when subscribed, synchronously on the
 * subscribing thread, because no scheduler is applied here. getLastAddress reverse-geocodes the
 * cached last fix into at most one Address. getCountryCode emits a single country code string.
 */
package com.melvevex;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscriber;

@Singleton
public class GeolocationManager {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final TelephonyManager telephonyManager;

    @Inject
    public GeolocationManager(LocationManager locationManager, Geocoder geocoder, TelephonyManager telephonyManager) {
        this.locationManager = locationManager;
        this.geocoder = geocoder;
        this.telephonyManager = telephonyManager;
    }

    /**
     * Emits zero or one Address and then completes. Nothing is emitted if no Geocoder backend is
     * present, if there is no cached fix, or if the lookup finds nothing. Only IOException is
     * turned into onError.
     */
    public Observable<Address> getLastAddress() {
        return Observable.create(new Observable.OnSubscribe<Address>() {
            @Override
            public void call(Subscriber<? super Address> subscriber) {
                try {
                    if (Geocoder.isPresent()) {
                        // The passive provider returns a fix that other requests have already
                        // produced, without starting a new one.
                        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null) {
                            // A maximum of 1 result is asked for, so only the first address can
                            // ever be emitted.
                            List<Address> validAddresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (validAddresses != null && validAddresses.size() > 0)
                                subscriber.onNext(validAddresses.get(0));
                        }
                    }
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
    /**
     * Prefers the SIM country and falls back to the network country when the SIM value is null or
     * empty. For example, a SIM value of "" and a network value of "us" emits "us". Exactly one
     * value is emitted, and it may itself be empty if both sources are.
     */
    public Observable<String> getCountryCode() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String countryCode = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(countryCode)) {
                    subscriber.onNext(telephonyManager.getNetworkCountryIso());
                } else {
                    subscriber.onNext(countryCode);
                }
                subscriber.onCompleted();
            }
        });
    }
}
