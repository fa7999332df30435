package com.quasarix.otoreport.library;

/**
 * Where the host is and the key the app presents to it.
 */
public class setting {
	public String hostURL = "http://localhost:8765/";
	public String API_KEY = "otoreport-android";
}
