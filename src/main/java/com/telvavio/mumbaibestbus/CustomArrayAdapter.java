/*
 * Renders each StopObject as a row with its stop name and the next departure after the current
 * time of day, taking forward or inverse times according to a flag. Times are parsed with the
 * 24-hour pattern and shown with the 12-hour AM/PM pattern. The reference time is set by
 * refreshTime, so callers must call it again to move the shown departures on. The formats,
 * reference time and direction flag are static, so every instance shares them and each new adapter
 * resets them.
 */
package com.telvavio.mumbaibestbus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<StopObject> {

	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat dateFormat2;
	private static Date currentDate;
	private static String debStr;
	private static boolean isInverse;
	private Context context;
	private List<StopObject> values;

	public CustomArrayAdapter(Context c, int layout, List<StopObject> stopList) {
		super(c, layout, stopList);
		context = c;
		values = stopList;
		isInverse = false;
		dateFormat = new SimpleDateFormat("HH:mm");
		dateFormat2 = new SimpleDateFormat("hh:mma");
		refreshTime();
	}
	
	// Keeps only the time of day so it compares with the parsed bus times
	public void refreshTime() {
		 currentDate = new Date();
		 String dateString = 
		 dateFormat.format(currentDate);
		 try {
		 currentDate = dateFormat.parse(dateString);
		 } catch (ParseException e) {
		 e.printStackTrace();
		 }		
	}
	
	public void setNewValues(List<StopObject> stopList) {
		values = stopList;
	}
	
	@Override
	public int getCount() {
		// Counts the list last passed to setNewValues, not the list handed to the superclass.
		return values.size();
	}

	public void setInverse(boolean inputInverse) {
		isInverse = inputInverse;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		StopObject value = values.get(position);
		View rowView = inflater.inflate(R.layout.list_entry, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.stopName);
		textView.setText(value.stop);
		TextView timeText = (TextView) rowView.findViewById(R.id.stopTime);
		String [] timeArr;
		if (isInverse) {
			timeArr = value.inverseTimes;
		} else {
			timeArr = value.allTimes;
		}
		
		timeText.setText("");
		// Default to the first time; replaced by the next upcoming one below
		if (timeArr.length > 0) {
			try {
				Date busTime = dateFormat.parse(timeArr[0]);
				timeText.setText(dateFormat2.format(busTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The check uses a strict before(), so a departure equal to the current minute is skipped.
		// With times 06:00, 14:30 and 18:00 at 14:37 the row shows 06:00PM; after 18:00 it keeps
		// the first time. Both time arrays must be non-null.
		for (int i = 0; i < timeArr.length; i++) {
			try {
				Date busTime = dateFormat.parse(timeArr[i]);
				if (currentDate.before(busTime)) {
					timeText.setText(dateFormat2.format(busTime));
					return rowView;
				}
			} catch (ParseException e) {
				timeText.setText("");
				e.printStackTrace();
			}
		}
		return rowView;
	}

}
