/*
 * Shows the stops of one bus route in a list fragment. The user picks a bus number from an
 * autocomplete box. The matching rows are read from a pipe-separated asset text file into the
 * shared values list, and a CustomArrayAdapter displays them. onCreateView builds the lookup
 * tables, restores the last chosen bus from the activity's preferences and wires three listeners:
 * picking a bus reloads the route and saves it, the switch image reverses the direction in place,
 * and the refresh image only asks the adapter to recompute times. setBusRoute must run after
 * initFileNames, because it reads fileNameMap to choose the file.
 */
package com.telvavio.mumbaibestbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Most of its state is in static fields, so every instance of this fragment shares one route list,
 * direction flag and set of lookup tables, and each onCreateView resets them.
 */
public class TimingTabClass extends ListFragment {
	
	public ListView listView;
	/**
	 * Autocomplete choices, filled by initBusMap before onCreateView builds the adapter.
	 */
	private static String[] busNoArray;
	/**
	 * Stops of the current route in display order; setBusRoute clears and refills this list in
	 * place, and only onCreateView assigns a new list.
	 */
	public static ArrayList<StopObject> values;
	public static ArrayList<String> spinnerArray;
	private static SimpleDateFormat formatter;
	public static Calendar cal;
	/**
	 * True when values has been reversed from file order by the switch image; it is passed to the
	 * adapter with setInverse after every change.
	 */
	public static boolean isInverse;
	/**
	 * Maps the first character of a bus number to the asset file holding its route; key "A" also
	 * serves as the fallback.
	 */
	public static Map<String,String> fileNameMap;
	/**
	 * Holds the last picked bus under key "busNo".
	 */
	public SharedPreferences sharedPref;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Reset on every view creation, so a new view always starts in file order even if the
		// previous one was switched.
		isInverse = false;
		formatter = new SimpleDateFormat("dd-MMM-yyyy");
		cal = Calendar.getInstance();
		
		// Both tables must exist before the autocomplete adapter is built and before setBusRoute
		// runs below.
		initBusMap();
		initFileNames();
		
		values = new ArrayList<StopObject>();
		View view = inflater.inflate(R.layout.timingtab1, container, false);
		
