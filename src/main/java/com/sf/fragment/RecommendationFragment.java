/*
 * Shows a list of recommended titles for one content type. setArguments or setMyArgument picks a
 * category id from the bundle, onCreateView binds the views and sends the first request, and
 * onDataLoaded either fills the list or swaps in a retry panel whose button calls reload. All
 * three request paths build the same URL from catid and the current language code, so any change
 * to its format must be made in each of them. setMyArgument touches views, so it only works once
 * onCreateView has run.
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

public class RecommendationFragment extends BaseFragment
{

	CustomText mtxtView;
	CustomText emptyView;
	ProgressBar mBar;
	boolean isFullScreen;
	List<Data> mListData;
	ListView mView;
	NetworkError mError;
	/**
	 * Category id placed in the request URL; replaced by a URLutils constant whenever arguments
	 * are applied.
	 */
	private String catid = "";
	private String mTitle;
	private String cType;
	private FrameLayout mListContainer;
	private LinearLayout retryContainer;
	private CustomText mtxtMessage;

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		mTitle = args.getString("title");
		cType = args.getString("cType");

		// Both "title" and "cType" must be in the bundle, since equalsIgnoreCase is called on
		// them. A cType of "ab" in any letter case picks cateARecomm, and any other value picks
		// cateERecomm.
		if (cType.equalsIgnoreCase("ab"))
		{
			catid = URLutils.cateARecomm;
		}
		else
		{
			catid = URLutils.cateERecomm;
		}
		// A title of "Top Titles" overrides that choice; for example cType "AB" with title "top
		// titles" ends with TopTitleAudio.
		if (mTitle.equalsIgnoreCase("Top Titles"))
		{
			if (cType.equalsIgnoreCase("ab"))
			{
				catid = URLutils.TopTitleAudio;
			}
			else
			{
				catid = URLutils.TopTitleBook;
			}
		}

		// Read before onCreateView runs, so the header visibility is known when the views are
		// built.
		isFullScreen = args.getBoolean("isFullScreen");
	}

	/**
	 * Reapplies arguments to a fragment whose views already exist and requests its list again;
	 * unlike setArguments it does not hand the bundle to the base class.
	 */
	public void setMyArgument(Bundle args)
	{
		mTitle = args.getString("title");
		cType = args.getString("cType");

		if (cType.equalsIgnoreCase("ab"))
		{
			catid = URLutils.cateARecomm;
		}
		else
		{
			catid = URLutils.cateERecomm;
		}
		if (mTitle.equalsIgnoreCase("Top Titles"))
		{
			if (cType.equalsIgnoreCase("ab"))
			{
				catid = URLutils.TopTitleAudio;
			}
			else
			{
				catid = URLutils.TopTitleBook;
			}
		}
		isFullScreen = args.getBoolean("isFullScreen");
		mtxtView.setText(mTitle);
		mBar.setVisibility(View.VISIBLE);
		loadData((URLutils.mBaseURL + URLutils.getRecommendation + "&lang="
				+ EbookAppplication.getInstance().getmLangCode() + "&catid=" + catid + URLutils.apiKey), -1,
				ParserDecider.RECOMMENDATION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View parent = inflater.inflate(R.layout.listview_recommend_layout, container, false);
		mView = (ListView) parent.findViewById(R.id.mGridView);
		emptyView = (CustomText) parent.findViewById(R.id.emptyView);
		mtxtView = (CustomText) parent.findViewById(R.id.txttype);
		// The title header appears only when isFullScreen was set in the arguments.
		if (isFullScreen)
		{
			mtxtView.setVisibility(View.VISIBLE);
		}
		else
		{
			mtxtView.setVisibility(View.GONE);
		}
		TextSizeUtils.setNewSizewithTen((ActionBarActivity) getActivity(), mtxtView);
		mtxtView.setText(mTitle.toUpperCase());
		mBar = (ProgressBar) parent.findViewById(R.id.progressBar1);
		// The bar stays visible until onDataLoaded hides it.
		mBar.setVisibility(View.VISIBLE);
		initlize(parent);
		TrackEvent(URLutils.click, mTitle, "Menu~" + catid);
		loadData((URLutils.mBaseURL + URLutils.getRecommendation + "&lang="
				+ EbookAppplication.getInstance().getmLangCode() + "&catid=" + catid + URLutils.apiKey), -1,
				ParserDecider.RECOMMENDATION);
		return parent;
	}

	private void initlize(View parent)
	{
		mListContainer = (FrameLayout) parent.findViewById(R.id.listContainer);
		retryContainer = (LinearLayout) parent.findViewById(R.id.refreshContainer);
		mtxtMessage = (CustomText) parent.findViewById(R.id.message);

		parent.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				reload();
			}

		});

	}

	private void showRefresh(String mtitle)
	{
		mtxtMessage.setText(mtitle);
		mListContainer.setVisibility(View.GONE);
		retryContainer.setVisibility(View.VISIBLE);

	}

	private void showList()
	{
		// Clearing the adapter removes the old rows while the new request is in flight.
		mView.setAdapter(null);
		mListContainer.setVisibility(View.VISIBLE);
		retryContainer.setVisibility(View.GONE);
		mBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Called by the retry button: restores the list panel and progress bar, then sends the same
	 * request as onCreateView.
	 */
	private void reload()
	{
		showList();
		loadData((URLutils.mBaseURL + URLutils.getRecommendation + "&lang="
				+ EbookAppplication.getInstance().getmLangCode() + "&catid=" + catid + URLutils.apiKey), -1,
				ParserDecider.RECOMMENDATION);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

	}

	@Override
	public void onDetach()
	{
		super.onDetach();

	}

	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode)
	{
		mError = mNetworkError;
		// Each failure outcome hides the list and shows its own message with the retry button.
		switch (mNetworkError)
		{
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
			showList();
			// Only the first Data element is used; its content data becomes the list rows.
			mListData = (List<Data>) mListOfData;
			mView.setAdapter(new RecommendatioAdapter(mListData.get(0).getContentData(), LayoutInflater
					.from(getActivity())));
			break;
		}
		// Runs after every branch, including SUCCESS, where showList has just made the bar visible
		// again.
		mBar.setVisibility(View.GONE);
	}

}
