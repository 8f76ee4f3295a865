/*
 * A full-screen search dialog: typed text or a tapped popular-search keyword is sent as a search
 * request, and the outcome is shown as a result list or as a message. onCreateView binds the
 * views, wires the keyboard action and builds the keyword rows from the application's top search
 * keys. Both search paths hide the keyword rows, show the progress bar, send the request and close
 * the soft keyboard. onDataLoaded then hides the bar and either calls setEmpty for a failure or an
 * empty result, or fills the list from the first returned element. The arrow button closes the
 * dialog.
 */
package com.sf.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sf.adapter.RecommendatioAdapter;
import com.sf.customViews.CustomText;
import com.sf.network.Data;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.EbookAppplication;
import com.obvevo.biscootlibrary.R;

import java.util.List;

public class SearchMenu extends BaseDialogFragment implements View.OnClickListener
{

	ListView mExpandableListView;
	EditText mtxtEditText;
	CustomText mtxtEmpty;
	List<Data> mListData;
	ProgressBar mBar;
	/**
	 * Holds the popular-search rows; hidden once any search starts and never shown again by this
	 * class.
	 */
	LinearLayout mTagCloudTopSearch;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// By this point getDialog() returns the dialog and its window, so the fade animation can
		// be set on it.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.fadeinout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);

	}

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mView = inflater.inflate(R.layout.search, container, false);
		mExpandableListView = (ListView) mView.findViewById(R.id.mExpandable);
		mtxtEditText = (EditText) mView.findViewById(R.id.txtHome);
		mtxtEmpty = (CustomText) mView.findViewById(R.id.message);
		mTagCloudTopSearch = (LinearLayout) mView.findViewById(R.id.tagcloud);
		mBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
		mView.findViewById(R.id.imgArrow).setOnClickListener(this);

		mtxtEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Enter delivers a key-down and a key-up: search once, on the key-down
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
				mTagCloudTopSearch.setVisibility(View.GONE);

				String textToSearch = v.getText().toString();
				mBar.setVisibility(View.VISIBLE);
				mtxtEmpty.setVisibility(View.GONE);
				mExpandableListView.setVisibility(View.GONE);
				// The event records the text as typed; only afterwards is it URL-encoded for the
				// request.
				TrackEvent(URLutils.click, "Search", textToSearch);
				textToSearch = URLutils.encode(textToSearch);
				// Fixed flag and paging parameters, and the reply goes through the same
				// RECOMMENDATION parser as the recommendation lists.
				loadData(URLutils.mBaseURL + "getsearchcontent&stext=" + textToSearch
						+ "&cflag=131073126&pageno=0&records=0" + URLutils.mLastCommon, -1, ParserDecider.RECOMMENDATION);
				// Closes the soft keyboard so it does not cover the results.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mtxtEditText.getWindowToken(), 0);
				return true;
			}
		});
		DisplayMetrics mc = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mc);
		int height = mc.heightPixels;
		// Screens taller than 1280 pixels get the large text style and others the medium one: a
		// height of 1920 gives Large, while exactly 1280 stays Medium. The same style is used for
		// the search box and for every keyword row.
		int style = android.R.style.TextAppearance_Medium;
		{
			if (height > 1280)
			{
				style = android.R.style.TextAppearance_Large;
			}
		}
		mtxtEditText.setTextAppearance(getActivity(), style);
		List<String> mList = EbookAppplication.getInstance().getTopSearchKey();

		// One search icon drawable is shared as the left compound drawable of every keyword row.
		Drawable mDrawable = getActivity().getResources().getDrawable(
				android.support.v7.appcompat.R.drawable.abc_ic_search_api_holo_light);
		// A null or empty key list leaves the keyword area without rows.
		if (mList != null && mList.size() > 0)
		{
			for (String searchKey : mList)
			{

				TextView mtxtView = new TextView(getActivity());
				mtxtView.setTextAppearance(getActivity(), style);
				mtxtView.setGravity(Gravity.CENTER_VERTICAL);
				mtxtView.setPadding(15, 15, 15, 15);
				mtxtView.setCompoundDrawablePadding(10);
				mtxtView.setTextColor(getActivity().getResources().getColorStateList(R.drawable.textselector));
				mtxtView.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
				mtxtView.setText(searchKey);
				// Tapping a keyword copies it into the search box and searches for it, tracking
				// the encoded form.
				mtxtView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mBar.setVisibility(View.VISIBLE);
						mTagCloudTopSearch.setVisibility(View.GONE);
						String textToSearch = URLutils.encode(((TextView) v).getText().toString());
						TrackEvent(URLutils.click, "Search", textToSearch);
						mtxtEditText.setText(((TextView) v).getText().toString());
						loadData(URLutils.mBaseURL + "getsearchcontent&stext=" + textToSearch
								+ "&cflag=131073126&pageno=0&records=0" + URLutils.mLastCommon, -1,
								ParserDecider.RECOMMENDATION);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mtxtEditText.getWindowToken(), 0);

					}
				});

				// A one-pixel, full-width divider follows each row, including the last one.
				View mSeperator = new View(getActivity());
				mSeperator.setBackgroundColor(getActivity().getResources().getColor(R.color.lightgraybg));
				mSeperator.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));

				mTagCloudTopSearch.addView(mtxtView);
				mTagCloudTopSearch.addView(mSeperator);
			}

		}

		return mView;
	}

	@Override
	public void onClick(View v)
	{
		// Only the arrow button is registered with this listener.
		switch (v.getId())
		{
		case R.id.imgArrow:
			this.dismiss();

			break;
		}

	}

	@Override
	public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode)
	{
		// Hidden first, so every outcome below leaves the bar off.
		mBar.setVisibility(View.GONE);
		switch (mNetworkError)
		{
		case NO_CONNECTION:
			setEmpty(getResources().getString(R.string.noInternetConnection));
			break;
		case NO_DATA:
			setEmpty(getResources().getString(R.string.noData));
			break;
		case TIME_OUT:
			setEmpty(getResources().getString(R.string.slowInternet));
			break;
		case NETWORK_ERROR:
			setEmpty(getResources().getString(R.string.networkErro));
			break;
		case SUCCESS:

			mtxtEmpty.setVisibility(View.GONE);
			mExpandableListView.setVisibility(View.VISIBLE);
			mListData = (List<Data>) mListOfData;
			// A successful reply with no elements is reported like NO_DATA; setEmpty hides the
			// list that was made visible just above.
			if (mListOfData.size() == 0)
				setEmpty(getResources().getString(R.string.noData));
			else
				mExpandableListView.setAdapter(new RecommendatioAdapter(mListData.get(0).getContentData(), LayoutInflater.from(getActivity())));
			break;
		}

	}

	/**
	 * Puts the given message in place of the result list.
	 */
	public void setEmpty(String message)
	{
		mExpandableListView.setVisibility(View.GONE);
		mtxtEmpty.setVisibility(View.VISIBLE);
		mtxtEmpty.setText(message);
	}

}
