/*
 * Shows the list of recommended books for one section named by the launching intent, switching
 * between that list and a retry panel. onCreate reads SectionUrl, SectionName and CategoryType,
 * expands a bare category ID into a full request URL, and starts loadData. onDataLoaded then fills
 * the list or shows an error message, and the retry button reloads the same URL.
 */
package com.obvevo.biscootlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.List;

public class MoreBookActivity extends BaseActivity{

	CustomText mtxtView;
	ListView mView;
	
	ProgressBar mBar;
	NetworkError mError;
	
	List<Data> mListData;
	private String sectionUrl;


	private FrameLayout mListContainer;
	private LinearLayout retryContainer;
	private CustomText mtxtMessage;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUPActionBar("", true);
		// The tabs are disabled here; the check below only marks which category the section
		// belongs to.
		mAudio.setEnabled(false);
		mEbook.setEnabled(false);
		mBack.setVisibility(View.VISIBLE);
		mMenuButton.setVisibility(View.GONE);
		mSearchButton.setVisibility(View.INVISIBLE);

		setContentView(R.layout.listview_recommend_layout);
		mView = (ListView)findViewById(R.id.mGridView);
		mtxtView = (CustomText)findViewById(R.id.txttype);
		mBar = (ProgressBar)findViewById(R.id.progressBar1);
		mBar.setVisibility(View.VISIBLE);
		initlize();
		// The extras must be present, because a missing bundle throws.
		sectionUrl = getIntent().getExtras().getString("SectionUrl");
		
		String name = getIntent().getExtras().getString("SectionName");

		TextSizeUtils.setNewSizewithTen(this, mtxtView);
		mtxtView.setText(name);
		mtxtView.setTextColor(Color.WHITE);
		mtxtView.setVisibility(View.VISIBLE);
		
		
		String mSelectedCategoryType = getIntent().getExtras().getString("CategoryType");
		// "AudioBooks" in any letter case checks the audio tab; any other value checks the ebook
		// tab.
		if(mSelectedCategoryType.equalsIgnoreCase("AudioBooks")){
			mAudio.setChecked(true);
		}else{
			mEbook.setChecked(true);
		}
		
		// A value that does not start with the base URL is treated as a category ID, so "12"
		// becomes the getMore URL with &catid=12, the language code and the common suffix.
		if(!sectionUrl.startsWith(URLutils.mBaseURL)){
			sectionUrl = URLutils.mBaseURL + URLutils.getMore+"&catid="+sectionUrl+"&cflag=131073126&lang="+EbookAppplication.getInstance().getmLangCode() + URLutils.mLastCommon;
		}
		loadData(sectionUrl, -1, ParserDecider.RECOMMENDATION);
		

	}
	private void initlize() {
		mListContainer = (FrameLayout) findViewById(R.id.listContainer);
		retryContainer = (LinearLayout) findViewById(R.id.refreshContainer);
		mtxtMessage = (CustomText) findViewById(R.id.message);
		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reload();
				
			}
		});
	}
	
	private void showRefresh(String mtitle){
		mtxtMessage.setText(mtitle);
		mListContainer.setVisibility(View.GONE);
		retryContainer.setVisibility(View.VISIBLE);
	}
	
	private void showList(){

		mListContainer.setVisibility(View.VISIBLE);
		retryContainer.setVisibility(View.GONE);
		// Shows the spinner again; onDataLoaded hides it once a result arrives.
		mBar.setVisibility(View.VISIBLE);
	}
	
	private void reload(){
		
		showList();
		loadData(sectionUrl, -1, ParserDecider.RECOMMENDATION);

	}



	@Override
	public void onDataLoaded(List<?> mListOfData,NetworkError mNetworkError, int ResponceCode) {
		mError = mNetworkError;
		switch (mError) {
		case SUCCESS:
			mListData = (List<Data>) mListOfData;
			// Only the first Data element's content list is shown.
			mView.setAdapter(new RecommendatioAdapter(mListData.get(0).getContentData(), LayoutInflater.from(this)));
			break;
		case NETWORK_ERROR:
			showRefresh(getResources().getString(R.string.networkErro));
			break;
		case NO_CONNECTION:
			showRefresh(getResources().getString(R.string.noInternetConnection));

			break;
		case NO_DATA:
			showRefresh(getResources().getString(R.string.noData));
			break;
		case TIME_OUT:
			showRefresh(getResources().getString(R.string.slowInternet));

			break;

		}
		// The spinner is hidden after every outcome, including enum values that have no case.
		mBar.setVisibility(View.GONE);
	}
}
