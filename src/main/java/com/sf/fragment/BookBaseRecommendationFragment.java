/*
 * Shows a short row of book recommendations in an always-expanded grid, fetched by a limited
 * search on the "search" argument text. onCreateView builds the request URL, keeps it in url and
 * calls loadData; outcomes are handled in onDataLoaded, which either fills the grid or swaps in a
 * retry panel whose button reruns the same url through reload. The grid leaves out the book whose
 * ContentId matches mID, so arguments must be set before the view is created. A "more" link opens
 * MoreBookActivity with a larger search on the same text.
 */
package com.sf.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.adapter.BookBaseRecommendatioAdapter;
import com.sf.customViews.CustomText;
import com.sf.customViews.ExpandableHeightGridView;
import com.sf.network.Data;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.utils.TextSizeUtils;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.BaseActivity;
import com.obvevo.biscootlibrary.MoreBookActivity;
import com.obvevo.biscootlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookBaseRecommendationFragment extends BaseFragment {

	ExpandableHeightGridView mView;
	LinearLayout top;
	CustomText mtxtView;
	private FrameLayout mListContainer;
	private LinearLayout retryContainer;
	 private CustomText mtxtMessage;
	 CustomText emptyView;
	 private Button mbtnretry;
	List<Data> mListData;
	 /**
	  * Search text put into both the grid request and the "more" request; starts empty so encoding
	  * it never sees null before arguments arrive.
	  */
	 private String txttoSearch = "";
	 /**
	  * Built once in onCreateView and reused by reload, so a retry repeats exactly the first
	  * request.
	  */
	 private String url;
	  @Override
	    public void setArguments(Bundle args) {
		  super.setArguments(args);
		  // Reads the search text and optional mID as soon as arguments are set, so onCreateView
		  // can use them without touching the Bundle again.
		  txttoSearch = args.getString("search");
		  if(args.containsKey("mID")){
			  mID =  args.getString("mID");
		  }
	    }
	  /**
	   * Convenience form that builds the Bundle from a search text and a display title; the title
	   * is read back later in onCreateView and in the "more" click handler.
	   */
	  public void setArguments(String search,String title) {
		  Bundle args = new Bundle();
		  
		  args.putString("search",search);
		  args.putString("title",title);
		  
		  super.setArguments(args);
		  txttoSearch = search;
		  if(args.containsKey("mID")){
			  mID =  args.getString("mID");
		  }
	    }
	 ProgressBar mBar;
	 NetworkError mError;
	 /**
	  * ContentId of the book to leave out of the results; the empty default filters out only
	  * entries whose ContentId is empty (case-insensitive).
	  */
	 private String mID = "";
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	         View parent = inflater.inflate(R.layout.expandgridview, container,false);
	         top = (LinearLayout) parent.findViewById(R.id.top);
	         mView = (ExpandableHeightGridView) parent.findViewById(R.id.mGridView);
	         // Expanded mode lets the grid take the full height of its items rather than scrolling
	         // on its own.
	         mView.setExpanded(true);
	         emptyView = (CustomText) parent.findViewById(R.id.emptyView);
	         mtxtView = (CustomText) parent.findViewById(R.id.txttype);
	         mBar = (ProgressBar) parent.findViewById(R.id.progressBar1);
	         // The spinner is shown until onDataLoaded hides it, whatever the outcome.
	         mBar.setVisibility(View.VISIBLE);
	         initlize(parent);
	         try {
	        	 // Asks for four records: one more than the three the grid keeps, leaving room for
	        	 // the current book to be dropped.
	        	 url = URLutils.getLimitedSearchContent+URLutils.encode(txttoSearch) + URLutils.totalRecords+"4"+URLutils.mLastCommon;
	 			loadData(url,-1,ParserDecider.RECOMMENDATION);
	 		} catch (Exception e) {
	 			
	 			// Any failure while building the URL or starting the load is treated as no data,
	 			// which hides the whole section.
	 			onDataLoaded(null, NetworkError.NO_DATA, 1);
	 		}
	         TextSizeUtils.setNewSizewithTen((ActionBarActivity) getActivity(), mtxtView);
	         // The title argument must be present; it is upper-cased here, so the "BOOKS BY" check
	         // below matches whatever case the caller used.
	         String mTitle = getArguments().getString("title").toUpperCase();
	         mtxtView.setText(mTitle);
	         if(mTitle.contains("BOOKS BY")){
	 			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);

	 			SpannableString spannablecontent = new SpannableString(mTitle);
	 			// Index 8 is the length of "BOOKS BY", so for "BOOKS BY JANE" characters 8 to 13
	 			// (" JANE") are drawn in black while the prefix keeps the view's own color.
	 			spannablecontent.setSpan(colorSpan, 8, mTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	         mtxtView.setText(spannablecontent);
	         }
	         TextView txtMore = (TextView) parent.findViewById(R.id.txtMore);
	         TextSizeUtils.setNewSizewithTen((ActionBarActivity) getActivity(), txtMore);
	         txtMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same search as the grid but asking for 50 records instead of 4.
					String sectionUrl = URLutils.getLimitedSearchContent+URLutils.encode(txttoSearch) + URLutils.totalRecords+"50"+URLutils.mLastCommon;
					Intent mIntent = new Intent(getActivity(), MoreBookActivity.class);
					mIntent.putExtra("SectionUrl", sectionUrl);
					mIntent.putExtra("SectionName", getArguments().getString("title")); 
					// The host activity must be a BaseActivity, since its mAudio toggle picks the
					// category sent along.
					BaseActivity activity = (BaseActivity) getActivity();
					// Defaults to "EB" and is replaced by "AudioBooks" only while the audio toggle
					// is checked.
					mIntent.putExtra("CategoryType", "EB");
					if(activity.mAudio.isChecked()){
						mIntent.putExtra("CategoryType", "AudioBooks");
					}
					getActivity().startActivity(mIntent);
				}
			});
	       
	         return parent;
	    }
	 
	 private void initlize(View parent) {
			mListContainer = (FrameLayout) parent.findViewById(R.id.listContainer);
			retryContainer = (LinearLayout) parent.findViewById(R.id.refreshContainer);
			mtxtMessage = (CustomText) parent.findViewById(R.id.message);
			mbtnretry = (Button) parent.findViewById(R.id.retry);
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
			// Clearing the adapter drops the old items so the grid is empty while the retry
			// request runs.
			mView.setAdapter(null);
			mListContainer.setVisibility(View.VISIBLE);
			retryContainer.setVisibility(View.GONE);
	        mBar.setVisibility(View.VISIBLE);

		}

		private void reload() {
			showList();
			try {

				loadData(url,-1,ParserDecider.RECOMMENDATION);
			} catch (Exception e) {
				
				onDataLoaded(null, NetworkError.NO_DATA, 1);
			}

		}
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	    }
	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError,int ResponceCode) {
		mError = mNetworkError;
		// Connection, timeout and network errors show the retry panel with a matching message; no
		// data instead hides the whole section.
		switch (mNetworkError) {
		case NO_CONNECTION:
			showRefresh(getResources().getString(R.string.noInternetConnection));

			break;
		case NO_DATA:
			// With nothing to recommend, the header and grid container are hidden together and no
			// retry is offered.
			top.setVisibility(View.GONE);
			mbtnretry.setVisibility(View.GONE);
			retryContainer.setVisibility(View.GONE);

			break;
		case TIME_OUT:
			showRefresh(getResources().getString(R.string.slowInternet));
			break;
		case NETWORK_ERROR:
			showRefresh(getResources().getString(R.string.networkErro));

			break;
		case SUCCESS:
			mView.setVisibility(View.VISIBLE);
			mListData = (List<Data>) mListOfData;
			// Only the content list of the first Data entry is used; a SUCCESS result is expected
			// to hold at least one.
			List<HashMap<String, String>> mContentList = mListData.get(0).getContentData();
			List<HashMap<String, String>> mTemp = new ArrayList<HashMap<String,String>>();
			for (HashMap<String, String> mData : mContentList) {
				// Each entry needs a ContentId, since it is compared without a null check; entries
				// for the current book are skipped.
				if(!mData.get("ContentId").equalsIgnoreCase(mID)){
					mTemp.add(mData);
				}
			}
			// Keeps at most three entries: four results with no match lose their last one, while
			// four with the current book already filtered out stay at three.
			if(mTemp.size() > 3){
				mTemp.remove(mTemp.size()-1);
			}
			 // If the current book was the only result, the section is hidden instead of showing
			 // an empty grid.
			 if(mTemp.size() <= 0){
				 top.setVisibility(View.GONE);
			 }
			mView.setAdapter(new BookBaseRecommendatioAdapter(mTemp, LayoutInflater.from(getActivity())));
			break;
			
		default:
			break;
		}
		// Runs for every outcome, including the direct NO_DATA call made when the request cannot
		// be started.
		mBar.setVisibility(View.GONE);
	}
	 @Override
     public void onDetach() {
         super.onDetach();
     }
}
