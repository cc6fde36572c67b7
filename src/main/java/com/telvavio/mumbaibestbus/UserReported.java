/*
 * Shows other users' reported positions of one chosen bus heading to one chosen destination on a
 * map, and lets the user report their own position as that bus's. The region, bus id and
 * destination are read from the activity's preferences. The region's bus table is loaded from an
 * asset file into static maps shared by every instance, and it feeds the bus-number autocomplete
 * and the destination spinner. A change to either control updates busNumber, busIdSelected or
 * destination, saves them, and calls refreshLocations. That call redraws the user marker and
 * starts a GetLocations task, which is given this fragment; createMarkers turns a BusLocations
 * result into map markers.
 */
package com.telvavio.mumbaibestbus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The map callback arrives asynchronously, so mMap is null until onMapReady runs. Every method
 * that draws on the map checks mMap first.
 */
public class UserReported extends Fragment implements OnMapReadyCallback {

    private Button insideBusButton;
    private GoogleMap mMap;
    private View mView;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private FusedLocationProviderClient mFusedLocationClient;
    public Marker userMarker;
    /**
     * Holds the bus markers added by createMarkers, so that clearBusMarkers can remove them from
     * the map.
     */
    public ArrayList<Marker> markerList;
    /**
     * Maps display name to region key, for example "Mumbai" to "mumbai"; nameRegionMapping holds
     * the reverse pairs.
     */
    public static Map<String, String> regionNameMapping;
    public static Map<String, String> nameRegionMapping;
    /**
     * Static tables for the region loaded last: bus id to its BusInformation, and bus number to
     * bus id. initRegionInfo clears and refills both, so all instances share them.
     */
    public static Map<Long, BusInformation> regionBusMap;
    public static Map<String, Long> numberToIdMapping;
    /**
     * Bus numbers of the loaded region, in the HashMap's iteration order; these back the
     * autocomplete dropdown.
     */
    private static String[] busNoArray;
    public ProgressDialog progressDialog;
    public Spinner spinner;
    public SharedPreferences sharedPref;
    String region;
    long busIdSelected;
    String busNumber;
    String destination;


    static {
        // The static maps are created once, when the class is loaded, before any instance can call
        // initRegionInfo, which clears them.
        initBusMap();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.reportedtab2, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        AutoCompleteTextView acTextView = (AutoCompleteTextView) mView.findViewById(R.id.autoCompleteTextView2);
        acTextView.setThreshold(1);//will start working from first character


        // Defaults apply on first launch, when the preferences hold no values yet.
        region = sharedPref.getString("region", "mumbai");
        busIdSelected = sharedPref.getLong("busId", 10384);
        destination = sharedPref.getString("destination", "M.P.CHOWK MULUND / MULUND (W) CHECK NAKA BUS STATION / R Mall");
        markerList = new ArrayList<Marker>();

        // Writes the values just read, defaults included, straight back, so the preferences hold
        // all three keys from the first launch on.
        this.saveAllSettings();


        // Must run before the lookup below. It fills regionBusMap and busNoArray, and the saved
        // busIdSelected must be one of the ids it loads.
        initRegionInfo(region);
        ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, busNoArray);
        acTextView.setAdapter(autoCompleteAdapter);

        //Set what the bus autocomplete should show from the start.
        BusInformation currentBusSelectedInfo = UserReported.regionBusMap.get(busIdSelected);
        busNumber = currentBusSelectedInfo.getBusNumber();
        acTextView.setText(busNumber);


        //Work on the dropdown(Destination)
        spinner = (Spinner) mView.findViewById(R.id.towardsDropDown);
        // The spinner gets its own copy of the destination list, so the clear and add calls in
        // onBusNumberChange change the adapter and not the BusInformation.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>(currentBusSelectedInfo.getDestinationList()));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // ArrayAdapter.getPosition returns -1 when the saved destination is not in this bus's
        // list.
        int spinnerPosition = spinnerAdapter.getPosition(destination);
        //set the default according to value
        spinner.setSelection(spinnerPosition);

        insideBusButton = (Button) mView.findViewById(R.id.insideBusButton);
        ImageButton refreshBtn = (ImageButton) mView.findViewById(R.id.detail_refresh_btn);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // This first refresh runs before the map is likely ready. While mMap is null, the user
        // marker is skipped here and createMarkers draws nothing.
        refreshLocations();

