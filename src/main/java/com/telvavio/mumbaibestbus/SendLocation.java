/*
 * Posts the user's current bus position to the server on a background thread, then asks the
 * UserReported fragment to reload locations. The request carries the bus number, the id and a
 * timestamp-based MD5 key, with latitude, longitude, report time and destination nested under
 * "location". doInBackground returns a status code, but onPostExecute reloads whatever the code
 * is. The progress dialog is shared with GetLocations through the fragment field.
 */
package com.telvavio.mumbaibestbus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLocation extends AsyncTask<BusLocationSend, Integer, Long> {

	private UserReported fragmentObject;

	public SendLocation(UserReported fragmentObject) {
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
	protected Long doInBackground(BusLocationSend... blsList) {
		BusLocationSend bls = blsList[0];
		// 0 means the server answered 200. -1 to -4 mark, in order, a bad URL, a protocol error,
		// any other I/O error, or a failure to build the JSON.
		long returncode = 0;
		String address = System.getProperty("api.address", "http://api.example") + "/api/buses/add";
		// Taken once, so the key and the reported date use the same milliseconds.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());

		// Request key: MD5 of the timestamp followed by the shared salt
		String keyCheck = timestamp.getTime() + "SECRET_SALT_PLACEHOLDER";
		String key = new String(Hex.encodeHex(DigestUtils.md5(keyCheck)));

		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("busNumber", bls.getBusNumber());
			jsonObject.put("busId", bls.getBusId() + "");
			jsonObject.put("secretKey", key);

			JSONObject latLangJsonObject = new JSONObject();
			latLangJsonObject.put("latitude", bls.getLocation().getLatitude());
			latLangJsonObject.put("longitude", bls.getLocation().getLongitude());
			latLangJsonObject.put("locationReportDate", timestamp.getTime() + "");
			latLangJsonObject.put("destination", bls.getLocation().getDestination());

			jsonObject.put("location", latLangJsonObject);

			URL url = new URL(address);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type", "application/json");

			httpURLConnection.connect();

			DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
			wr.writeBytes(jsonObject.toString());
			wr.flush();

			int HttpResult = httpURLConnection.getResponseCode();
			System.out.println(HttpResult);
			System.out.println(HttpURLConnection.HTTP_OK);
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						httpURLConnection.getInputStream()));
				// The reply line is read and discarded; only the status matters.
				br.readLine();
			} else {
				// Thrown only to land in the IOException handler below, which turns any non-200
				// status into -3.
				throw new IOException("Failed : HTTP error code : " + httpURLConnection.getResponseMessage());
			}

		} catch (MalformedURLException e) {
			returncode = -1;
			e.printStackTrace();
		} catch (ProtocolException e) {
			returncode = -2;
			e.printStackTrace();
		} catch (IOException e) {
			returncode = -3;
			e.printStackTrace();
		} catch (JSONException e) {
			returncode = -4;
			e.printStackTrace();
		}

		return returncode;

	}

	@Override
	protected void onPostExecute(Long returncode) {
		// Runs regardless of the result code.
		fragmentObject.refreshLocations();
		if (fragmentObject.progressDialog != null) {
			fragmentObject.progressDialog.dismiss();
			fragmentObject.progressDialog = null;
		}
		super.onPostExecute(returncode);

	}

}
