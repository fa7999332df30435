package com.quasarix.otoreport.library;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the host, and a check of JSON text.
 */
public class UserFunctions {
	private jSONParser jsonParser = new jSONParser();
	private setting settings = new setting();

	/**
	 * Asks the host for the member's price list: command "P1001", the member in "1001" and the
	 * push id in "1111", both encrypted with the app key. If a value can't be encrypted, it and
	 * the ones after it are sent as "".
	 */
	public JSONObject memintaPriceList(String idmem, String regId) {
		HashMap<String, String> params = new HashMap<String, String>();
		MCrypt mcrypt = new MCrypt();
		String idmemen = "", regIden = "";
		try {
			idmemen = MCrypt.bytesToHex(mcrypt.encrypt(idmem, ""));
			regIden = MCrypt.bytesToHex(mcrypt.encrypt(regId, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("N0001", "P1001");
		params.put("1001", idmemen);
		params.put("1111", regIden);
		params.put("K0101", settings.API_KEY);
		return jsonParser.getJSONFromUrl(settings.hostURL, params);
	}

	/**
	 * True when text is a JSON object or a JSON array.
	 */
	public boolean isJSONValid(String text) {
		try {
			new JSONObject(text);
		} catch (JSONException e) {
			try {
				new JSONArray(text);
			} catch (JSONException e2) {
				return false;
			}
		}
		return true;
	}
}
