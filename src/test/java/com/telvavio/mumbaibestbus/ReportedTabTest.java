/*
 * Drives the reported-buses tab end to end under Robolectric. Each test gets a fresh loopback
 * BusServer, a device fixed at 19.17,72.95 with the fine-location permission, and AsyncTask work
 * run at once on the calling thread. Tests post reports straight to the server as another user
 * would, start MainActivity, move to page 1 and read what the tab shows: the bus field, the
 * destination spinner, the saved preferences and the map's markers. Restarts check that the chosen
 * bus and destination come back from the activity's preferences.
 */
package com.telvavio.mumbaibestbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import busserver.BusServer;

@RunWith(RobolectricTestRunner.class)
public class ReportedTabTest {

	private static final String MULUND = "M.P.CHOWK MULUND / MULUND (W) CHECK NAKA BUS STATION / R Mall";
	/**
	 * Report time sent with every posted report; expected marker titles are built from it by
	 * reported().
	 */
	private static final long REPORT_TIME = 1765000000000L;
	private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

	private BusServer server;
	private ActivityController<MainActivity> app;

	@Before
	public void setUp() throws Exception {
		server = new BusServer();
		// The server binds a free loopback port, so its address is known only here and is set
		// again for every test.
		System.setProperty("api.address", server.address());
		// Each AsyncTask's background work runs at once on the calling thread, but its results
		// still come through the main looper, which is why every action is followed by an idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// This device position becomes the "You" marker expected throughout.
		Screens.locate(19.17, 72.95);
	}

	@After
	public void tearDown() {
		// Cleared so that no later test reaches the address of a stopped server.
		System.clearProperty("api.address");
		server.stop();
	}

	@Test
	public void opensTheSavedBusWithTheUserAndTheReportsOfItsDestination() throws Exception {
		// Two reports of bus 10384 towards different destinations: only the one matching the
		// selected destination may become a marker.
		report(10384, MULUND, 19.10, 72.90);
		report(10384, "Dockyard Depot", 19.20, 72.80);
		start();
		// Bus id 10384 shows as number 1, the bus opened when nothing has been saved yet.
		assertEquals("1", field().getText().toString());
		assertEquals(MULUND, spinner().getSelectedItem());
		assertEquals(10384, prefs().getLong("busId", 0));
		assertEquals(MULUND, prefs().getString("destination", null));
		// 19.10 prints as 19.1 through Double's toString; the Dockyard Depot report at 19.2,72.8
		// is absent because MULUND is selected.
		assertEquals(Arrays.asList(reported(REPORT_TIME) + " 19.1,72.9", "You 19.17,72.95"), markers());
		assertTrue(map().isMyLocationEnabled());
	}

	@Test
	public void refreshingFetchesTheReportsAgain() throws Exception {
		start();
		// Posted only after the tab has loaded, so only the refresh can bring this report in.
		report(10384, MULUND, 19.10, 72.90);
		app.get().findViewById(R.id.detail_refresh_btn).performClick();
		Screens.idle();
		assertEquals(Arrays.asList(reported(REPORT_TIME) + " 19.1,72.9", "You 19.17,72.95"), markers());
	}

	@Test
	public void beingInsideTheBusReportsTheUsersLocationAndShowsIt() throws Exception {
		start();
		long before = System.currentTimeMillis();
		app.get().findViewById(R.id.insideBusButton).performClick();
		Screens.idle();
		List<String> markers = markers();
		// The title holds the time the report was sent; if the minute turns between the click and
		// this check, either of the two times may show, so both are accepted.
		assertTrue(markers.toString(), markers.equals(Arrays.asList(reported(before) + " 19.17,72.95", "You 19.17,72.95"))
				|| markers.equals(Arrays.asList(reported(System.currentTimeMillis()) + " 19.17,72.95", "You 19.17,72.95")));
		// The camera moves to the reported position, which here is the device's own.
		assertEquals(72.95, map().getCamera().target.longitude, 0);
	}

