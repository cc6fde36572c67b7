/*
 * Fetches the reported positions of one bus from the server on a background thread and hands them
 * to the UserReported fragment to draw markers. onPreExecute replaces the fragment's shared
 * progress dialog. doInBackground posts a signed JSON request and parses the reply. onPostExecute
 * draws the markers and then clears the dialog.
 */
package com.telvavio.mumbaibestbus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocations extends
		AsyncTask<BusLocationRequest, Integer, BusLocations> {

	private UserReported fragmentObject;

	public GetLocations(UserReported fragmentObject) {
		this.fragmentObject = fragmentObject;
	}

	@Override
	protected void onPreExecute() {
		if (fragmentObject.progressDialog != null) {
			fragmentObject.progressDialog.dismiss();
		}
		fragmentObject.progressDialog = ProgressDialog.show(fragmentObject.getActivity(), "", "Loading...");
		super.onPreExecute();
	}

	@Override
	protected BusLocations doInBackground(BusLocationRequest... busLocReqList) {
		BusLocations locations = null;
		String address;
		try {
			// The base address comes from the api.address system property, with a built-in
			// default. Only the first request argument is used.
			address = System.getProperty("api.address", "http://api.example") + "/api/buses/busloc";
			BusLocationRequest busLocReq = busLocReqList[0];
			URL url = new URL(address);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type",
					"application/json");

			httpURLConnection.connect();

			// Request key: MD5 of the timestamp followed by the shared salt
			java.sql.Timestamp timestamp = new java.sql.Timestamp(System
					.currentTimeMillis());
			String keyCheck = timestamp.getTime() + "SECRET_SALT_PLACEHOLDER";
			String key = new String(Hex
					.encodeHex(DigestUtils.md5(keyCheck)));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("busNumber", busLocReq.getBusNumber());
			jsonObject.put("busId", busLocReq.getBusId() + "");
			// The same millisecond value that went into the key is sent here, so the server can
			// recompute the MD5 to check it.
			jsonObject.put("locationReportDate", timestamp.getTime() + "");
			jsonObject.put("secretKey", key);
			jsonObject.put("destination", busLocReq.getDestination());

			DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
			wr.writeBytes(jsonObject.toString());
			wr.flush();

			int HttpResult = httpURLConnection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				System.out.println("HttpURLConnection.HTTP_OK");

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(
								httpURLConnection.getInputStream()));
				// Only the first line of the body is read, so the JSON reply must arrive on one
				// line. A non-200 status, an empty body or any caught exception leaves the result
				// null.
				String output = bufferedReader.readLine();
				if (output != null) {
					System.out.println(output);

					Gson gson = new GsonBuilder().create();
					locations = gson.fromJson(output, BusLocations.class);
				}
			}

			wr.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return locations;
	}

	@Override
	protected void onPostExecute(BusLocations result) {
		// createMarkers receives null whenever the request failed.
		fragmentObject.createMarkers(result);
		if (fragmentObject.progressDialog != null) {
            fragmentObject.progressDialog.dismiss();
            // Clearing the field keeps the next onPreExecute from dismissing a dialog that is
            // already gone.
            fragmentObject.progressDialog = null;
        }
		super.onPostExecute(result);
	}

}
