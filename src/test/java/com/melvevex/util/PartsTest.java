/*
 * Exercises helpers directly, with Robolectric shadows supplying the system services they read. A
 * fixed last location, geocoder result and SIM and network country feed GeolocationManager. Other
 * tests cover two clipboard wrappers, the page transformer's alpha and scale, when a cursor loader
 * closes its cursors, and ApiUtils' sign-in URLs and token lookup against a started
 * ServiceStandIn.
 */
package com.melvevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import com.melvevex.GeolocationManager;
import com.melvevex.exception.MelveVexApiException;
import com.melvevex.testing.StandIn;
import com.melvevex.ui.DepthPageTransformer;
import com.melvevex.ui.SimpleCursorLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import standin.ServiceStandIn;

/** Parts that no screen reaches yet, each through its own public methods. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLastKnownLocationBecomesAnAddressAndTheSimGivesTheCountry() {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(45.42);
        here.setLongitude(-75.69);
        // The same location service is passed to GeolocationManager below, so this last known
        // location is the one it reads.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        Address ottawa = new Address(Locale.CANADA);
        ottawa.setLocality("Ottawa");
        Geocoder geocoder = new Geocoder(app, Locale.getDefault());
        shadowOf(geocoder).setFromLocation(Collections.singletonList(ottawa));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With an empty SIM country, the network's "ca" is the answer. Once the SIM says "us", the
        // answer is "us", so a SIM country wins whenever one is set.
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("ca");

        GeolocationManager geolocation = new GeolocationManager((LocationManager) app.getSystemService(Context.LOCATION_SERVICE),
                geocoder, telephony);
        // toBlocking().single() waits for the observable's only value, and it fails if the
        // observable emits none or more than one.
        assertEquals("Ottawa", geolocation.getLastAddress().toBlocking().single().getLocality());
        assertEquals("ca", geolocation.getCountryCode().toBlocking().single());
        shadowOf(telephony).setSimCountryIso("us");
        assertEquals("us", geolocation.getCountryCode().toBlocking().single());
    }

    @Test
    public void bothClipboardsKeepTheCopiedText() {
        ClipboardManagerCompat current = new ClipboardManagerCompatHoneycomb(app);
        current.setText("SPRING20");
        assertEquals("SPRING20", current.getText().toString());
        ClipboardManagerCompat old = new ClipboardManagerCompatGingerbread(app);
        old.setText("SUMMER10");
        assertEquals("SUMMER10", old.getText().toString());
    }

    @Test
    public void theDepthTransformerFadesAndShrinksTheLeavingPage() {
        View page = new View(app);
        DepthPageTransformer transformer = new DepthPageTransformer();
        // A page half off to the right is expected at half alpha and 0.875 scale. A page half off
        // to the left keeps full alpha and size, and a page two positions away is fully
        // transparent.
        transformer.transformPage(page, 0.5f);
        assertEquals(0.5f, page.getAlpha(), 0.001f);
        assertEquals(0.875f, page.getScaleX(), 0.001f);
        transformer.transformPage(page, -0.5f);
        assertEquals(1f, page.getAlpha(), 0.001f);
        assertEquals(1f, page.getScaleX(), 0.001f);
        transformer.transformPage(page, 2f);
        assertEquals(0f, page.getAlpha(), 0.001f);
    }

    @Test
    public void aCursorLoaderClosesTheCursorItReplacesAndItsLastOnReset() {
        SimpleCursorLoader loader = new SimpleCursorLoader(app, new AndroidBus()) {
            @Override
            public Cursor loadInBackground() {
                return new MatrixCursor(new String[]{"_id"});
            }
        };
        loader.startLoading();
        Cursor first = new MatrixCursor(new String[]{"_id"});
        Cursor second = new MatrixCursor(new String[]{"_id"});
        loader.deliverResult(first);
        // Delivering a new cursor closes the one it replaces. The current cursor stays open until
        // reset closes it.
        loader.deliverResult(second);
        assertTrue(first.isClosed());
        assertFalse(second.isClosed());
        loader.reset();
        assertTrue(second.isClosed());
    }

    @Test
    public void signInUrlsAndTheTokensUserNameComeFromTheService() throws Exception {
        ServiceStandIn standIn = StandIn.start();
        try {
            // StandIn.start pointed the app's service setting at the started server, so the host
            // and port of the built URL end its baseUrl().
            Uri implicit = Uri.parse(ApiUtils.buildImplicitTokenUrl("", "client", "https://app.example/done"));
            assertTrue(standIn.baseUrl().endsWith(implicit.getAuthority()));
            assertEquals("token", implicit.getQueryParameter("response_type"));
            // The implicit flow asks for a token and the authorization-code flow for a code, as
            // response_type shows.
            assertEquals("code", Uri.parse(ApiUtils.buildAuthorizationCodeUrl("", "client", "https://app.example/done")).getQueryParameter("response_type"));

            standIn.addAccount("ann", "secret", "ann@shop.example", "Ann's Shop");
            String token = StandIn.signIn(standIn, "ann", "secret").getAccessToken();
            // The server knows only the tokens that its own sign-in issued, so a made-up token has
            // no user and must raise MelveVexApiException.
            assertEquals("ann", ApiUtils.getTokenUserName("", token));
            try {
                ApiUtils.getTokenUserName("", "forged");
                fail("an unknown token has no user");
            } catch (MelveVexApiException expected) {
            }
        } finally {
            // Stopping in finally frees the port and the thread pool even when an assertion has
            // failed.
            standIn.stop();
        }
    }
}