	@Test
	public void choosingABusOffersItsDestinationsAndComesBackAtTheNextStart() throws Exception {
		report(10385, "Airport Gate", 19.30, 72.70);
		start();
		// AS-1 is bus id 10385, whose report was posted before the start.
		Screens.choose(field(), "AS-1");
		assertEquals(Arrays.asList("Airport Gate", "East Station"), destinations());
		assertEquals("Airport Gate", spinner().getSelectedItem());
		assertEquals(10385, prefs().getLong("busId", 0));
		assertEquals("Airport Gate", prefs().getString("destination", null));
		assertEquals(Arrays.asList(reported(REPORT_TIME) + " 19.3,72.7", "You 19.17,72.95"), markers());

		// Preferences outlive the destroyed activity, so the new one reopens AS-1 towards Airport
		// Gate.
		app = Screens.restart(app);
		assertEquals("AS-1", field().getText().toString());
		assertEquals("Airport Gate", spinner().getSelectedItem());
	}

	@Test
	public void choosingADestinationShowsItsReportsAndComesBackAtTheNextStart() throws Exception {
		report(10384, MULUND, 19.10, 72.90);
		report(10384, "Dockyard Depot", 19.20, 72.80);
		start();
		// Index 1 is Dockyard Depot, the second destination the spinner lists for bus 10384.
		spinner().setSelection(1);
		Screens.idle();
		assertEquals("Dockyard Depot", prefs().getString("destination", null));
		assertEquals(Arrays.asList(reported(REPORT_TIME) + " 19.2,72.8", "You 19.17,72.95"), markers());

		app = Screens.restart(app);
		assertEquals("Dockyard Depot", spinner().getSelectedItem());
	}

	@Test
	public void withoutThePermissionRefreshAndSendAskForItAndAGrantRefreshes() throws Exception {
		// Denied before the start, so the tab opens without location and has to ask for it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(FINE);
		report(10384, MULUND, 19.10, 72.90);
		start();
		assertEquals("Location is required", ShadowToast.getTextOfLatestToast());
		assertFalse(map().isMyLocationEnabled());
		// Without the permission, even the "You" marker is missing.
		assertEquals(Collections.emptyList(), markers());

		ShadowActivity activity = shadowOf((Activity) app.get());
		for (int button : new int[] {R.id.detail_refresh_btn, R.id.insideBusButton}) {
			// The request is taken before the click; a different request object afterwards proves
			// the click asked again.
			ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
			app.get().findViewById(button).performClick();
			assertNotSame(asked, activity.getLastRequestedPermission());
			// Each request asks for fine location and nothing else.
			assertEquals(Arrays.asList(FINE), Arrays.asList(activity.getLastRequestedPermission().requestedPermissions));
		}
		assertEquals(Collections.emptyList(), markers());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
		// Robolectric records a permission request as an activity started for result; answering it
		// with the granted permission delivers the permission result, and the markers that follow
		// show that a grant refreshes.
		Intent dialog = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(dialog, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {FINE})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
		Screens.idle();
		assertEquals(Arrays.asList(reported(REPORT_TIME) + " 19.1,72.9", "You 19.17,72.95"), markers());
	}

	@Test
	public void aBusIsPrintedAsItsLineOfTheRegionFile() throws Exception {
		start();
		// The region file is the asset named mumbai, and its first line is bus 10384.
		BufferedReader region = new BufferedReader(new InputStreamReader(app.get().getAssets().open("mumbai")));
		assertEquals(region.readLine(), UserReported.regionBusMap.get(10384L).printPipeSeperatedToString());
	}

	@Test
	public void emptyDestinationFieldsAndOtherRegionsAreLeftOut() throws Exception {
		start();
		Screens.choose(field(), "3");
		// Only the non-empty destination of bus 3 is offered.
		assertEquals(Arrays.asList("Colony Circle"), destinations());
		// Number 5 belongs to another region, so it is given no id.
		assertFalse(UserReported.numberToIdMapping.containsKey("5"));
	}

	@Test
	public void choosingTheFirstBusAgainKeepsItsDestinations() throws Exception {
		start();
		Screens.choose(field(), "AS-1");
		Screens.choose(field(), "1");
		// Choosing AS-1 and then 1 again must rebuild the destinations from bus 1's line rather
		// than keep those of AS-1.
		assertEquals(Arrays.asList(MULUND, "Dockyard Depot"), destinations());
		assertEquals(MULUND, spinner().getSelectedItem());
	}

