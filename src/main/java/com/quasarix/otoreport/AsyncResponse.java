package com.quasarix.otoreport;

import org.json.JSONObject;

/**
 * Receives the host's reply once a background request has finished.
 */
public interface AsyncResponse {
	void processFinish(JSONObject output, String search1, String search2, String search3);
}
