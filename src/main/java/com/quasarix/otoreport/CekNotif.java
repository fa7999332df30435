/*
 * Runs a one-shot background request that reports the logged-in member and this device to the
 * server, then shows any notification the server sends back. onPreExecute, on the main thread,
 * reads the member id and key from the local database and fills the device id, model and GSM cell
 * fields. doInBackground encrypts each value, hex-encodes it and posts it with the API key to
 * settings.hostURL. onPostExecute decrypts the returned title and text, vibrates and shows them in
 * a dialog. The fields set in the first step are read in the second, so the steps depend on
 * AsyncTask running them in that order.
 */
package com.quasarix.otoreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.MCrypt;
import com.quasarix.otoreport.library.jSONParser;
import com.quasarix.otoreport.library.setting;
import com.jaredrummler.android.device.DeviceName;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CekNotif extends AsyncTask<String, String, JSONObject> {
	jSONParser jsonParser = new jSONParser();
	/**
	 * Static, so every instance shares it and each run overwrites the last response.
	 */
	static JSONObject json;
	
	HashMap<String, String> user = new HashMap<String,String>();
	MCrypt mcrypt= new MCrypt();
	Context context;
	String idmem, kunci, deviceid, model, mcc, mnc;
	int cid, lac; 
	setting settings = new setting();
	
	/**
	 * The context is used for system services, preferences and the database, and also to build an
	 * AlertDialog, which needs an Activity context rather than the application context.
	 */
	public CekNotif(Context c){
		context = c;
	}

    /**
     * Before starting background thread
     * Load the member data and the device / cell information
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        DatabaseHelper db = DatabaseHelper.getInstance(context);
    	user = db.getUserDetails();
    	idmem = user.get("idmem");
    	kunci = user.get("kunci");
    	
    	TelephonyManager mngr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceid = mngr.getDeviceId();
        
        model = DeviceName.getDeviceName();
        // Defaults sent when the phone is not GSM or has no cell location: cid and lac go out as
        // "0", mcc and mnc as empty strings.
        cid = 0;
        lac = 0;
        mcc = "";
        mnc = "";
        		
		if (mngr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation cellLocation = (GsmCellLocation)mngr.getCellLocation();
	                
			if (cellLocation != null) {
				cid = cellLocation.getCid();
				// Keeps only the low 16 bits, so a reported -1 becomes 65535 and the value is
				// never negative.
				lac = cellLocation.getLac() & 0xffff;
				String networkOperator = mngr.getNetworkOperator();
				if (networkOperator != null && networkOperator.length() >= 3) {
					// The operator string is the 3-digit MCC followed by the MNC, e.g. "31026"
					// gives mcc "310" and mnc "26"; a shorter one (not registered) leaves both "".
					mcc = networkOperator.substring(0, 3);
					mnc = networkOperator.substring(3);
	 			}
 			}
 		}
    }

    @Override
    protected JSONObject doInBackground(String... args) {
	    // Building Parameters
	    HashMap<String, String> params = new HashMap<String, String>();
	    String idmemen ="",idmem2en ="",regId2en = "", deviceiden = "", modelen = "", ciden = "", lacen = "", mccen = "", mncen = "";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // regID is null when nothing has been stored under that key yet.
        final String regId = pref.getString("regID", null);

		// The first failure stops the block, so that field and every later one keep the "" set
		// above; if the first encrypt throws, all nine are sent empty.
		try {
			idmemen = MCrypt.bytesToHex(mcrypt.encrypt(idmem , ""));
			// The member id is sent twice: once like the other fields and once encrypted with the
			// member's own kunci.
			idmem2en = MCrypt.bytesToHex(mcrypt.encrypt(idmem , kunci));
			regId2en = MCrypt.bytesToHex(mcrypt.encrypt(regId , ""));
			deviceiden = MCrypt.bytesToHex(mcrypt.encrypt(deviceid , ""));
			modelen = MCrypt.bytesToHex(mcrypt.encrypt(model , ""));
			ciden = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(cid) , ""));
			lacen = MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(lac) , ""));
			mccen = MCrypt.bytesToHex(mcrypt.encrypt(mcc , ""));
			mncen = MCrypt.bytesToHex(mcrypt.encrypt(mnc , ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		params.put("N0001", "C1001");
		params.put("1001", idmemen);
		params.put("1011", idmem2en);
		params.put("1111", regId2en);
		params.put("1101", deviceiden);
		params.put("1110", modelen);
		params.put("0111", ciden);
		params.put("0011", lacen);
		params.put("0101", mccen);
		params.put("1010", mncen);
		params.put("K0101", settings.API_KEY);
		// getting JSON Object
		json = jsonParser.getJSONFromUrl(settings.hostURL, params);
		
        return json;
    }

    /**
     * After completing background task
     * Show the decrypted notification, if any
     * **/
    @Override
    protected void onPostExecute(JSONObject json) {
        try {
        	// A dialog appears only when "0001" and "0101" are both present and "0001" is exactly
        	// "00"; any other response is ignored silently.
        	if (json != null && !json.isNull("0001") && !json.isNull("0101")){
	    		String errorCode = json.getString("0001");
				if (errorCode.equals("00")) {
					try {
						// "0111" is not checked above; if it is missing, getString throws here,
						// the inner catch takes it and no dialog is shown.
						String teks = json.getString("0101");
						String judul = json.getString("0111");
						String title = new String(mcrypt.decrypt(judul, ""));
						String message = new String(mcrypt.decrypt(teks, ""));
						// Vibrating requires the VIBRATE permission on the device.
						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        			// Vibrate for 500 milliseconds  
	        			v.vibrate(500);
	        			new AlertDialog.Builder(context)
	                        .setTitle(title)
	                        .setMessage(message)
	                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {			                    	
							public void onClick(DialogInterface dialog, int id) {
			                    	dialog.cancel();
			                    }
			                }).show();
	        			
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
				}
        	}
			
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
