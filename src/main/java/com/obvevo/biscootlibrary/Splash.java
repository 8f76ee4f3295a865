/*
 * Shows a splash screen that swaps to three further images two seconds apart, then opens Home and
 * finishes. mStep counts the swaps and mRunnable reposts itself until the count reaches three.
 */
package com.obvevo.biscootlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

public class Splash extends ActionBarActivity {
	ImageView mImageView;
	/**
	 * Runs from 0 to 3: steps 0 to 2 each choose an image, and step 3 triggers the switch to Home.
	 */
	int mStep=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.splash);
		mImageView=(ImageView) findViewById(R.id.frame);
		mHandler=new Handler();
		mHandler.postDelayed(mRunnable, 2000);

	}
	private Handler mHandler;
	// Cycles through the splash images every two seconds, then opens Home
	private Runnable mRunnable = new Runnable() {
		public void run() {
			
			switch(mStep){
			case 0:
				mImageView.setImageResource(R.drawable.splash2);
				break;
			case 1:
				mImageView.setImageResource(R.drawable.splash3);
				break;
			case 2:
				mImageView.setImageResource(R.drawable.splash4);
				break;
				default:
					break;
			}
			// At 2, 4 and 6 s the three images are shown; at 8 s mStep is 3 and Home opens.
			// Nulling mHandler makes onDestroy skip its removal.
			if(mStep>=3){
				startActivity(new Intent(Splash.this, Home.class));
				mHandler.removeCallbacks(mRunnable);
				mRunnable = null;
				mHandler = null;
				finish();
			}
			else{
				mStep++;
				mHandler.postDelayed(mRunnable, 2000);
			}
		}
	};
	@Override
	protected void onDestroy() {
		// A destroyed splash, e.g. on rotation, drops its pending step; the new one starts its own.
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	/**
	 * Back does nothing, so the splash cannot be dismissed early.
	 */
	@Override
	public void onBackPressed() {
	}
}
