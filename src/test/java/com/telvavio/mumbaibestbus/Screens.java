/*
 * Test helpers that build MainActivity through Robolectric and act on it the way a user would.
 * Most actions end in idle, which runs everything posted to the main looper, since the app's
 * results arrive there. choose also waits in real time, because the autocomplete filter works on
 * its own thread.
 */
package com.telvavio.mumbaibestbus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app from its launcher and acts on it as a user would. */
final class Screens {

	static ActivityController<MainActivity> start() {
		// setup takes the activity through create, start, resume and visible; the idle then lets
		// posted work finish.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return app;
	}

	/** Closes the app and starts it again, as the next start of a user. */
	static ActivityController<MainActivity> restart(ActivityController<MainActivity> app) {
		// The old activity is fully destroyed first; preferences stay, so the new start reads what
		// the old one saved.
		app.pause().stop().destroy();
		return start();
	}

	/** Sets the device's location and grants the app the location permission. */
	static void locate(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// A current fix time matters, because the fused location stub answers with the newest last
		// known location across providers.
		here.setTime(System.currentTimeMillis());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	static GoogleMap map(MainActivity activity) {
		// A one-slot array lets the callback lambda write the map; it stays null if the callback
		// has not run by the time of the idle.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) tab(activity, UserReported.class).getChildFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(ready -> map[0] = ready);
		idle();
		return map[0];
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		// Reached when no fragment of that type exists yet, for example before the pager has built
		// its page.
		throw new AssertionError("no tab " + type);
	}

	/** Types the suggestion into the field, waits for it to be offered and taps it. */
	static void choose(AutoCompleteTextView field, String suggestion) throws InterruptedException {
		// Focus lets the field show its drop-down.
		field.requestFocus();
		field.setText(suggestion);
		ListAdapter offered = field.getAdapter();
		// Filtering runs off the main thread, so this polls up to 500 times, 10 ms apart (about
		// five seconds), idling each time to collect the results.
		for (int wait = 0; wait < 500; wait++) {
			idle();
			for (int i = 0; i < offered.getCount(); i++) {
				if (suggestion.equals(offered.getItem(i))) {
					field.showDropDown();
					// The popup is private, so its ListView is read by reflection; clicking an
					// item there fires the field's item click as a tap would.
					ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
					list.performItemClick(offered.getView(i, null, list), i, i);
					idle();
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("not offered: " + suggestion);
	}
}
