/*
 * Checks the timings tab, which MainActivity shows first: the bus field, the stop list with each
 * stop's next time, the start and end labels, the direction switch and the refresh. Expected times
 * are worked out by next() from the same timetables and the real clock, so the tests hold at any
 * hour. Two tests build CustomArrayAdapter directly to check its choice of time and its
 * replacement of values.
 */
package com.telvavio.mumbaibestbus;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingTabTest {

	/**
	 * Timetable of bus 1's first stop, with a bus every four hours. MARKET_ROAD is the last stop,
	 * and MARKET_ROAD_BACK holds that stop's times the other way.
	 */
	private static final String[] DEPOT = {"00:30", "04:30", "08:30", "12:30", "16:30", "20:30"};
	private static final String[] MARKET_ROAD = {"01:00", "05:00", "09:00", "13:00", "17:00", "21:00"};
	private static final String[] MARKET_ROAD_BACK = {"03:10", "07:10", "11:10", "15:10", "19:10", "23:10"};

	/**
	 * JUnit makes a new instance for each test, so each test starts its own activity here.
	 */
	private ActivityController<MainActivity> app = Screens.start();

	@Test
	public void opensTheDefaultBusWithEachStopsNextTime() {
		assertEquals("1", field().getText().toString());
		assertLabels("Dockyard Depot", "Market Road");
		assertEquals(Arrays.asList("Dockyard Depot", "Museum", "Market Road"), stops());
		assertEquals(next(DEPOT), time(0));
		assertEquals(next(MARKET_ROAD), time(2));
	}

	@Test
	public void choosingABusLoadsItsStopsAndComesBackAtTheNextStart() throws Exception {
		click(R.id.switchDirection);
		Screens.choose(field(), "2LTD");
		assertEquals(Arrays.asList("Harbour Gate", "Hill Road"), stops());
		assertEquals(next(new String[] {"07:15", "17:15"}), time(0));
		assertLabels("Harbour Gate", "Hill Road");
		// getPreferences(0) is private mode; the timings tab saves the bus number under busNo.
		assertEquals("2LTD", app.get().getPreferences(0).getString("busNo", null));

		// The restart reads busNo back and reloads the stops of 2LTD.
		app = Screens.restart(app);
		assertEquals("2LTD", field().getText().toString());
		assertEquals(Arrays.asList("Harbour Gate", "Hill Road"), stops());
	}

	@Test
	public void switchingDirectionReversesStopsWithTheirInverseTimes() {
		click(R.id.switchDirection);
		assertEquals(Arrays.asList("Market Road", "Museum", "Dockyard Depot"), stops());
		// Reversed, the first row is Market Road, and its time comes from the inverse timetable.
		assertEquals(next(MARKET_ROAD_BACK), time(0));
		assertLabels("Market Road", "Dockyard Depot");

		// A second switch restores the forward order and times.
		click(R.id.switchDirection);
		assertEquals(next(DEPOT), time(0));
		assertLabels("Dockyard Depot", "Market Road");
	}

	@Test
	public void refreshingComparesTheTimesWithTheClockAgain() throws ParseException {
		// The list was left open since midnight: every first bus of the day is still to come.
		ReflectionHelpers.setStaticField(CustomArrayAdapter.class, "currentDate", new SimpleDateFormat("HH:mm").parse("00:00"));
		// The refresh must take a new clock reading: the expected value comes from the real time,
		// not from midnight.
		click(R.id.refreshImage);
		assertEquals(next(DEPOT), time(0));
	}

	@Test
	public void theFileIsPickedByTheBusNumbersFirstCharacter() throws Exception {
		Screens.choose(field(), "AS-1");
		assertEquals(Arrays.asList("Airport Gate", "East Station"), stops());
		Screens.choose(field(), "9");
		assertEquals(Arrays.asList("Court House", "Ferry Wharf"), stops());
		// In busNoArray, but out.txt holds no line of it: no stops, and the labels stay.
		Screens.choose(field(), "C-6EXP");
		// Zero rows: the adapter is emptied rather than left with bus 9's stops.
		assertEquals(0, list().getAdapter().getCount());
		assertLabels("Court House", "Ferry Wharf");
	}

	@Test
	public void aStopWithNoInverseTimesShowsNoTimeTheOtherWay() throws Exception {
		Screens.choose(field(), "9");
		click(R.id.switchDirection);
		assertEquals(Arrays.asList("Ferry Wharf", "Court House"), stops());
		// Ferry Wharf has no inverse times, so its row shows an empty string.
		assertEquals("", time(0));
		assertEquals(next(new String[] {"07:10", "19:10"}), time(1));
	}

	@Test
	public void aTimePassedTodayGivesWayToOneStillToCome() {
		List<StopObject> stops = new ArrayList<StopObject>();
		stops.add(new StopObject("Gate", new String[] {"00:00", "23:59"}, new String[0], false));
		CustomArrayAdapter adapter = new CustomArrayAdapter(app.get(), 0, stops);
		TextView time = adapter.getView(0, null, list()).findViewById(R.id.stopTime);
		// Only at 23:59 has every time passed; then the first of the day is shown.
		boolean lastMinute = new SimpleDateFormat("HH:mm").format(new Date()).equals("23:59");
		assertEquals(lastMinute ? "12:00AM" : "11:59PM", time.getText().toString());
	}

	@Test
	public void newValuesGiveTheListItsRows() {
		StopObject gate = new StopObject("Gate", new String[] {"00:00"}, new String[0], false);
		CustomArrayAdapter adapter = new CustomArrayAdapter(app.get(), 0, new ArrayList<StopObject>(Arrays.asList(gate, gate)));
		// setNewValues replaces the two rows with one instead of adding to them.
		adapter.setNewValues(Arrays.asList(gate));
		assertEquals(1, adapter.getCount());
	}

	/** The first time after now in the list's 12-hour form, else the first of the day. */
	private static String next(String[] times) {
		try {
			SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
			// Reformatting drops the date and seconds, so now and each parsed time share 1 January
			// 1970 and compare by minute alone.
			Date now = hours.parse(hours.format(new Date()));
			for (String time : times) {
				// before is strict, so a time equal to the current minute counts as passed. At
				// 10:15 with DEPOT, 12:30 is the first later time and prints as 12:30PM.
				if (now.before(hours.parse(time))) {
					return new SimpleDateFormat("hh:mma").format(hours.parse(time));
				}
			}
			// When every time has passed, for example at 21:00 with DEPOT, it wraps to the first,
			// 00:30, shown as 12:30AM.
			return new SimpleDateFormat("hh:mma").format(hours.parse(times[0]));
		} catch (ParseException e) {
			throw new AssertionError(e);
		}
	}

	private AutoCompleteTextView field() {
		return app.get().findViewById(R.id.autoCompleteTextView1);
	}

	private ListView list() {
		return app.get().findViewById(android.R.id.list);
	}

	private void click(int id) {
		app.get().findViewById(id).performClick();
		Screens.idle();
	}

	private List<String> stops() {
		List<String> stops = new ArrayList<String>();
		// Only rows laid out as children are read; rows out of view are not counted.
		for (int i = 0; i < list().getChildCount(); i++) {
			stops.add(((TextView) list().getChildAt(i).findViewById(R.id.stopName)).getText().toString());
		}
		return stops;
	}

	private String time(int row) {
		// Throws if the row is not laid out, for example row 2 of a bus with two stops.
		return ((TextView) list().getChildAt(row).findViewById(R.id.stopTime)).getText().toString();
	}

	private void assertLabels(String start, String end) {
		// The labels show the first and last stop in the current direction.
		assertEquals(start, ((TextView) app.get().findViewById(R.id.startValue)).getText().toString());
		assertEquals(end, ((TextView) app.get().findViewById(R.id.endValue)).getText().toString());
	}
}
