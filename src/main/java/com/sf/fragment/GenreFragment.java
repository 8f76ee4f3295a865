/*
 * Lists the books of one genre, fetched from the genre content endpoint for the stored genre ID,
 * content type and current app language. The values come either from setArguments, before the view
 * exists, or from setMyArgument, which can switch an already-built fragment to another genre and
 * start a new load right away. onCreateView and reload make the same request; onDataLoaded shows
 * the results from the first Data entry, or a retry panel with a message for each failure type.
 */
package com.sf.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sf.adapter.RecommendatioAdapter;
import com.sf.customViews.CustomText;
import com.sf.network.Data;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.utils.TextSizeUtils;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.EbookAppplication;
import com.obvevo.biscootlibrary.R;

import java.util.List;

public class GenreFragment extends BaseFragment {

	ListView mView;
	private FrameLayout  mListContainer;
	private LinearLayout retryContainer;
	 private CustomText mtxtMessage;
	List<Data> mListData;
	 private String mTitle;
	 CustomText mtxtView;
	   private String cType ;
	    private String genreID;
	    /**
	     * Decides whether the genre title header is shown; only onCreateView applies it.
	     */
	    boolean isFullScreen;
	 ProgressBar mBar;
	 NetworkError mError;
	 public GenreFragment() {
	 }
	 
	 @Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError,int ResponceCode) {
		mError = mNetworkError;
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
			mListContainer.setVisibility(View.VISIBLE);
			// Success sets both containers explicitly, since an earlier failure may have left the
			// retry panel showing.
			retryContainer.setVisibility(View.GONE);
			mListData = (List<Data>) mListOfData;
			// Only the content list of the first Data entry is shown, so a SUCCESS result must
			// hold at least one.
			mView.setAdapter(new RecommendatioAdapter(mListData.get(0).getContentData(), LayoutInflater.from(getActivity())));
			break;
			
		default:
			break;
		}
		mBar.setVisibility(View.GONE);
	}
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// Copied into fields because onCreateView builds both the title and the request from them.
		mTitle = args.getString("title");
		 genreID = args.getString("genreID");
		  cType = args.getString("cType");
		  isFullScreen = args.getBoolean("isFullScreen");
	}

	/**
	 * Only valid after onCreateView, since it writes to the title view and spinner; the title is
	 * shown as given here, not upper-cased as in onCreateView.
	 */
	public void setMyArgument(Bundle args) {
		mTitle = args.getString("title");
		cType = args.getString("cType");
		genreID = args.getString("genreID");
		isFullScreen = args.getBoolean("isFullScreen");
		mtxtView.setText(mTitle);
	         mBar.setVisibility(View.VISIBLE);
				// Starts a new request straight away, so the list switches to the new genre
				// without rebuilding the view.
				loadData(URLutils.mBaseURL+URLutils.getGenereContent+genreID+"&ctype="+cType+"&lang="+EbookAppplication.getInstance().getmLangCode()+URLutils.apiKey, -1, ParserDecider.RECOMMENDATION);

		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = inflater.inflate(R.layout.listview_recommend_layout,container, false);
		mView = (ListView) parent.findViewById(R.id.mGridView);
		mtxtView = (CustomText) parent.findViewById(R.id.txttype);
		if(isFullScreen){
			mtxtView.setVisibility(View.VISIBLE);
		}else{
			mtxtView.setVisibility(View.GONE);
		}
		TextSizeUtils.setNewSizewithTen((ActionBarActivity) getActivity(), mtxtView);
		// The title argument must be set before the view is built, since it is upper-cased without
		// a null check.
		mtxtView.setText(mTitle.toUpperCase());
     mBar = (ProgressBar) parent.findViewById(R.id.progressBar1);
     initlize(parent);
		// Loads on every view creation; unlike the e-book list, no result is cached between
		// rebuilds.
		loadData(URLutils.mBaseURL+URLutils.getGenereContent+genreID+"&ctype="+cType+"&lang="+EbookAppplication.getInstance().getmLangCode()+URLutils.apiKey, -1, ParserDecider.RECOMMENDATION);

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
		// Clearing the adapter blanks the list while the retry request is in progress.
		mView.setAdapter(null);
		mListContainer.setVisibility(View.VISIBLE);
		retryContainer.setVisibility(View.GONE);
        mBar.setVisibility(View.VISIBLE);

	}

	private void reload() {
		showList();
		// Reads the app's language again at retry time, so a language change since the first load
		// is picked up.
		loadData(URLutils.mBaseURL+URLutils.getGenereContent+genreID+"&ctype="+cType+"&lang="+EbookAppplication.getInstance().getmLangCode()+URLutils.apiKey, -1, ParserDecider.RECOMMENDATION);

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
