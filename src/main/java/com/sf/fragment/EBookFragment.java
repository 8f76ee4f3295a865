/*
 * Lists the e-book home sections in a ListView, loaded from the home content endpoint for the book
 * category in the app's current language. The language code is captured in onCreate; each time the
 * view is rebuilt, onCreateView reloads if the app language has changed since then, loads if
 * nothing is cached yet, and otherwise replays the cached list and last error through onDataLoaded
 * without going back to the network. Failures show a retry panel whose button runs the same
 * request again.
 */
package com.sf.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sf.adapter.HomeAdapter;
import com.sf.customViews.CustomText;
import com.sf.network.Data;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.EbookAppplication;
import com.obvevo.biscootlibrary.R;

import java.util.List;

public class EBookFragment extends BaseFragment {

	ListView mView;
	private FrameLayout mListContainer;
	private LinearLayout retryContainer;
	 private CustomText mtxtMessage;

	 /**
	  * Language the cached list was loaded for; compared with the app's current language to decide
	  * whether the cache is stale.
	  */
	 private String localLangCode = "";
	/**
	 * Kept across view rebuilds, so going back to this fragment can show the old list without a
	 * new request.
	 */
	List<Data> mListData;
	 private ProgressBar mBar;
	 /**
	  * Last outcome, stored so a cached replay shows the same state, either the list or the same
	  * error message.
	  */
	 NetworkError mError;
	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError,int ResponceCode) {
		mError = mNetworkError;
		// Every outcome other than SUCCESS shows the retry panel, each with its own message.
		switch (mNetworkError) {
		case NO_CONNECTION:
			showRefresh(getResources().getString(R.string.noInternetConnection));

			break;
		case NO_DATA:
			showRefresh(getResources().getString(R.string.noData));

			break;
		case TIME_OUT:
			showRefresh(getResources().getString(R.string.slowInternet));
			break;
		case NETWORK_ERROR:
			showRefresh(getResources().getString(R.string.networkErro));

			break;
		case SUCCESS:
			mListData = (List<Data>) mListOfData;
			// A new adapter is built over the whole list each time, including cached replays.
			mView.setAdapter(new HomeAdapter(getActivity(), mListData, LayoutInflater.from(getActivity())));
			break;
			
		default:
			break;
		}
		mBar.setVisibility(View.GONE);
	}
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken once when the fragment is created; a later language change is detected only when
		// the view is rebuilt.
		localLangCode = EbookAppplication.getInstance().getmLangCode();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         View parent = inflater.inflate(R.layout.listview, container,false);
         mView = (ListView) parent.findViewById(R.id.mListView);
         mBar = (ProgressBar) parent.findViewById(R.id.progressBar1);
         mBar.setVisibility(View.VISIBLE);
         initlize(parent);
         // The language is checked first so that a cached list in the old language is never shown
         // after the app's language changes.
         if(!localLangCode.equalsIgnoreCase( EbookAppplication.getInstance().getmLangCode())) {
        	 // Updated before loading so that reload and later rebuilds use the new language.
        	 localLangCode = EbookAppplication.getInstance().getmLangCode();
        	 loadData(URLutils.mBaseURL+URLutils.gethomecontent+URLutils.catidBook+"&lang="+localLangCode+URLutils.mLastCommon, -1, ParserDecider.AUDIO);
        	 
         }
         else   if(mListData == null) {
        	 loadData(URLutils.mBaseURL+URLutils.gethomecontent+URLutils.catidBook+"&lang="+localLangCode+URLutils.mLastCommon, -1, ParserDecider.AUDIO);

         }
         else {
        	 // Replays the cached result; -1 stands in for the response code, which this handler
        	 // does not read.
        	 onDataLoaded(mListData,mError,-1);
         }
         return parent;
    }

	private void initlize(View parent) {
		mListContainer = (FrameLayout) parent.findViewById(R.id.listContainer);
		retryContainer = (LinearLayout) parent.findViewById(R.id.refreshContainer);
		mtxtMessage = (CustomText) parent.findViewById(R.id.message);
		parent.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reload();

			}
		});

	}

	private void showRefresh(String mtitle) {
		mtxtMessage.setText(mtitle);
		mListContainer.setVisibility(View.GONE);
		retryContainer.setVisibility(View.VISIBLE);
	}

	private void showList() {
		// Clearing the adapter hides stale rows while the retry request is in progress.
		mView.setAdapter(null);
		mListContainer.setVisibility(View.VISIBLE);
		retryContainer.setVisibility(View.GONE);
        mBar.setVisibility(View.VISIBLE);

	}

	private void reload() {
		showList();
		// Uses the stored language code, which can differ from the app's current one until the
		// next view rebuild.
		loadData(URLutils.mBaseURL+URLutils.gethomecontent+URLutils.catidBook+"&lang="+localLangCode+URLutils.mLastCommon, -1, ParserDecider.AUDIO);

	}
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
 
    @Override
    public void onDetach() {
        super.onDetach();
    }
   
}
