/*
 * Shows the product price list fetched from the server, with a spinner that filters it by
 * operator, and guards the screen with an optional app-lock password prompt. Loading runs as a
 * chain: onCreate calls GetPriceList, which starts NetCheckPriceList to test the network and reach
 * settings.hostURL. On success that task starts ProcessGetPriceList, which fetches the list for
 * the stored member and passes the JSON to processFinish through delegate. processFinish fills the
 * ListView and builds the operator spinner, whose listener rebuilds the list from the same JSON.
 * The GlobalVariables application object holds the current activity context and a running flag
 * that decide when the lock prompt appears.
 */
package com.quasarix.otoreport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.ItemObj;
import com.quasarix.otoreport.library.MCrypt;
import com.quasarix.otoreport.library.SpinnerAdapter;
import com.quasarix.otoreport.library.UserFunctions;
import com.quasarix.otoreport.library.setting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsiPulsaActivity_en extends AppCompatActivity implements AsyncResponse  {
    // Declare Variables
	private SpinnerAdapter optadapter;
    ListView list;
    PriceAdapter adapter;	
    setting settings = new setting();
    private Spinner operator;
        
    /**
     * Set to this activity in onCreate; ProcessGetPriceList hands its result over through it.
     */
    public AsyncResponse delegate = null;
	/**
	 * The application object, cast from getApplicationContext; its stored context is what
	 * showDialog builds its dialogs on, and its running flag gates the lock prompt in onResume.
	 */
	GlobalVariables globvar;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pilih_produk_en);
				
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		globvar = (GlobalVariables) getApplicationContext();
		// Registered so dialogs built from globvar.getAppContext() attach to this activity's
		// window.
		globvar.setAppContext(this);
		
		toolbar.setNavigationIcon(R.mipmap.ic_home_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home navigation starts MainActivity without finishing this activity.
				Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
			}
		});

        GetPriceList();
        // Assigned after the task starts; this still works because the task's result is delivered
        // on the main thread, which runs it only after onCreate returns.
        delegate = this;
        
        findViewById(R.id.layoutPriceList).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
				// Returning false lets the touch continue to other handlers after the keyboard is
				// hidden.
				return false;
			}
		});	
    }
	
	public void GetPriceList() {
		// Call Async class (NetCheckPriceList) to check Network Connection
		new NetCheckPriceList().execute();
	}

	/**
	 * Turns the "0101" array into one row map per product and collects each distinct kode_operator
	 * in first-seen order. Each entry must have kode, bnama, nama, harga_jual, kode_operator and
	 * the four status flags. A missing key throws JSONException, which stops parsing; rows already
	 * collected are still shown.
	 */
	public void processFinish(final JSONObject output,String search1, String search2, String search3){
		ArrayList<HashMap<String,String>> priceList = new ArrayList<HashMap<String,String>>();
		ArrayList<ArrayList<String>> dataArrays = new ArrayList<ArrayList<String>>();
		final ArrayList<String> listOpt = new ArrayList<String>();

		try {
			UserFunctions userFunction = new UserFunctions();
			// A missing "0101" throws here, so the list and spinner are built empty apart from the
			// show-all entry.
			String teks = output.getString("0101");
			if (userFunction.isJSONValid(teks)) {
				JSONArray jsonData = output.getJSONArray("0101");
				if(jsonData.length() > 0) {
					for(int i=0; i<jsonData.length(); i++){
						JSONObject json_val = jsonData.getJSONObject(i);
						
						HashMap<String,String> map = new HashMap<String,String>();
						// adding each child node to HashMap key => value
						map.put("itemId", json_val.getString("kode"));
						// itemId and kodeproduk both hold the product code.
						map.put("kodeproduk", json_val.getString("kode"));
						map.put("operator", json_val.getString("bnama"));
						map.put("keterangan", json_val.getString("nama"));
						map.put("harga", json_val.getString("harga_jual"));
						
						// Any one flag equal to "1" marks the row Close; for example gangguan "1"
						// with the other three "0" gives Close, and Open needs all four to be
						// something other than "1".
						if (json_val.getString("bgangguan").equals("1") || json_val.getString("bkosong").equals("1") || json_val.getString("gangguan").equals("1") || json_val.getString("kosong").equals("1")) {
							map.put("status", "Close");
						} else {
							map.put("status", "Open");
						}

						// listOpt and dataArrays grow together, so listOpt index k holds the
						// operator code for spinner item id k+1.
						if (!listOpt.contains(json_val.getString("kode_operator"))) {
							listOpt.add(json_val.getString("kode_operator"));
							ArrayList<String> dataList = new ArrayList<String>();
							dataList.add(json_val.getString("kode_operator"));
							dataList.add(json_val.getString("bnama"));
							dataArrays.add(dataList);
						}
						
						// adding HashList to ArrayList
						priceList.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		list=(ListView)findViewById(R.id.list);
        adapter = new PriceAdapter(IsiPulsaActivity_en.this,
        		priceList);
        list.setAdapter(adapter);

        int i = 0;
        // Slot 0 is the show-all entry with id 0, so the array is one longer than the operator
        // count; with operators A then B the ids are 0 (all), 1 (A) and 2 (B).
        ItemObj[] items = new ItemObj[dataArrays.size()+1];
        items[0] = new ItemObj();
        items[0].setId(0);
        items[0].setName(getApplicationContext().getString(R.string.showall));
        for (ArrayList<String> currentList : dataArrays) { 
        	items[i+1] = new ItemObj();
        	if(currentList.size()>0) {
	        	String nama = currentList.get(1);
	            items[i+1].setId(i+1);
	            items[i+1].setName(nama);
        	}
        	i++;
        }
        optadapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, items);
        operator = (Spinner)findViewById(R.id.operator);
        optadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operator.setAdapter(optadapter);
        operator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
        		ArrayList<HashMap<String,String>> priceList = new ArrayList<HashMap<String,String>>();
        		String kelompok = "";
        		ItemObj itemnya = optadapter.getItem(position);
        		// Maps the chosen item back to an operator code; picking id 2 in the example above
        		// reads listOpt.get(1), which is B, while id 0 leaves kelompok empty and keeps
        		// every row.
        		int soperator = itemnya.getId(); 
        		if (soperator > 0)
        			kelompok = listOpt.get(soperator-1);
        		
        		try {
    				// Each selection parses the same response again instead of reusing the first
    				// pass, building the rows the same way and keeping only those whose
    				// kode_operator matches.
    				JSONArray jsonData = output.getJSONArray("0101");
    				if(jsonData.length() > 0) {
    					for(int i=0; i<jsonData.length(); i++){
    						JSONObject json_val = jsonData.getJSONObject(i);
    						
    						HashMap<String,String> map = new HashMap<String,String>();
    						// adding each child node to HashMap key => value    						
    						if (soperator > 0) {
    							if (kelompok.equals(json_val.getString("kode_operator"))) {
    								map.put("itemId", json_val.getString("kode"));
    								map.put("kodeproduk", json_val.getString("kode"));
    								map.put("operator", json_val.getString("bnama"));
    								map.put("keterangan", json_val.getString("nama"));
    								map.put("harga", json_val.getString("harga_jual"));
    								
    								if (json_val.getString("bgangguan").equals("1") || json_val.getString("bkosong").equals("1") || json_val.getString("gangguan").equals("1") || json_val.getString("kosong").equals("1")) {
    									map.put("status", "Close");
    								} else {
    									map.put("status", "Open");
    								}
    								
    								// adding HashList to ArrayList
    								priceList.add(map);
    							}
    						} else {
    							map.put("itemId", json_val.getString("kode"));
    							map.put("kodeproduk", json_val.getString("kode"));
    							map.put("operator", json_val.getString("bnama"));
    							map.put("keterangan", json_val.getString("nama"));
    							map.put("harga", json_val.getString("harga_jual"));
    								
    							if (json_val.getString("bgangguan").equals("1") || json_val.getString("bkosong").equals("1") || json_val.getString("gangguan").equals("1") || json_val.getString("kosong").equals("1")) {
    								map.put("status", "Close");
    							} else {
    								map.put("status", "Open");
    							}
    								
    							// adding HashList to ArrayList
    							priceList.add(map);
    						}
    					}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        		
        		list=(ListView)findViewById(R.id.list);
	        	// A new adapter replaces the old one on every selection, so the list shows only
	        	// the filtered rows.
	        	adapter = new PriceAdapter(IsiPulsaActivity_en.this,
	        	        priceList);
	        	list.setAdapter(adapter);
        	}
        	
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}
        });
	}	
	
	@Override
    protected void onResume() {
      super.onResume();
      // The lock prompt shows only when no other screen has already set the running flag; setting
      // it first stops later resumes from prompting again.
      Boolean isRunningApp = globvar.getIsRunningApp();
      if (!isRunningApp) {
    	  globvar.setIsRunningApp(true);
	      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	      Boolean gunakanapplock = pref.getBoolean("gunakanapplock", false);
	      String setpassword = pref.getString("setpassword", null);
	      // Asks only when the lock is enabled and a non-empty password is stored.
	      if (gunakanapplock && setpassword != null && !setpassword.isEmpty()) {
	    	  showDialog();
	      }
      }
      // Re-registers this activity as the current context on every resume.
      globvar.setAppContext(IsiPulsaActivity_en.this);
	}

	
    /**
     * Shows a non-cancelable password prompt. The confirm button compares the input with the
     * stored setpassword. A mismatch opens an error dialog that either retries by calling
     * showDialog again or cancels. Cancelling, here or in the prompt, clears the running flag,
     * restarts MainActivity with keluar set to true and finishes this activity.
     */
    public void showDialog() {
        // get applockpassword view
        LayoutInflater li = LayoutInflater.from(globvar.getAppContext());
        View promptsView = li.inflate(R.layout.applockpassword, null);
         
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
        		globvar.getAppContext());
        
        alertDialogBuilder.setView(promptsView);
        
        final EditText userInput = (EditText) promptsView.findViewById(R.id.password);
        alertDialogBuilder
        .setCancelable(false)
        .setNegativeButton(getApplicationContext().getString(R.string.masuk),new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int id) {
        		String user_text = userInput.getText().toString();
        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        		String setpassword = pref.getString("setpassword", null);
        		// Also rejects the input when the stored password has been removed since the
        		// prompt opened.
        		if (setpassword == null || setpassword.isEmpty() || !user_text.equals(setpassword)) {
        			String message = getApplicationContext().getString(R.string.passwordsalah);
        			AlertDialog.Builder builder = new AlertDialog.Builder(globvar.getAppContext());
	        	    builder.setTitle("Error");
	        	    builder.setMessage(message);
	        	    builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	        	    	public void onClick (DialogInterface dialog, int id) {
	        	    		dialog.dismiss();
	        	    		// Clearing the flag makes the next resume ask for the password again.
	        	    		globvar.setIsRunningApp(false);
	        	    		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	        	    		ComponentName cn = intent.getComponent();
	        	    		// Builds an intent that clears the current task and makes MainActivity
	        	    		// its new root.
	        	    		intent = IntentCompat.makeRestartActivityTask(cn);
	        	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        	    		intent.putExtra("keluar", true);
	        	    		startActivity(intent);
	        	    		finish();
	        	    	}
	        	    });
	        	    builder.setNegativeButton(getApplicationContext().getString(R.string.ulangi), new DialogInterface.OnClickListener() {
	        	    	public void onClick(DialogInterface dialog, int id) {
			        		showDialog();
	        			}
		        	});
	        	    
	        	    AlertDialog errorAlert = builder.create();
	        	    errorAlert.show();
        		}
        	}
        })
        .setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int id) {
        		dialog.dismiss();
        		globvar.setIsRunningApp(false);
        		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        		ComponentName cn = intent.getComponent();
        		intent = IntentCompat.makeRestartActivityTask(cn);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        		intent.putExtra("keluar", true);
        		startActivity(intent);
        		finish();
        	}
        });
         
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
         
        // show it
        alertDialog.show();
 
    }

	/**
	 * Fetches the price list for the stored member while a non-cancelable progress dialog is
	 * shown.
	 */
	private class ProcessGetPriceList extends AsyncTask<String, String, JSONObject> {
	    private ProgressDialog pDialog;
	    String idmem, kunci;
	    MCrypt mcrypt= new MCrypt();

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
			HashMap<String,String> user = db.getUserDetails();
	    	// Member details are read on the main thread before the request starts.
	    	idmem = user.get("idmem").toString();
	    	kunci = user.get("kunci").toString();
	        
	        pDialog = new ProgressDialog(IsiPulsaActivity_en.this);
	        pDialog.setTitle("Contacting Servers");
	        pDialog.setMessage("Loading..");
	        pDialog.setIndeterminate(false);
	        pDialog.setCancelable(false);
	        pDialog.show();
	    }

	    @Override
	    protected JSONObject doInBackground(String... args) {
	        UserFunctions userFunction = new UserFunctions();
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      		String regId = pref.getString("regID", null);
	        // regId is passed as stored and may be null.
	        return userFunction.memintaPriceList(idmem, regId);
	    }

	    protected void onPostExecute(JSONObject json) {
	        // dismiss the dialog and hand the price list over
	    	pDialog.dismiss();
	    	try {
	            if (json != null){
	            	// Any response that contains "0001" goes to processFinish; a response without
	            	// it, or a null one, gets the no-internet dialog whose button returns to
	            	// MainActivity.
	            	if(json.has("0001") && json.getString("0001") != null){
	            		delegate.processFinish(json,"","","");
	            	} else {
	            		new AlertDialog.Builder(IsiPulsaActivity_en.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.nointernet)
                        .setPositiveButton(R.string.kembali, new DialogInterface.OnClickListener() {			                    	
							public void onClick(DialogInterface dialog, int id) {
			                    	dialog.cancel();
			                    	Intent i = new Intent(getApplicationContext(), MainActivity.class);
	                                startActivity(i);
			                    }
			                }).show();
	            	}
	            } else {
	            	new AlertDialog.Builder(IsiPulsaActivity_en.this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.nointernet)
                    .setPositiveButton(R.string.kembali, new DialogInterface.OnClickListener() {			                    	
						public void onClick(DialogInterface dialog, int id) {
		                    	dialog.cancel();
		                    	Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
		                    }
		                }).show();
		        }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	 
	    }
	}

	/**
	 * First step of the loading chain: confirms an active network and that the server answers
	 * before ProcessGetPriceList runs.
	 */
	private class NetCheckPriceList extends AsyncTask<String,String,Boolean>
	{
	    private ProgressDialog nDialog;
		@Override
	    protected void onPreExecute(){
	        super.onPreExecute();
	        nDialog = new ProgressDialog(IsiPulsaActivity_en.this);
	        nDialog.setTitle("Checking Network");
	        nDialog.setMessage("Loading..");
	        nDialog.setIndeterminate(false);
	        nDialog.setCancelable(false);
	        nDialog.show();
	    }
	    @Override
	    protected Boolean doInBackground(String... args){	    	
	    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    	// With no active or connected network it returns false without making a request.
	    	if (netInfo != null && netInfo.isConnected()) {
	    	    try {
	    	        URL url = new URL(settings.hostURL);
	    	        HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
	    	        // The connect attempt gives up after 3000 ms. Only HTTP 200 counts as
	    	        // reachable; any other status, or an IOException, yields false.
	    	        urlc.setConnectTimeout(3000);
	    	        urlc.connect();
	    	        if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    	        	urlc.disconnect();
	    	        	return true;
	    	        } else {
	    	        	urlc.disconnect();
	    	        	return false;
	    	        }
	    	    } catch (MalformedURLException e1) {
	    	            e1.printStackTrace();
	    	    } catch (IOException e) {
	    	    	e.printStackTrace();
	    	    }
	    	}
	    	
	        return false; 
	    }
	    
	    protected void onPostExecute(Boolean connected){	    	
	        // Both branches dismiss the check dialog; only a reachable server starts the actual
	        // fetch.
	        if(connected){
	        	nDialog.dismiss();
	        	new ProcessGetPriceList().execute();
	        } else {
	        	nDialog.dismiss();
	        	new AlertDialog.Builder(IsiPulsaActivity_en.this)
                .setTitle(R.string.error)
                .setMessage(R.string.nointernet)
                .setPositiveButton(R.string.kembali, new DialogInterface.OnClickListener() {			                    	
					public void onClick(DialogInterface dialog, int id) {
	                    	dialog.cancel();
	                    	Intent i = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(i);
	                    }
	                }).show();
	        }	 
	    }
	}

}
