/*
 * Shared base for fragments that load data. It starts SFTask downloads whose results come back
 * through onDataLoaded, and it brackets each start and stop with EasyTracker analytics. It shows
 * network errors as croutons. AudioBookFragment overrides onDataLoaded to render results, and
 * onDestroy cancels the latest task if it is still running.
 */
package com.sf.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.sf.network.INetworkCallBack;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.network.SFTask;
import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.obvevo.biscootlibrary.R;

import java.util.List;

/**
 * This class is used for common methods required for fragment to show data and
 * errors
 */
public class BaseFragment extends Fragment implements INetworkCallBack, Constants {

	private EasyTracker easyTracker;
	SFTask mCalvanorAsyncTask;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// A pending or finished task is not cancelled; only a running one is, with interruption
		// allowed.
		if (mCalvanorAsyncTask != null && mCalvanorAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mCalvanorAsyncTask.cancel(true);
			mCalvanorAsyncTask = null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The tracker field is set only here, so TrackEvent needs onCreate to have run first.
		easyTracker = EasyTracker.getInstance(getActivity());

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {

		super.onStart();

		// activityStart and activityStop are paired with onStart and onStop so analytics sees when
		// the screen is visible.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {

		super.onStop();

		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	}

	public void TrackEvent(String category, String action, String label) {

		easyTracker.send(MapBuilder.createEvent(category, // Category

				action, // Action
				label, // Label
				0L).build()); // Value

	}

	public void loadData(String mURL, int responceCode, ParserDecider mDecider) {
		// Every requested URL is written to the log at error level.
		Log.e("LOG URL ::>>>>>>", mURL);
		// A new task replaces the stored one, and only that latest task is reachable from
		// onDestroy.
		mCalvanorAsyncTask = new SFTask(this, getActivity(), responceCode, mDecider);
		// Honeycomb and later run execute serially, so the pool executor lets several loads
		// proceed at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mCalvanorAsyncTask.executeOnExecutor(SFTask.THREAD_POOL_EXECUTOR, mURL);
		} else {
			mCalvanorAsyncTask.execute(mURL);
		}
	}

	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode) {
		// SUCCESS has no case here, and a null error would throw NullPointerException.
		// getResources also needs the fragment to be attached to its activity.
		switch (mNetworkError) {
		case NO_CONNECTION:
			EBookUtils.showCustomViewCrouton(getActivity(), true, 0,
					getResources().getString(R.string.noInternetConnection));
			break;

		case NO_DATA:
			EBookUtils.showCustomViewCrouton(getActivity(), true, 0, getResources().getString(R.string.noData));
			break;

		case TIME_OUT:
			EBookUtils.showCustomViewCrouton(getActivity(), true, 0, getResources().getString(R.string.slowInternet));
			break;

		case NETWORK_ERROR:
			EBookUtils.showCustomViewCrouton(getActivity(), true, 0, getResources().getString(R.string.networkErro));
			break;

		}

	}

}
