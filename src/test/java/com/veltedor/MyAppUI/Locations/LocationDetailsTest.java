/*
 * Robolectric test of the location details screen reached from an event. It checks the address and
 * hours text, the call confirmation that starts an ACTION_CALL intent, and the map once it is
 * handed over: a zoomed camera move and a titled pin at the geocoded point, after which the
 * directions button starts a maps intent. Geocoding goes through the DeviceGeocoder shadow
 * registered in @Config. The map is a GoogleMap built over dynamic proxies that record each call,
 * so no Play services are needed. The test ends by waiting for the server to log a user action for
 * location 1.
 */
package com.veltedor.MyAppUI.Locations;

import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veltedor.MyAppUI.Events.EventsScreens;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDetailsTest.DeviceGeocoder.class)
public class LocationDetailsTest {
    /** The device's geocoder (Robolectric's answers asynchronous calls only). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Only the address this location carries resolves, to fixed coordinates; any other
            // name yields an empty list.
            Address address = new Address(Locale.US);
            address.setLatitude(39.7817);
            address.setLongitude(-89.6501);
            return name.equals("100 River Road, Springfield IL 62701") ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** A map as Google Play services (absent here) hands it to onMapReady: records camera moves and markers. */
    private static GoogleMap map(List<Object> calls) {
        ClassLoader loader = LocationDetailsTest.class.getClassLoader();
        // The proxy installed on CameraUpdateFactory turns each factory call into a string of the
        // method name and its first two arguments, wrapped as an IObjectWrapper, for example
        // "newLatLngZoom lat/lng: (39.7817,-89.6501) 13.0".
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(loader, new Class<?>[]{ICameraUpdateFactoryDelegate.class},
                (proxy, method, args) -> ObjectWrapper.wrap(method.getName() + " " + args[0] + " " + args[1])));
        return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(loader, new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
            // Each map call records only its first argument, unwrapped when it is an
            // IObjectWrapper, so a camera move is logged as the string above and a marker as its
            // MarkerOptions.
            calls.add(args[0] instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) args[0]) : args[0]);
            return null;
        }));
    }

    @Test
    public void eventLocationShowsAddressHoursCallDirectionsAndPin() {
        // Granted up front so the app may start the ACTION_CALL intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        // Opens the event and taps its location button; idling the main looper lets the fragment
        // transaction finish, and the last fragment on the manager is then the details screen.
        EventsScreens.openEvent(main, "Opening Campfire", 2).requireView().findViewById(R.id.locationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> fragments = main.getSupportFragmentManager().getFragments();
        LocationDetailsFragment location = (LocationDetailsFragment) fragments.get(fragments.size() - 1);
        View view = location.requireView();
        assertEquals("Main Lodge", text(view, R.id.infoTextView));
        assertEquals("100 River Road, Springfield IL 62701", text(view, R.id.addressTextView));
        assertEquals("Main Lodge, 100 River Road", text(view, R.id.descriptionTextView));
        // Days and times are parallel newline-terminated lines, one per opening-hours row, so the
        // third row pairs Sun with Closed.
        assertEquals("Mon - Fri\nSat\nSun\n", text(view, R.id.daysTextView));
        assertEquals("7:30 AM - 6:00 PM\n9:00 AM - 1:00 PM\nClosed\n", text(view, R.id.timesTextView));

        // Call: tapping the number asks first.
        View phone = view.findViewById(R.id.phoneLayout);
        // A down event and then an up event are dispatched instead of performClick, so the
        // layout's touch handling receives both.
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("217-555-0100", text(call.getWindow().getDecorView(), android.R.id.message));
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // Action and data are joined into one string so that a mismatch in either shows in a
        // single assertion.
        assertEquals(Intent.ACTION_CALL + " tel:217-555-0100", dial.getAction() + " " + dial.getDataString());

        // Directions wait for the map; once it is ready, the geocoder's point gets the pin.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.getDirectionsButton).getVisibility());
        List<Object> calls = new ArrayList<>();
        // Called directly with the recording map: calls[0] is the camera update at zoom 13 and
        // calls[1] is the marker options, titled with the location name.
        location.onMapReady(map(calls));
        assertEquals("newLatLngZoom lat/lng: (39.7817,-89.6501) 13.0", calls.get(0));
        MarkerOptions pin = (MarkerOptions) calls.get(1);
        assertEquals("Main Lodge lat/lng: (39.7817,-89.6501)", pin.getTitle() + " " + pin.getPosition());
        // Because the geocoder found a point, the bad-location notice stays hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.badLocationTextView).getVisibility());
        view.findViewById(R.id.getDirectionsButton).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        // The address goes into the q parameter percent-encoded, with spaces as %20 and the comma
        // as %2C.
        assertEquals(Intent.ACTION_VIEW + " http://maps.google.co.in/maps?q=100%20River%20Road%2C%20Springfield%20IL%2062701", maps.getAction() + " " + maps.getDataString());
        // The visit is reported to the server asynchronously, so the test polls the recorded user
        // actions for the location id.
        TestSupport.waitFor(() -> TestSupport.server.userActions().toString().contains("\"LocationId\":\"1\""));
    }
}
