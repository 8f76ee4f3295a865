/*
 * Shared base for the app's screens: it builds a custom action bar header, starts background loads
 * through SFTask and shows their failures as croutons, sends analytics through EasyTracker, and
 * keeps the ebook and audio toggles exclusive. loadData keeps the running task in a field so that
 * onDestroy can cancel it, and results come back through onDataLoaded. onCheckedChanged reads
 * mAudio and mEbook, which only setUPActionBar assigns, so that method must run before a toggle
 * can change. Static helpers format byte counts and second counts as display text.
 */
package com.obvevo.biscootlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.sf.fragment.SearchMenu;
import com.sf.network.INetworkCallBack;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.network.SFTask;

import java.util.List;

@SuppressLint("InflateParams")
public class BaseActivity extends ActionBarActivity implements INetworkCallBack, View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * Header buttons assigned only by setUPActionBar; mMenuButton is looked up but gets no
	 * listener here.
	 */
	public ImageButton mMenuButton, mSearchButton;
	/**
	 * Back control of whichever header was inflated last; both setUP methods reassign it.
	 */
	protected TextView mBack;
	public ToggleButton mEbook,mAudio;
	private TextView mHeading;
	/**
	 * Latest task started by loadData; each call replaces the reference, so onDestroy can only
	 * cancel the newest task.
	 */
	SFTask mCalvanorAsyncTask;
	/**
	 * Assigned in onCreate and used by TrackEvent to send events.
	 */
	private EasyTracker easyTracker;

	/**
	 * set the up action bar with the title and display home as enabled
	 */
	public void setUPActionBar(String mActionBarTitle,final boolean upHomeEnable) {
		final ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle(mActionBarTitle);
		mActionBar.setDisplayHomeAsUpEnabled(upHomeEnable);
		mActionBar.setDisplayShowHomeEnabled(true);
		// Passing only DISPLAY_SHOW_CUSTOM replaces every display flag, so the bar shows the
		// inflated header view in place of the standard title and home areas.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Inflated with a null root, so the action bar applies its own layout params to the view.
		View mView= LayoutInflater.from(this).inflate(R.layout.header,null);
		mActionBar.setCustomView(mView);
		mBack=(TextView)mView.findViewById(R.id.mBack);
		mEbook=(ToggleButton)mView.findViewById(R.id.mEbook);
		mEbook.setOnCheckedChangeListener(this);
		mAudio=(ToggleButton)mView.findViewById(R.id.mAudio);
		mAudio.setOnCheckedChangeListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving the player when Home.getInstance() returns null opens Home before
				// finishing, so the back press lands on Home.
				if(BaseActivity.this instanceof Player_activity
						&& Home.getInstance()==null) {
					startActivity(new Intent(BaseActivity.this, Home.class));
				}
				finish();
			}
		});
		mMenuButton=(ImageButton)mView.findViewById(R.id.mListMenu);
		mSearchButton=(ImageButton)mView.findViewById(R.id.mSearch);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new SearchMenu dialog is created on every tap and shown under the tag
				// "Search".
				SearchMenu mHomeMenu=new SearchMenu();
				mHomeMenu.show(getSupportFragmentManager(), "Search");
				
			}
		});
		mActionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.header))); 

		mActionBar.show();
	}
	
	

	/**
	 * set the up action bar with the title and display home as enabled
	 */
	public void setUPActionBarWithoutButton(String mActionBarTitle,final boolean upHomeEnable) {
		final ActionBar mActionBar = getSupportActionBar();
		mActionBar.setTitle(mActionBarTitle);
		mActionBar.setDisplayHomeAsUpEnabled(upHomeEnable);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// header2 uses its own back id and a heading view that shows the title, with no toggle or
		// search buttons.
		View mView= LayoutInflater.from(this).inflate(R.layout.header2,null);
		mActionBar.setCustomView(mView);
		mBack=(TextView)mView.findViewById(R.id.mBtnBack);
		mHeading=(TextView)mView.findViewById(R.id.mHeading);
		mHeading.setText(mActionBarTitle);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		mActionBar.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.header))); 

		mActionBar.show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a RUNNING task is cancelled; cancel(true) also interrupts its worker thread, and a
		// PENDING or FINISHED task is left alone.
		if (mCalvanorAsyncTask != null
				&& mCalvanorAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCalvanorAsyncTask.cancel(true);
			mCalvanorAsyncTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		easyTracker= EasyTracker.getInstance(this);
	}

	public void loadData(String mURL, int ResponceCode,
			ParserDecider mDecider) {
		mCalvanorAsyncTask = new SFTask(this, this, ResponceCode, mDecider);
		// From Honeycomb on, plain execute runs tasks one at a time on a serial executor; the
		// thread pool lets several loads run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCalvanorAsyncTask.executeOnExecutor(
					SFTask.THREAD_POOL_EXECUTOR, mURL);
		} else {
			mCalvanorAsyncTask.execute(mURL);
		}

	}

	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError,
			int ResponceCode) {
		// Each known error shows a top crouton with its message; any other value does nothing, and
		// mListOfData is not read here.
		switch (mNetworkError) {
		case NO_CONNECTION:
			showCustomViewCrouton(true, 0,
					getResources().getString(R.string.noInternetConnection));
			break;
		case NO_DATA:
			showCustomViewCrouton(true, 0,
					getResources().getString(R.string.noData));
			break;
		case TIME_OUT:
			showCustomViewCrouton(true, 0,
					getResources().getString(R.string.slowInternet));
			break;
		case NETWORK_ERROR:
			showCustomViewCrouton(true, 0,
					getResources().getString(R.string.networkErro));
			break;
		default:
			break;
		}

	}

	public void showCustomViewCrouton(boolean isDisplayOnTop,
			int associateViewGroup, String mMessage) {
		// Each crouton stays visible for 3000 ms.
		Configuration croutonConfiguration = new Configuration.Builder()
				.setDuration(3000).build();
		View view = LayoutInflater.from(this).inflate(
				R.layout.crouton_custom_view, null);
		TextView mTextView = (TextView) view
				.findViewById(R.id.mCroutonMessage);
		mTextView.setText(mMessage);
		Crouton crouton = null;
		// When isDisplayOnTop is true, associateViewGroup is ignored; onDataLoaded always passes
		// true with 0.
		if (isDisplayOnTop) {
			crouton = Crouton.make(this, view);
		} else {
			crouton = Crouton.make(this, view, associateViewGroup);
		}
		crouton.setConfiguration(croutonConfiguration);
		crouton.show();
	}

	/**
	 * Empty by design in the base class; subclasses that register this activity as a listener can
	 * override it.
	 */
	@Override
	public void onClick(View view) {

	}
	@Override
	public void onStart() 
    {
       super.onStart();

    // activityStart and activityStop are paired across onStart and onStop, so the tracker sees
    // when the screen is visible.
    EasyTracker.getInstance(this).activityStart(this);
    }
	@Override
	public void onStop() 
	{
	   super.onStop();
	 
	EasyTracker.getInstance(this).activityStop(this);
	}
	
	public void TrackEvent(String category,String action,String label){
		// The event value is always sent as 0.
		easyTracker.send(MapBuilder
			      .createEvent(category,  // Event category (required)
			                   action,  // Event action (required)
			                   label,   // Event label
			                   0L)            // Event value
			      .build()
			  );
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId()==R.id.mEbook){
			// Listeners are removed before setChecked so these programmatic changes do not call
			// this method again; they are attached again afterwards. Tapping a checked ebook
			// toggle therefore leaves it checked.
			mAudio.setOnCheckedChangeListener(null);
			mEbook.setOnCheckedChangeListener(null);
			mAudio.setChecked(false);
			mEbook.setChecked(true);
			mAudio.setOnCheckedChangeListener(this);
			mEbook.setOnCheckedChangeListener(this);
		// Home gets the id of the toggle that was tapped through its own onCheckedChanged
		// overload.
		if(this instanceof Home) 	((Home)this).onCheckedChanged(null, (buttonView.getId()));
		}else{
			// Any button other than mEbook is treated as the audio toggle.
			mAudio.setOnCheckedChangeListener(null);
			mEbook.setOnCheckedChangeListener(null);
			mEbook.setChecked(false);
			mAudio.setChecked(true);
			mAudio.setOnCheckedChangeListener(this);
			mEbook.setOnCheckedChangeListener(this);

			if(this instanceof Home)((Home)this).onCheckedChanged(null, (buttonView.getId()));
			}
		
	}

	public static String byteToMB(long byteData) {
		// 512000 bytes gives 500.00 KB; 2097152 bytes gives 2048 KB, which reaches 1024, so it is
		// reformatted as 2.00 MB. String.format follows the default locale, so the decimal
		// separator can vary.
		float temp = (byteData / 1024f);
		if (temp >= 1024) {
			temp = (byteData / 1048576f);
			return String.format("%.2f", temp)+ " MB";
		}
		return String.format("%.2f", temp)+ " KB";
	}
	
	/**
	 * Up to 60 seconds, including 60, only seconds are shown, so 45 gives "45 Sec". Above that,
	 * 125 gives "2 Min 5 Sec" and 120 gives "2 Min".
	 */
	public static String secondstoMin(long estimatedRemainingTime) {
		StringBuilder mBuilder=new StringBuilder();
		if(estimatedRemainingTime>60){
		if(estimatedRemainingTime%60>0)
		mBuilder.append(new StringBuilder(String.valueOf(estimatedRemainingTime/60)).append(" Min ").append(estimatedRemainingTime%60 ).append(" Sec").toString());
		else
		mBuilder.append(new StringBuilder(String.valueOf(estimatedRemainingTime/60)).append(" Min").toString());
		}else
			mBuilder.append(new StringBuilder(String.valueOf(estimatedRemainingTime)).append(" Sec").toString());	
		return mBuilder.toString();
	}
	
	
	public boolean isOnline(Context mActivity) {
	    ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Reports true while a connection is still being set up; no active network gives null and
	    // false.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
}
