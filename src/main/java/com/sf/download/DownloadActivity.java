/*
 * Shows a running download's progress on a test screen. onCreate starts DownloadService so it
 * keeps running apart from this screen. onStart binds to it and onStop unbinds. While bound, the
 * service holds this activity as its listener, and its once-a-second sampler calls
 * onProgressChanged. That call formats the byte count, percentage, speed and remaining seconds
 * into the two text views.
 */
package com.sf.download;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obvevo.biscootlibrary.R;

public class DownloadActivity extends FragmentActivity implements OndownloadListener {
	public DownloadService mService;
	TextView mtxtView;
	TextView txtTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadtest);
		mtxtView = (TextView)findViewById(R.id.txtStatus);
		txtTime = (TextView)findViewById(R.id.txtremainingtime);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	startService(new Intent(DownloadActivity.this, DownloadService.class));
	}
	private ServiceConnection mConnection = new ServiceConnection() {
		 
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only when the service runs in this process and returns its own binder
		// class.
		mService=((DownloadService.MIbinder)service).getInstance();
		mService.setActivityInterface(DownloadActivity.this);
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		// Flag 0 does not create the service; the binding connects once the service started in
		// onCreate is up.
		bindService(new Intent(this, DownloadService.class), mConnection, 0);
	}
	/**
	 * Hands the progress back to the service's notifications and releases the binding; onStart
	 * binds again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mService != null)
			mService.setActivityInterface(null);
		unbindService(mConnection);
	}
	public void onStatusChanged(Status mStatus,String mBookID) {
		
	}
	@Override
	public void onProgressChanged(String mChapterInfo, long mCurrentByte,	long mPercentage, long mSpeed, long mTime,String mBookID) {
		// Drops the chapter label and book ID, so the screen shows only the numbers.
		onProgressChanged(mCurrentByte, mPercentage, mSpeed, mTime);
	}
	public void onProgressChanged(long mCurrentByte, long mPercentage, long mSpeed, long mTime) {
		mtxtView.setText("Downloaded : "+byteToMB(mCurrentByte)+" | "+ mPercentage+" % | Speed : "+byteToMB(mSpeed));
		txtTime.setText("Remaining Time : "+secondstoMin(mTime));
	}
	private String byteToMB(long mByte)
	{
		String mMB;
		// For example, 1536 bytes gives 1.50 KB, while 1048576 bytes reaches the 1024 KB threshold
		// and gives 1.00 MB.
		float kb = mByte/1024.0F;
		if(kb >=1024)
		{
			float mb = mByte/(1024.0F*1024.0F);
			mMB = String.format("%.2f", mb);
			mMB=mMB+" MB";
		}else
		{
			mMB = String.format("%.2f", kb);
			mMB=mMB+" KB";
		}
		return mMB;
	}
	private String secondstoMin(long mSeconds)
	{
		StringBuilder mStringBuilder =new StringBuilder();
		// For example, 125 gives "2 Min 5 Sec", 120 gives "2 Min" and 45 gives "45 Sec".
		if(mSeconds > 60)
		{
			// Only values above 60 get here, so exactly 60 is shown as 60 Sec.
			if(mSeconds%60 >0)
				mStringBuilder.append(mSeconds/60+" Min "+mSeconds%60+" Sec");
			else
				mStringBuilder.append(mSeconds/60+" Min");

		}
		else
			mStringBuilder.append(mSeconds+" Sec");
		 return mStringBuilder.toString();
	}
	
}