        View.OnClickListener detailRefreshClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                refreshLocations();

            }
        };
        refreshBtn.setOnClickListener(detailRefreshClickListener);

        //OnclickListener for the "I'm Inside Bus" button.
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCurrentLocation();
            }
        };
        insideBusButton.setOnClickListener(buttonListener);

        acTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedBusNumber = parent.getItemAtPosition(position).toString();
                // The picked text comes from busNoArray, so it is a key of numberToIdMapping.
                onBusNumberChange(selectedBusNumber);
                // Saved after onBusNumberChange so that the new bus id and its first destination
                // are the values stored.
                saveRegionSpecificSettings();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard once a bus is picked. The window must have a focused
                // view here.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                // Changing the destination refetches the reports, because createMarkers shows only
                // those that match it.
                destination = parent.getSelectedItem().toString();
                refreshLocations();
                saveRegionSpecificSettings();
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return mView;
    }

    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Check Permissions Now
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Turns on the map's own location layer only if permission is already granted.
            // Otherwise only a toast is shown; no request is made here.
            mMap.setMyLocationEnabled(true);
        }else{
            Toast.makeText(getActivity(), "Location is required", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends the last known device location as a report for the selected bus and destination.
     * Nothing is sent when the fused provider has no last location. Without permission, the method
     * asks for it and returns.
     */
    public void sendCurrentLocation() {

        // Check Permissions Now
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The old "You" marker is removed, but no new one is added here. Only the camera moves
            // (once the map is ready) and the report is sent.
            clearUserMarkers();
            // The location lookup is asynchronous. The report carries the destination, bus id and
            // bus number that are current when the lookup completes.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location mLastLocation) {
                            // Got last known location.
                            if (mLastLocation != null) {
                                if (mMap != null) {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 14));
                                }
                                //createBusReportObject
                                BusLocationSend bls = new BusLocationSend();
                                // The LocationInfo must be set before the setters below, which
                                // reach it through getLocation.
                                bls.setLocation(new LocationInfo());
                                bls.getLocation().setLatitude(mLastLocation.getLatitude());
                                bls.getLocation().setLongitude(mLastLocation.getLongitude());
                                bls.getLocation().setDestination(destination);
                                bls.setBusId(busIdSelected);
                                bls.setBusNumber(busNumber);

                                // The task gets this fragment along with the report object.
                                SendLocation myTask = new SendLocation(UserReported.this);
                                myTask.execute(bls);
                            }
                        }
                    });
        }
        else{
            // Be Polite and ask permission
            requestPermissions(
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }


    /**
     * Whichever method made the request, a grant leads to refreshLocations. A report blocked for
     * lack of permission is not resent; the user must press the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("onRequestPermissionsResult onRequestPermissionsResult onRequestPermissionsResult");
        switch (requestCode) {
            // The request code that requestPermissions passes above.
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshLocations();
                }
            }
        }
    }

    /**
     * Redraws the "You" marker and refetches bus reports for the current busIdSelected,
     * destination and busNumber. Without permission, it only requests it.
     */
    public void refreshLocations() {
        // Check Permissions Now
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The old "You" marker is removed right away. The new one is added later, when the
            // asynchronous last-location lookup succeeds with a non-null location and the map is
            // ready.
            clearUserMarkers();


            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location mLastLocation) {

                            // Both the location and the map can be missing: the provider may have
                            // no fix yet, and onMapReady may not have run.
                            if (mLastLocation != null && mMap != null) {
                                userMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())).title("You").icon(BitmapDescriptorFactory.fromResource(R.drawable.human_3)));
                                // Zoom 14, the same level sendCurrentLocation uses.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 14));
                            }
                        }
                    });

            // Old bus markers are removed before the new request starts, so only markers from the
            // latest result stay visible.
            clearBusMarkers();

            GetLocations myTask = new GetLocations(this);
            BusLocationRequest blr = new BusLocationRequest();
            blr.setBusId(busIdSelected);
            blr.setDestination(destination);
            blr.setBusNumber(busNumber);

            myTask.execute(blr);
        }
        else{
            // Be Polite and ask permission
            requestPermissions(
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Setting the field to null makes a second call do nothing, instead of removing the same
     * marker again.
     */
    public void clearUserMarkers() {
        if(userMarker != null) {
            userMarker.remove();
            userMarker = null;
        }
    }

    /**
     * Removes each stored marker from the map but leaves the entries in markerList.
     */
    public void clearBusMarkers() {
        if(markerList != null) {
            for (int i = 0; i < markerList.size(); i++) {
                markerList.get(i).remove();
            }
        }
    }

    /**
     * Adds one bus marker for each reported location whose destination matches the current one
     * exactly. Reports for the same bus heading elsewhere are skipped. The request is built with
     * the current destination, but the result is filtered here as well.
     */
    public void createMarkers(BusLocations busLocObj) {
        if(busLocObj != null && busLocObj.getLocationList() != null && mMap != null) {
            ArrayList<LocationInfo> locationList = busLocObj.getLocationList();
            for (int i = 0; i < locationList.size(); i++) {
                if (destination.equals(locationList.get(i).getDestination())) {
                    // The report time is read as epoch milliseconds. The pattern "hh:mm a" gives
                    // 12-hour time in the device's default zone and locale, so a report at 14:05
                    // local time shows "Reported at 02:05 PM".
                    long timeReported =  locationList.get(i).getLocationReportDate();
                    Timestamp timeRepStamp = new Timestamp(timeReported);
                    String reportString = new SimpleDateFormat("hh:mm a").format(timeRepStamp);
                    reportString = "Reported at " + reportString;
                    Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(locationList.get(i).getLatitude(), locationList.get(i).getLongitude())).title(reportString).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_2)));
                    markerList.add(marker);
                }


            }
        }
    }

    /**
     * Switches to a bus by its number and resets the destination to that bus's first one. The
     * number must be a key of numberToIdMapping; its Long value is unboxed into busIdSelected.
     */
    public void onBusNumberChange(String selectedBusNumber) {
        busNumber = selectedBusNumber;
        busIdSelected = numberToIdMapping.get(busNumber);
        BusInformation currentBusSelectedInfo = regionBusMap.get(busIdSelected);
        final ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) spinner.getAdapter();
        ArrayList<String> destinationList = currentBusSelectedInfo.getDestinationList();
        // The adapter's items are replaced in place, so the spinner keeps the same adapter and
        // needs no new one.
        spinnerAdapter.clear();
        for(int i = 0; i < destinationList.size(); i++) {
            spinnerAdapter.add(destinationList.get(i));
        }
        // Assumes the bus has at least one destination. initRegionInfo drops blank fields, so a
        // line with none leaves this list empty.
        destination = destinationList.get(0);//Choose first option in new list.
        int spinnerPosition = spinnerAdapter.getPosition(destination);
        //Select the first option
        spinner.setSelection(spinnerPosition);
        // Fetches reports for the new bus and destination right away.
        refreshLocations();
    }

    /**
     * Loads the asset file named after the region key and keeps only the lines whose first field
     * equals that key. Read errors are printed and swallowed, so the maps keep whatever lines were
     * loaded before the failure.
     */
    private void initRegionInfo(String region) {
        BufferedReader reader = null;
        // The shared maps are emptied first, so entries from a previously loaded region never mix
        // with this one.
        regionBusMap.clear();
        numberToIdMapping.clear();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open(region)));

            // Each line: region|busId|busNumber|destination|destination|...
            String mLine;
            long busId;
            while ((mLine = reader.readLine()) != null) {
                // String.split takes a regex, in which a bare "|" is alternation between two empty
                // patterns. Quoting it makes the split happen on the literal bar.
                String[] splitStringArray = mLine.split(Pattern.quote("|"));
                String reg = splitStringArray[0].trim();
                if(region.equals(reg)) {
                    busId = Long.parseLong(splitStringArray[1].trim());
                    BusInformation busInfo = new BusInformation();
                    busInfo.setBusId(busId);
                    busInfo.setRegion(reg);
                    String busNumber = splitStringArray[2].trim();
                    busInfo.setBusNumber(busNumber);
                    busInfo.setDestinationList(new ArrayList<String>());
                    // Fields from index 3 on are destinations. For "mumbai|7|12A|Stop A| |Stop B",
                    // bus id 7 gets number "12A" and destinations [Stop A, Stop B]; the blank
                    // field is skipped.
                    for (int i = 3; i < splitStringArray.length; i++) {
                        String dest = splitStringArray[i].trim();
                        if(dest.length() >= 1) {
                            busInfo.getDestinationList().add(dest);
                        }
                    }
                    UserReported.regionBusMap.put(busId, busInfo);
                    // Two lines with the same bus id or bus number replace the earlier entry, so
                    // the last line wins.
                    UserReported.numberToIdMapping.put(busNumber, busId);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            //log the exception
            e.printStackTrace();
        } catch (Exception e) {
            //log the exception
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //Create busNoArray with bus numbers.
        busNoArray = new String[regionBusMap.size()];
        int i = 0;
        for (Map.Entry<Long, BusInformation> entry : regionBusMap.entrySet()) {
            busNoArray[i] = entry.getValue().getBusNumber();
            i = i + 1;
        }

    }

    /**
     * Creates the four static maps. Only the two name mappings get entries here; the bus maps stay
     * empty until initRegionInfo fills them.
     */
    public static void initBusMap() {
        regionNameMapping = new HashMap<String, String>();
        regionBusMap = new HashMap<Long, BusInformation>();
        numberToIdMapping = new HashMap<String, Long>();
        nameRegionMapping = new HashMap<String, String>();

        //Region mapping names
        regionNameMapping.put("Delhi", "delhi");
        regionNameMapping.put("Mumbai", "mumbai");
        regionNameMapping.put("Pune", "pune");
        regionNameMapping.put("Bangalore", "bangalore");

        nameRegionMapping.put("delhi", "Delhi");
        nameRegionMapping.put("mumbai", "Mumbai");
        nameRegionMapping.put("pune", "Pune");
        nameRegionMapping.put("bangalore", "Bangalore");

    }




    /**
     * commit writes synchronously and blocks until the preferences are stored.
     */
    public void saveAllSettings() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("region", region);
        editor.putLong("busId", busIdSelected);
        editor.putString("destination", destination);
        editor.commit();
    }

    /**
     * Same as saveAllSettings, except that the region is not written. Picking a bus or a
     * destination never changes the region.
     */
    public void saveRegionSpecificSettings() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("busId", busIdSelected);
        editor.putString("destination", destination);
        editor.commit();

    }

}