	@Test
	public void anUnreachableServerLeavesNoBusMarkersAndNoDialog() throws Exception {
		report(10384, MULUND, 19.10, 72.90);
		// Stopped before the start, so every fetch fails to connect; the "You" marker still comes
		// from the device.
		server.stop();
		start();
		assertEquals(Arrays.asList("You 19.17,72.95"), markers());
		// getLatestDialog gives null when no dialog was ever shown, so a dialog must have opened,
		// and it has to be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aServerThatAnswersAnErrorToAReportLeavesNoDialog() throws Exception {
		// The server is found, but not at this path: it answers 404.
		System.setProperty("api.address", server.address() + "/old");
		start();
		app.get().findViewById(R.id.insideBusButton).performClick();
		Screens.idle();
		assertEquals(Arrays.asList("You 19.17,72.95"), markers());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void locationsAndReportsThatComeBeforeTheMapIsReadyWaitForTheNextRefresh() throws Exception {
		report(10384, MULUND, 19.10, 72.90);
		start();
		GoogleMap map = map();
		UserReported tab = Screens.tab(app.get(), UserReported.class);
		// With the map field cleared, the tab acts as if onMapReady has not come yet.
		ReflectionHelpers.setField(tab, "mMap", null);
		for (int button : new int[] {R.id.detail_refresh_btn, R.id.insideBusButton}) {
			app.get().findViewById(button).performClick();
			Screens.idle();
		}
		// Nothing is drawn while there is no map, not even the device's position.
		assertEquals(Collections.emptyList(), markers());

		tab.onMapReady(map);
		app.get().findViewById(R.id.detail_refresh_btn).performClick();
		Screens.idle();
		List<String> markers = markers();
		// There are three markers: the posted report, the device, and the inside-bus report that
		// was sent while the map was missing and now comes back with the refresh. Its title holds
		// the click time, so only the count pins it down.
		assertEquals(markers.toString(), 3, markers.size());
		assertTrue(markers.toString(), markers.containsAll(Arrays.asList(reported(REPORT_TIME) + " 19.1,72.9", "You 19.17,72.95")));
	}

	private void start() {
		app = Screens.start();
		((ViewPager) app.get().findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 is the reported tab; the idle lets its start-up loading and the tasks' posted
		// results finish before any check.
		Screens.idle();
	}

	/** Posts a report of a bus, as another user's app does. */
	private void report(long busId, String destination, double latitude, double longitude) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(server.address() + "/api/buses/add").openConnection();
		connection.setDoOutput(true);
		// busId and locationReportDate go as quoted strings; destination is inserted unescaped, so
		// it must hold no quote or backslash.
		connection.getOutputStream().write(("{\"busId\":\"" + busId + "\",\"location\":{\"latitude\":" + latitude
				+ ",\"longitude\":" + longitude + ",\"destination\":\"" + destination
				+ "\",\"locationReportDate\":\"" + REPORT_TIME + "\"}}").getBytes(StandardCharsets.UTF_8));
		// A 200 response means the server filed the report.
		assertEquals(200, connection.getResponseCode());
	}

	private static String reported(long time) {
		// Uses the 12-hour form in the default time zone and locale, so the expected text follows
		// the machine that runs the test.
		return "Reported at " + new SimpleDateFormat("hh:mm a").format(time);
	}

	private AutoCompleteTextView field() {
		// This is the reported tab's bus field; the timings tab has its own,
		// autoCompleteTextView1.
		return app.get().findViewById(R.id.autoCompleteTextView2);
	}

	private Spinner spinner() {
		return app.get().findViewById(R.id.towardsDropDown);
	}

	private List<String> destinations() {
		List<String> destinations = new ArrayList<String>();
		for (int i = 0; i < spinner().getAdapter().getCount(); i++) {
			destinations.add((String) spinner().getAdapter().getItem(i));
		}
		return destinations;
	}

	private SharedPreferences prefs() {
		// These are the activity's own preferences, where the reported tab stores busId and
		// destination.
		return app.get().getPreferences(Context.MODE_PRIVATE);
	}

	private GoogleMap map() {
		return Screens.map(app.get());
	}

	/**
	 * Each marker on the map as its title and position, sorted. Two refreshes that overlap (the
	 * spinner's own selection event follows each change) may draw a marker twice at one place.
	 */
	private List<String> markers() {
		Set<String> markers = new TreeSet<String>();
		for (Marker marker : map().getMarkers()) {
			// For example, a report at 19.10,72.90 gives "Reported at <time> 19.1,72.9".
			// "Reported" sorts before "You", so reports come first in every expected list.
			markers.add(marker.getTitle() + " " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
		}
		return new ArrayList<String>(markers);
	}
}
