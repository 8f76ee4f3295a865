/*
 * A screen that plays one audio file, whose path comes in the launching intent, and shows a
 * thumbnail, elapsed and total time, and a progress bar refreshed once a second. On creation it
 * prepares the file asynchronously. When preparation finishes, onPrepared starts playback, stores
 * the duration in interval and creates mUpdateSeek, which the play/pause button uses to tell a
 * prepared player from an unprepared one. It also binds to ExtendedServices and pauses that
 * service's player if it is playing. onDestroy then releases its own player, restarts the
 * service's player and unbinds.
 */
package com.obvevo.biscootlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sf.database.ABItem;
import com.sf.database.DataBase;
import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class CopyOfRecordingPlayer extends BaseActivity implements Constants{

	/**
	 * Refers to the bound service's player, not this screen's: true only when onServiceConnected
	 * paused it, so onDestroy knows to resume it.
	 */
	boolean isPlaying = false;
	
	private MediaPlayer mediaPlayer;
    private SeekBar	seekBar1;
    ImageButton btn_play_pause; 
    TextView txt_start_time;
	TextView txt_end_time;
	private ImageView main_image;
	Picasso picasso;
	String id;
	String mPath;
	ImageButton mCancel;
	/**
	 * Null until onServiceConnected runs after the bindService call at the end of onCreate.
	 */
	protected ExtendedServices mService;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) { }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only holds because the bound service returns a PlayerBinder from binding.
            ExtendedServices.PlayerBinder binder = (ExtendedServices.PlayerBinder) service;
            mService = binder.getService();
            // Pause the background player while this recording plays; resumed in onDestroy
            if(mService.mPlayer!=null)
            {
            if(mService.mPlayer.isPlaying())
            {
            	mService.mPlayer.pause();
            	isPlaying = true;
            }
            }
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mUpdateSeek is null until the first onPrepared, so there may be no updates to cancel.
		if(mUpdateSeek != null)
		{
			mUpdateSeek.removeCallbacks(mRunnable);
		}
		stopPlayer();
		if(isPlaying)
		{
			mService.mPlayer.start();
		}
		
		unbindService(mConnection);
	}
	/**
	 * Stops, releases and nulls the player and resets the button icon; does nothing when the
	 * player is already null.
	 */
	private void stopPlayer() {

		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			btn_play_pause.setImageResource(R.drawable.play_selector);
	        mediaPlayer = null;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_player);
		getSupportActionBar().hide();
		
		id = getIntent().getExtras().getString("id");
		String mName = getIntent().getExtras().getString("name");
		mPath = getIntent().getExtras().getString("path");
		
		seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
		btn_play_pause = (ImageButton)findViewById(R.id.btn_play_pause);
		txt_start_time = (TextView)findViewById(R.id.txt_start_time);
		txt_end_time = (TextView)findViewById(R.id.txt_end_time);
		main_image = (ImageView)findViewById(R.id.main_image);
		mCancel = (ImageButton)findViewById(R.id.mCancel);
		
		// The loop leaves i at the first chapter whose name equals mName, ignoring case, so its
		// URL is used for the thumbnail.
		ArrayList<ABItem.ABChapter> mChapterList = DataBase.getSingleAudioBook(getApplicationContext(),id);
		int i =0;
		for (ABItem.ABChapter mChapter : mChapterList) {
			if(mName.equalsIgnoreCase(mChapter.getABName()))
			{
				break;	
			}
			i++;
		}
		
		String mURL = EBookUtils.getThumbnailUrl(mChapterList.get(i).getABChapterURL(), "190x190");
		picasso = Picasso.with(this);
		picasso.load(Uri.parse(mURL)).into(main_image);
		
		btn_play_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The button has three states. While playing it pauses. While paused it resumes.
				// Until the player has been prepared (mUpdateSeek is set in onPrepared), or once it
				// has been released, it prepares mPath again.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					mUpdateSeek.removeCallbacks(mRunnable);
					btn_play_pause.setImageResource(R.drawable.play_selector);
				}
				else if(mediaPlayer != null && mUpdateSeek != null)
				{
					mediaPlayer.start();
					mUpdateSeek.post(mRunnable);
					btn_play_pause.setImageResource(R.drawable.pause_hover);
					
				}else 
			
				{
					play(mPath);			
				}
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		
		// The bar only displays progress; disabling it keeps the user from dragging it.
		seekBar1.setEnabled(false);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		mediaPlayer.setVolume(1f,1f);
		play(mPath);
		
		  Intent intent = new Intent(CopyOfRecordingPlayer.this,ExtendedServices.class);
	      bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Reuses the player by resetting it to idle, or creates one if it was released, then sets the
	 * source and listeners and calls prepareAsync. Playback starts later in onPrepared. Any
	 * exception is printed and playback does not start.
	 */
	public void play(String mpath)
	{
        try {   
            if(mediaPlayer != null)
            {
            	mediaPlayer.reset();
            }
            else 
            {
            	mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(mpath);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player stays in its completed state and mUpdateSeek stays set, so the
					// next button press takes the resume branch and start() plays from the
					// beginning.
					mUpdateSeek.removeCallbacks(mRunnable);
					btn_play_pause.setImageResource(R.drawable.play_selector);
					seekBar1.setProgress(0);
					txt_start_time.setText("00:00");
				}
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // interval is the duration in milliseconds and is the divisor mRunnable uses
                    // for the percentage.
                    interval = mp.getDuration();
                    txt_end_time.setText(formatTime(mp.getDuration()));
                    mUpdateSeek = new Handler();
                    mUpdateSeek.post(mRunnable);
                    btn_play_pause.setImageResource(R.drawable.pause_hover);
                }   
            });                 
            mediaPlayer.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 

	}
	
/**
 * Total duration in milliseconds, 0 until the player is prepared.
 */
public int interval = 0;	
/**
 * Null until the first onPrepared; the button's resume branch depends on it being set.
 */
private Handler mUpdateSeek; 

// Updates the progress bar and elapsed time once a second
private Runnable mRunnable = new Runnable() {
    
    public void run() {
    	int current = mediaPlayer.getCurrentPosition();
    	// Percentage played: at 45000 ms of a 180000 ms track, 4500000 / 180000 = 25.
    	int Progress = (current*100)/interval; 

    	Log.e("Progress",String.valueOf(Progress));
    	seekBar1.setProgress(Progress);
    	txt_start_time.setText(formatTime(current));
        // Reposts itself, so updates continue until removeCallbacks is called on pause, completion
        // or destroy.
        mUpdateSeek.postDelayed(mRunnable,1000);
    }   
};

	/**
	 * Converts milliseconds to mm:ss: 125000 gives 125 % 60 = 5 seconds and 2 minutes, so "02:05".
	 */
	private String formatTime(int current) {
		long second = (current/1000)%60;
		long minute = (current/(1000*60))%60;
		return String.format("%02d:%02d", minute,second);
	}

}
