package com.quasarix.otoreport.library;

import android.app.Application;
import android.content.Context;

/**
 * The application: the context that dialogs are built on, and whether the app lock has already
 * been passed in this run.
 */
public class GlobalVariables extends Application {
	private Context appContext;
	private Boolean isRunningApp = false;

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public Boolean getIsRunningApp() {
		return isRunningApp;
	}

	public void setIsRunningApp(Boolean isRunningApp) {
		this.isRunningApp = isRunningApp;
	}
}
