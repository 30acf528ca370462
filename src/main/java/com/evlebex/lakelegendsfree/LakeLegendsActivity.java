/*
 * Runs the game's single screen. onCreate restores the saved lake and resolution from private
 * preferences, builds the game objects through Globals, and shows a banner ad above the GL view. A
 * login layout offers two paths: a local two-boat game, or an online sign-in that posts the
 * credentials on a background task and starts a socket task when the session is non-empty.
 * Accelerometer readings are remapped to the screen's rotation and written into Globals for other
 * code to read. The lifecycle callbacks pair up: onResume acquires the wake lock, resumes the ad
 * and GL view and registers the sensor, and onPause undoes each of these.
 */
package com.evlebex.lakelegendsfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LakeLegendsActivity extends Activity implements SensorEventListener {

	protected static final String TAG = null;

	//lock screen on / off support
	private PowerManager.WakeLock wl; 
	/**
	 * Replaced by a fresh GLView when the local game starts; Globals.mGLView is always assigned
	 * alongside it so both refer to the same view.
	 */
	public GLView mGLView;

	private SensorManager sensorManager;
	/**
	 * Set in onCreate before onResume registers the sensor listener, so onSensorChanged can read
	 * the current rotation from it.
	 */
	private Display display;

	private AdView adView = null;

	/**
	 * Builds a dialog, so it must run on the UI thread; LLLogin reaches it only through
	 * runOnUiThread for that reason.
	 */
	public void showErrorDialog(String errorString) {
		
		new AlertDialog.Builder(this)
		.setTitle("Error occurred")
		.setMessage(errorString)

		.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
					}
				})
		.create().show();			
	}
	
	/**
	 * Swaps the content to R.layout.main and wires its two buttons: one starts a local game, the
	 * other starts an online login.
	 */
	public void setLoginScreen() {
		
		setContentView(R.layout.main);
		
		Button player1 = findViewById(R.id.player1);
		player1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The human boat is added to boatList first, then the computer boat. Both get the
				// same grey, since 192/255 is about 0.753 for each channel.
				Boat1Player humanBoat = new Boat1Player(Globals.boat1Model, Globals.boat1FrameModel);
				
				Globals.boatList.add(humanBoat);
				Globals.myBoat = humanBoat;
				
				Globals.myBoat.boatBlue = 192f / 255f;
				Globals.myBoat.boatGreen = 192f / 255f;
				Globals.myBoat.boatRed = 192f / 255f;
				
				Boat1Player computerBoat = new Boat1Player(Globals.boat1Model, Globals.boat1FrameModel);
				
				Globals.boatList.add(computerBoat);
				computerBoat.boatBlue = 192f / 255f;
				computerBoat.boatGreen = 192f / 255f;
				computerBoat.boatRed = 192f / 255f;
				
				// The new GLView becomes the whole content view, so the ad layout built in
				// onCreate is no longer shown. The main theme is paused and the in-game theme is
				// played looping.
				mGLView = new GLView(Globals.activity);
				Globals.mGLView = mGLView;
				Globals.PauseSound(Globals.themeMainSong);
				Globals.PlaySoundSafe(Globals.themeSong, 1.0f, true);
				Globals.activity.setContentView(mGLView);
			}
		});
		
		Button button = findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				EditText username = findViewById(R.id.editText1);
				EditText pw = findViewById(R.id.editText2);
				Globals.username = username.getText().toString();
				// Each click creates a new LLLogin, because an AsyncTask instance can be executed
				// only once.
				LLLogin login = new LLLogin();
				login.username = Globals.username;
				login.password = pw.getText().toString();
				login.execute();
			}
		});		
	}
	
	/**
	 * Hashes the bytes of s in the platform default charset. Each byte is masked with 0xFF before
	 * formatting, so a byte of -1 becomes "ff" rather than a sign-extended value. The result is 32
	 * lowercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public String md5(String s) {
		String retVal;
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			retVal = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			retVal = "";
		}
		return retVal;
	}


	public void onCreate(Bundle savedInstanceState) {
		// These settings do not depend on the superclass state. requestWindowFeature below must
		// come before any setContentView call, or the platform rejects it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		WindowManager wManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		display = wManager.getDefaultDisplay();
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		super.onCreate(savedInstanceState);

		//get lock screen on / off control
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but held only between onResume and onPause, which acquire and release it
		// once each.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen"); 

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Globals.AppContext = this.getApplicationContext();
		Globals.activity = this;

		//get current lake 
		SharedPreferences sharedPref = Globals.activity.getPreferences(Context.MODE_PRIVATE);
		// Defaults to lake 0 when no lake has been saved yet.
		Globals.currLake = sharedPref.getInt("currLake", 0);
		Globals.updateLake = true;

		//load the game data
		Globals.LoadGameData();
		//create the game objects
		Globals.CreateGameObjects();
		Lake.createLakes(); 
		Globals.reset();

		//set saved rezoloution
		String rez = sharedPref.getString("rez", "low");
		// Defaults to "low" on first run. It is applied before the GLView is constructed, so the
		// view is built with these globals already set.
		setRez(rez);

		mGLView = new GLView(Globals.activity);
		Globals.mGLView = mGLView;

		// Vertical layout: the ad banner sits on top and the GL view below it.
		LinearLayout layout = new LinearLayout(this); 
		layout.setOrientation(LinearLayout.VERTICAL);   
		// Create an ad.  
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		String android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID); 
		md5(android_id).toUpperCase();
		
		// Emulators are registered as test devices, so they receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // All emulators
		.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		layout.addView(adView);
		layout.addView(mGLView);   
		Globals.activity.setContentView(layout);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.prefs, menu);
		return true;
	} 

	/**
	 * Writes the screen, water and wave globals for one of three presets. Any string other than
	 * "high" or "med", including an unexpected saved value, falls to the low preset: 320x240,
	 * maxWaves 0 and waterUpdate 2500. For comparison, high uses 800x600 with waterUpdate 80. All
	 * three branches set updateRez to true.
	 */
	private void setRez(String rez) {
		if (rez.equals("high")) {
			Globals.screenWidth = 800f;
			Globals.screenHeight = 600f;
			Globals.scaleFactor = 1.0f;
			Globals.waterRez = 128f;
			Globals.rippleSize = 1200f;
			Globals.waterUpdate = 80f;
			Globals.hiRez = true;
			Globals.loRez = false;
			Globals.maxWaves = 40;
			Globals.wavesLoop = 3;
			Globals.updateRez = true; 
		}
		else if (rez.equals("med")) {
 			Globals.screenWidth = 640f;
			Globals.screenHeight = 480f;
			Globals.scaleFactor = 1.0f;
			Globals.waterRez = 128f;
			Globals.rippleSize = 70f;
			Globals.waterUpdate = 500f;
			Globals.hiRez = false;
			Globals.loRez =  false;
			Globals.updateRez=true;
			Globals.maxWaves = 40;
			Globals.wavesLoop = 3;
		}

		else {
			Globals.screenWidth = 320f;
			Globals.screenHeight = 240f;
			Globals.scaleFactor = 1.0f;
			Globals.waterRez = 128f;
			Globals.rippleSize = 70f;
			Globals.waterUpdate = 2500f;
			Globals.hiRez = false;
			Globals.loRez= true;
			Globals.maxWaves = 0;
			Globals.wavesLoop = 1;
			Globals.updateRez = true;
		}
	} 

	/**
	 * Each resolution item applies its preset at once and commits the same string that onCreate
	 * reads back on the next launch. "chlake" only raises Globals.showStory. Unknown ids go to the
	 * superclass, whose result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.hi: {
			//change the resolution of the screen
			setRez("high");
			SharedPreferences sharedPref = Globals.activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("rez", "high");
			editor.commit();
			break;
		}

		case R.id.med: {
			//change the resolution of the screen
			setRez("med");

			SharedPreferences sharedPref = Globals.activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("rez", "med");
			editor.commit();
			break;
		}

		case R.id.low: {
			//change the resolution of the screen
			setRez("low");

			SharedPreferences sharedPref = Globals.activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("rez", "low");
			editor.commit();

			break;
		}     	

		case R.id.chlake:
			//lake selection menu
			Globals.showStory = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	public void onPause() {
		super.onPause();
		
		//admob banner ad support
		if (adView != null) {
			adView.pause();
		}

		// Set before the GL view is paused and the sounds are stopped.
		Globals.activityPaused = true;  

		if (Globals.mGLView != null) {
			Globals.mGLView.onPause();
		} 

		//stop the sounds
		Globals.StopSounds(); 

		//release the screen lock
		wl.release();

		// Stops accelerometer delivery while in the background; the listener is registered again
		// in onResume.
		sensorManager.unregisterListener(this);
	}

	public void onDestroy() {
		//admob banner ad support
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();

		//admob banner ad support
		if (adView != null) {
			adView.resume();
		}
		Globals.activityPaused = false;

		// A null themeMainSong is the cue that the sounds need loading before play resumes.
		if (Globals.themeMainSong == null) {
			Globals.LoadSounds();
		}
		if (Globals.mGLView != null) {
			Globals.mGLView.onResume();
		}

		wl.acquire();

		// Registered on every resume because onPause unregisters it.
		Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, gsensor, 
				SensorManager.SENSOR_DELAY_NORMAL
		);

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Maps raw device axes to screen axes for the current rotation. For example, at ROTATION_90
	 * the raw values x=2, y=5 give accelX=-5 and accelY=2. The default branch covers every other
	 * rotation value, which mirrors the 90 case. The Z value is stored unchanged.
	 */
	public void onSensorChanged(SensorEvent event) {
		
		

		int sensorType = event.sensor.getType();

		if(sensorType == Sensor.TYPE_ACCELEROMETER) {
			float accelZ = event.values[2];
		

			int orient = display.getOrientation();	                
			Globals.accelZ = accelZ;
			Globals.orient = orient;

			float x, y;

			switch (Globals.orient) {
			case Surface.ROTATION_0:
			 x = event.values[0];
             y = event.values[1];
				break;
			case Surface.ROTATION_90: {         
				x = -event.values[1];
				y = event.values[0];
				break;
			}

			case Surface.ROTATION_180:
				x = -event.values[0];
				y = -event.values[1];
				break;
			default:
				x = event.values[1];
				y = -event.values[0]; 
				break;
			}

			Globals.accelX = x;
			Globals.accelY = y;            

		}
	}
	/**
	 * Performs the HTTP login off the UI thread. Its fields must be set before execute() is
	 * called.
	 */
	public class LLLogin extends AsyncTask<Void, byte[], Boolean> {

		public Socket nsocket; //network socket
		InputStream nis; //network inputstream
		OutputStream nos; //network outputstream
		public String username = "";
		public String password = "";
		
		@Override 
		protected void onPreExecute() {
			
		} 

		@Override
		protected Boolean doInBackground(Void... params) { //This runs on a different thread
			// An empty session means the login failed. On success the socket task is started from
			// this worker thread. The task returns true whether or not the login succeeded.
			Globals.session = login(username, password);
			
			if (!Globals.session.equals("")) {
				Globals.socket = new LLSocket();
				Globals.socket.execute();
			} 
			return true;
		}
		
		/**
		 * Posts the dialog to the UI thread, since this code runs on the background thread.
		 */
		private void showError(final String error) {
			Globals.activity.runOnUiThread(new Runnable() {
				public void run() {
					showErrorDialog(error);
				}
			});    			
		}
		
		/**
		 * Posts form fields "username" and "pw" to Globals.loginUrl. On HTTP 200 the body is
		 * parsed as JSON: success=false shows the server's message, while bad JSON or a missing
		 * key shows a parse error. A non-200 status closes the body and shows the reason phrase.
		 * Every failure path returns "".
		 */
		private String login(String username, String password) { 
			String ret = "";
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(Globals.loginUrl);

		    try {
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("pw", password));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        HttpResponse response = httpclient.execute(httppost);
		        StatusLine statusLine = response.getStatusLine();
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
		            response.getEntity().writeTo(out);
		            out.close();
		            // Decoded with the platform default charset.
		            String responseString = out.toString();
		        	try {
		        		JSONObject jObject = new JSONObject(responseString);
		        		if (!jObject.getBoolean("success")) {
		        			showError(jObject.getString("message"));
		        		} else
		        		{
		        			ret = jObject.getString("session");
		        		}
		        		
					} catch (Exception e) {
						showError("Error occurred parseing result!");
					}
		            
		        } else{
		            //Closes the connection.
		            response.getEntity().getContent().close();
		            showError(statusLine.getReasonPhrase());
		        }
		    } catch (ClientProtocolException e) {
				showError("Error occurred while connecting!");
		    } catch (IOException e) {
				showError("Error occurred while connecting!");
		    }
			return ret;
		}
	}
	
}