		//initializing SharedPreferences
		sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		
		//initializing bus No. autocomplete textview
		ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, busNoArray);
		AutoCompleteTextView acTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView1);
		// A threshold of 1 shows suggestions after a single typed character.
		acTextView.setThreshold(1);
		acTextView.setAdapter(autoCompleteAdapter);
		// Restores the last saved choice, defaulting to bus "1" on first run; setBusRoute then
		// fills values before the adapter is created.
		String busSelected = sharedPref.getString("busNo", "1");
		acTextView.setText(busSelected);
		setBusRoute(busSelected);
		
		//initializing the listview
		listView = (ListView) view.findViewById(android.R.id.list);
		
		if(isInverse) {
			Collections.reverse(values);
		}
		
		// With zero or one stop, the start and end labels keep their layout text.
		if(values.size() > 1) {
			TextView startTextView = (TextView) view.findViewById(R.id.startValue);
			startTextView.setText(values.get(0).stop);
			
			TextView endTextView = (TextView) view.findViewById(R.id.endValue);
			endTextView.setText(values.get(values.size() - 1).stop);
		}
		
		CustomArrayAdapter adapter = new CustomArrayAdapter(getActivity(), 0, values);
		adapter.setInverse(isInverse);
		listView.setAdapter(adapter);
		acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View anView, int pos,
					long id) {
				
				// Takes the text of the picked suggestion, so only entries of busNoArray reach
				// setBusRoute from here.
				String busNoClicked = parent.getItemAtPosition(pos).toString();
				setBusRoute(busNoClicked);
				((CustomArrayAdapter)listView.getAdapter()).refreshTime();
				// A newly loaded route is in file order, so the direction flag is cleared to match
				// it before the adapter is updated.
				isInverse = false;
				((CustomArrayAdapter)listView.getAdapter()).setInverse(isInverse);
				((CustomArrayAdapter)listView.getAdapter()).setNewValues(values);
				((CustomArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				
				// With at most one stop, initFields is skipped and the labels keep the previous
				// route's names.
				if(values.size() > 1) {
					initFields(values.get(0).stop, values.get(values.size() - 1).stop);
				}
				
				//saving the bus No. in preferences
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("busNo", busNoClicked);
				// commit writes synchronously on the UI thread; the next onCreateView reads the
				// value back.
				editor.commit();
				
				// Hides the keyboard using the window token of the clicked suggestion row.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				
				//hide the virtual keyboard after bus no. selected
				imm.hideSoftInputFromWindow(anView.getApplicationWindowToken(),0);
				
			}
		});
		
		ImageView imgSwitch = (ImageView) view.findViewById(R.id.switchDirection);
		imgSwitch.setClickable(true);
		imgSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is reversed in place and the flag is flipped together, so the flag
				// always says whether values is in reverse file order; for example, stops A, B, C
				// become C, B, A and the labels change to C and A.
				isInverse = !isInverse;
				Collections.reverse(values);
				((CustomArrayAdapter)listView.getAdapter()).refreshTime();
				((CustomArrayAdapter)listView.getAdapter()).setNewValues(values);
				((CustomArrayAdapter)listView.getAdapter()).setInverse(isInverse);
				((CustomArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				
				if(values.size() > 1) {
					initFields(values.get(0).stop, values.get(values.size() - 1).stop);
				}
			}
		});
		
		ImageView imgRefresh = (ImageView) view.findViewById(R.id.refreshImage);
		imgRefresh.setClickable(true);
		// Refresh leaves the list and direction untouched and only has the adapter recompute
		// times.
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				((CustomArrayAdapter)listView.getAdapter()).refreshTime();
				((CustomArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
				
			}
		});
		
		return view;
	}
	
	/**
	 * Uses getView, so it only works after onCreateView has returned; for that reason,
	 * onCreateView sets the labels directly instead.
	 */
	public void initFields(String start, String end) {
		TextView startTextView = (TextView) this.getView().findViewById(R.id.startValue);
		startTextView.setText(start);
		
		TextView endTextView = (TextView) this.getView().findViewById(R.id.endValue);
		endTextView.setText(end);
	}
	
	/**
	 * Keys are single characters because setBusRoute looks up only the first character of the bus
	 * number. "2LTD" reads out2.txt. "AS-1" matches key "A", and "C-6EXP" has no key and falls
	 * back to "A", so both read out.txt.
	 */
	public static void initFileNames() {
		
		fileNameMap = new HashMap<String, String>();
		fileNameMap.put("1","out1.txt");
		fileNameMap.put("2","out2.txt");
		fileNameMap.put("3","out3.txt");
		fileNameMap.put("4","out4.txt");
		fileNameMap.put("5","out5.txt");
		fileNameMap.put("6","out6.txt");
		fileNameMap.put("7","out7.txt");
		fileNameMap.put("8","out8.txt");
		fileNameMap.put("9","out9.txt");
		fileNameMap.put("A","out.txt");
		
	}
	
	private void setBusRoute(String busNoString) {

		// Cleared first, so after a read failure the route holds only the rows read before it.
		values.clear();
		
		String fileName;
		
		// Needs a non-empty bus number; substring(0, 1) on an empty string throws before the try
		// block is reached.
		if(fileNameMap.containsKey(busNoString.substring(0, 1))) {
			fileName = fileNameMap.get(busNoString.substring(0, 1));
		} else {
			fileName = fileNameMap.get("A");
		}
		
		System.out.println(fileName);
		
		BufferedReader reader = null;
		
		try {
			// Reads the route data from the app's bundled assets.
			reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(fileName)));

			// read every line until end of file
			String line = "";
			
			while ((line = reader.readLine()) != null) {
				
				// Splits on a literal pipe; limit -1 keeps trailing empty fields, so an empty last
				// column still counts toward the length.
				String[] splitStringArray = line.split(Pattern.quote("|"),-1);
				
				String bus = splitStringArray[0].trim();
				
				// Exact, case-sensitive match on the trimmed first column, so "5" does not pick up
				// rows of "5LTD".
				if(busNoString.equals(bus)) {
					String stop = splitStringArray[1].trim();
					// Column 2 is skipped, and columns 3 and 4 are not trimmed, so a space next to
					// a pipe yields an empty entry in the time array. Example: "5|Colaba|x|06:00
					// 06:20|07:10" gives stop Colaba, times [06:00, 06:20] and reverse times
					// [07:10].
					String[] normalTime = splitStringArray[3].split(" ");
					String[] inverseTime;
					// Column 4 is optional; a row with only four columns gets an empty
					// reverse-time array rather than null.
					if(splitStringArray.length > 4) {
						inverseTime = splitStringArray[4].split(" ");
					} else {
						inverseTime = new String[0];
					}
					
					values.add(new StopObject(stop, normalTime, inverseTime, false));
					
				}
				
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// A matching row with fewer than four columns throws an index exception that lands
			// here, so reading stops early.
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream whether reading finished or failed.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
		}

	}
	

	/**
	 * The entries are the autocomplete choices; a route loads only if an entry equals column 0 of
	 * some row in the file chosen by its first character.
	 */
	public static void initBusMap() {
		busNoArray = new String[] {
			"1"
			,"AS-1"
			,"2LTD"
			,"AS-2"
			,"3"
			,"3-EXTRA"
			,"AS-3"
			,"4LTD"
			,"AS-4"
			,"5"
			,"AS-5"
			,"6LTD"
			,"C-6EXP"
			,"7LTD"
			,"7LTDEXTRA"
			,"8LTD"
			,"C-8EXP"
			,"A-8EXP"
			,"9"
			,"AS-9"
			,"10-LTD."
			,"11LTD"
			,"C-12EXP"
			,"A-13EXP"
			,"14"
			,"15"
			,"16LTD"
			,"19LTD"
			,"20LTD"
			,"21LTD"
			,"C-21EXP"
			,"22LTD"
			,"25LTD"
			,"27"
			,"28"
			,"32RING"
			,"33"
			,"35"
			,"37"
			,"39"
			,"40LTD"
			,"41"
			,"42EXTRA"
			,"42RING"
			,"C-42EXP"
			,"43"
			,"DDRPHERI-3"
			,"DDRPHERI-1"
			,"44"
			,"C-44EXP"
			,"45"
			,"46"
			,"C-46EXP"
			,"48"
			,"50"
			,"51"
			,"52RING"
			,"53"
			,"C-53EXP"
			,"55RING"
			,"56"
			,"57"
			,"58"
			,"59"
			,"60"
			,"C-60EXP"
			,"61"
			,"C-61EXP"
			,"62"
			,"63"
			,"64"
			,"66"
			,"66LTD"
			,"67"
			,"69"
			,"70"
			,"C-71EXP"
			,"C-72EXP"
			,"74"
			,"75"
			,"A-75EXP"
			,"76"
			,"77"
			,"A-77EXP"
			,"78"
			,"79"
			,"80LTD"
			,"81LTD"
			,"82"
			,"83"
			,"84LTD"
			,"85"
			,"86"
			,"87LTD"
			,"88"
			,"89"
			,"92LTD"
			,"93LTD"
			,"100RING"
			,"101"
			,"102RING"
			,"103"
			,"104RING"
			,"105RING"
			,"106"
			,"108"
			,"110"
			,"111RING"
			,"112"
			,"121"
			,"122"
			,"123"
			,"124"
			,"125"
			,"126"
			,"130"
			,"132RING"
			,"133RING"
			,"134"
			,"135"
			,"135-EXTRA"
			,"137-EXTRA"
			,"137RING"
			,"138"
			,"139"
			,"151"
			,"154"
			,"155RING"
			,"156"
			,"157RING"
			,"160"
			,"161"
			,"162"
			,"163"
			,"SWR-1"
			,"164"
			,"165"
			,"166"
			,"167RING"
			,"168"
			,"169"
			,"170"
			,"171"
			,"172"
			,"173RING"
			,"174"
			,"175"
			,"180"
			,"180-EXTRA"
			,"181"
			,"BKC-1"
			,"BKC-2"
			,"184"
			,"185"
			,"186"
			,"192"
			,"200"
			,"201"
			,"202LTD"
			,"203"
			,"204RING"
			,"205RING"
			,"206"
			,"207"
			,"208"
			,"209RING"
			,"210LTD"
			,"211RING"
			,"212"
			,"213"
			,"214"
			,"215RING"
			,"216RING"
			,"217"
			,"219RING"
			,"220"
			,"221"
			,"222"
			,"223LTD"
			,"224"
			,"225"
			,"226LTD"
			,"229"
			,"231"
			,"234RING"
			,"235RING"
			,"236"
			,"239"
			,"240RING"
			,"241"
			,"242RING"
			,"243"
			,"244"
			,"245"
			,"246"
			,"247RING"
			,"248"
			,"249"
			,"251"
			,"252RING"
			,"253"
			,"254"
			,"255LTD"
			,"256"
			,"JVPD-1"
			,"258"
			,"259"
			,"2600"
			,"261"
			,"2624"
			,"263"
			,"264"
			,"265"
			,"266"
			,"268RING"
			,"269"
			,"270"
			,"271"
			,"272"
			,"273RING"
			,"276"
			,"277"
			,"278RING"
			,"280RING"
			,"281"
			,"282"
			,"283"
			,"286"
			,"287"
			,"288"
			,"289RING"
			,"290LTD"
			,"291"
			,"293"
			,"294RING"
			,"296RING"
			,"297"
			,"298"
			,"300RING"
			,"301"
			,"302"
			,"303"
			,"305"
			,"306LTD"
			,"307"
			,"308"
			,"309LTD"
			,"310"
			,"311"
			,"312"
			,"313"
			,"313-EXT."
			,"315"
			,"316"
			,"317"
			,"318"
			,"319"
			,"320"
			,"321LTD"
			,"322"
			,"323"
			,"324"
			,"325"
			,"326"
			,"327"
			,"328"
			,"329"
			,"330LTD"
			,"331"
			,"332"
			,"333"
			,"334"
			,"335"
			,"336"
			,"337"
			,"338"
			,"339"
			,"340"
			,"341"
			,"342"
			,"343"
			,"344RING"
			,"345"
			,"346"
			,"347RING"
			,"348LTD"
			,"349"
			,"350"
			,"351"
			,"352"
			,"353"
			,"354"
			,"355LTD"
			,"356LTD"
			,"357"
			,"358"
			,"359LTD"
			,"360"
			,"361"
			,"362"
			,"363"
			,"364"
			,"365"
			,"366"
			,"367"
			,"368LTD"
			,"369"
			,"370"
			,"373LTD"
			,"374LTD"
			,"375LTD"
			,"376"
			,"377"
			,"378"
			,"379"
			,"380"
			,"381"
			,"382LTD"
			,"383"
			,"384"
			,"385"
			,"386"
			,"387"
			,"388LTD"
			,"AS-388"
			,"389-RING"
			,"391"
			,"392"
			,"393"
			,"394"
			,"395"
			,"396LTD"
			,"397"
			,"398LTD"
			,"399LTD"
			,"402"
			,"403LTD"
			,"404"
			,"405"
			,"407"
			,"408"
			,"409LTD"
			,"410"
			,"411"
			,"412"
			,"413"
			,"415"
			,"416"
			,"417"
			,"418"
			,"419"
			,"421"
			,"421RING"
			,"422"
			,"AS-422"
			,"424"
			,"425"
			,"426"
			,"428"
			,"429"
			,"430"
			,"431"
			,"433"
			,"434"
			,"435RING"
			,"436RING"
			,"440LTD"
			,"441"
			,"442"
			,"443"
			,"444LTD"
			,"446"
			,"448LTD"
			,"449LTD"
			,"451"
			,"452"
			,"453LTD"
			,"454"
			,"456RING"
			,"457"
			,"458LTD"
			,"459LTD"
			,"460LTD"
			,"461LTD"
			,"AS-461"
			,"462"
			,"463"
			,"463EXTRA"
			,"469LTD"
			,"470LTD"
			,"473"
			,"477"
			,"478LTD"
			,"481"
			,"484LTD"
			,"485LTD"
			,"488LTD"
			,"489LTD"
			,"491LTD"
			,"492LTD"
			,"493LTD"
			,"494LTD"
			,"495LTD"
			,"496LTD"
			,"497LTD"
			,"499LTD"
			,"500LTD"
			,"501LTD"
			,"502LTD"
			,"504LTD"
			,"505LTD"
			,"506LTD"
			,"507LTD"
			,"509LTD"
			,"510LTD"
			,"511LTD"
			,"512LTD"
			,"513LTD"
			,"514LTD"
			,"517LTD"
			,"518LTD"
			,"521LTD"
			,"522LTD"
			,"523LTD"
			,"524LTD"
			,"AS-524"
			,"525LTD"
			,"533LTD"
			,"545LTD"
			,"AS-592"
			,"601"
			,"602"
			,"603RING"
			,"604"
			,"605"
			,"606RING"
			,"607RING"
			,"608"
			,"609"
			,"612"
			,"613"
			,"618RING"
			,"620-RING"
			,"621RING"
			,"622RING"
			,"623"
			,"624"
			,"627"
			,"629"
			,"630"
			,"631RING"
			,"632"
			,"634"
			,"640"
			,"661-RING"
			,"663"
			,"678"
			,"6960"
			,"698"
			,"700LTD"
			,"AS-700"
			,"701LRING"
			,"702LTD"
			,"703LRING"
			,"705LTD"
			,"706LTD"
			,"707LTD"
			,"AS-707"
			,"709LTD"
			,"710LTD"
			,"712LTD"
			,"718LTD"
			,"720LTD"
			,"SPL-1"
			,"SPL-2"
			,"SPL-4"
			,"SPL-8"
			,"SPL-9"
			,"FORTFERI-1"
			,"FORTFERI-2"
		};
	}
	
}
