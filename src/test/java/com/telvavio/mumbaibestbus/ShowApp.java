package com.telvavio.mumbaibestbus;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import busserver.BusServer;

/**
 * Starts the app under Robolectric, its host here, and prints what each tab shows. Run it by name
 * (see README); the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

	@Test
	public void show() throws Exception {
		BusServer server = new BusServer();
		System.setProperty("api.address", server.address());
		// The tasks' background work runs at once; their results still come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Screens.locate(19.0760, 72.8777);

		MainActivity app = Screens.start().get();
		View screen = app.findViewById(android.R.id.content);
		System.out.println("== Timings tab: bus " + text(screen, R.id.autoCompleteTextView1) + ", from "
				+ text(screen, R.id.startValue) + " to " + text(screen, R.id.endValue));
		ListView list = app.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("   " + text(list.getChildAt(i), R.id.stopName) + "  " + text(list.getChildAt(i), R.id.stopTime));
		}

		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.idle();
		System.out.println("== Reported tab: bus " + text(screen, R.id.autoCompleteTextView2) + " towards "
				+ ((Spinner) app.findViewById(R.id.towardsDropDown)).getSelectedItem());
		for (Marker marker : Screens.map(app).getMarkers()) {
			System.out.println("   marker \"" + marker.getTitle() + "\" at " + marker.getPosition());
		}
		server.stop();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
