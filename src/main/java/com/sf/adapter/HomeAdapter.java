/*
 * A list adapter for the home screen in which each row is one category section, a Data object.
 * Each row shows a heading, a "more" link and up to three book columns. getView binds the heading
 * and the more link, which opens MoreBookActivity when the section has a non-empty URL.
 * checkRowData then fills columns from the section's content maps through setParams and hides the
 * columns that have no book. Each column keeps its book map as its view tag, and clicked turns
 * that tag into a BookDetailsScreen launch. getView casts the inflater's context to
 * ActionBarActivity, so the adapter must be built from one.
 */
package com.sf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.customViews.CustomText;
import com.sf.network.Data;
import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.sf.utils.TextSizeUtils;
import com.obvevo.biscootlibrary.BookDetailsScreen;
import com.obvevo.biscootlibrary.MoreBookActivity;
import com.obvevo.biscootlibrary.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends BaseAdapter implements Constants {

	List<Data> mDataList;
	Picasso mPicasso;
	LayoutInflater mInflater;
	/**
	 * Thumbnail height, 1.6 times a third of the screen width in integer pixels. For example, a
	 * 720 px wide screen gives 240, so 384.
	 */
	int height = 0;
	/**
	 * Last bound position, starting at -1, used to pick the slide direction of the next row.
	 */
	private int lastPosition = -1;

	public HomeAdapter(FragmentActivity context, List<Data> mDataList,
			LayoutInflater mInflater) {
		super();
		this.mDataList = mDataList;
		this.mInflater = mInflater;
		mPicasso = Picasso.with(mInflater.getContext());
		DisplayMetrics mc = new DisplayMetrics();
		// Reads the metrics from the passed activity, while the other constructor casts the
		// inflater's context to Activity.
		context.getWindowManager().getDefaultDisplay().getMetrics(mc);
		height = (int) (1.6 * (mc.widthPixels / 3));
	}

	public HomeAdapter(List<Data> mDataList, LayoutInflater mInflater) {
		super();
		this.mDataList = mDataList;
		this.mInflater = mInflater;
		mPicasso = Picasso.with(mInflater.getContext());
		DisplayMetrics mc = new DisplayMetrics();
		((Activity) mInflater.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(mc);
		height = (int) (1.6 * (mc.widthPixels / 3));
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// Inflating Layout
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater
					.inflate(R.layout.homerow, parent, false);

			mHolder.txtType = (CustomText) convertView.findViewById(R.id.txttype);
			mHolder.txtMore = (CustomText) convertView.findViewById(R.id.txtMore);
			// Column layouts
			mHolder.mCol = (LinearLayout) convertView
					.findViewById(R.id.RotatedTextView01);
			mHolder.mCol2 = (LinearLayout) convertView
					.findViewById(R.id.RotatedTextView02);
			mHolder.mCol3 = (LinearLayout) convertView
					.findViewById(R.id.RotatedTextView03);
			// Frame Layouts
			mHolder.one = (FrameLayout) convertView.findViewById(R.id.one);
			mHolder.two = (FrameLayout) convertView.findViewById(R.id.two);
			mHolder.three = (FrameLayout) convertView.findViewById(R.id.three);

			convertView.setTag(mHolder);
		} else
			mHolder = (Holder) convertView.getTag();

		Data mTempData = mDataList.get(position);
		
		mHolder.txtType.setText(mTempData.getCategoryName());
		
		
		// The listener reads its section from the link's tag at click time, so it follows whatever
		// section the recycled row currently shows.
		mHolder.txtMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Data mTempData = (Data) v.getTag();

				// A null or empty section URL only logs, so sections without a listing page have
				// an inert "more" link.
				if (mTempData.getSectionUrl() != null
						&& !mTempData.getSectionUrl().equalsIgnoreCase("")) {
					Intent mIntent = new Intent(mInflater.getContext(),
							MoreBookActivity.class);
					mIntent.putExtra("SectionUrl", mTempData.getSectionUrl());
					mIntent.putExtra("SectionName", mTempData.getCategoryName());
					mIntent.putExtra("CategoryType", mTempData.getCategoryType());
					mInflater.getContext().startActivity(mIntent);
				} else {
					Log.i("No More IDS >>>>", "Present");
				}
			}
		});
		TextSizeUtils.setNewSizewithTenWithHome((ActionBarActivity) mInflater.getContext(), mHolder.txtMore);
		TextSizeUtils.setNewSizewithTenWithHome((ActionBarActivity) mInflater.getContext(), mHolder.txtType);

		// The tag is set on every bind so the "more" listener opens this row's section, not the
		// one the view held before recycling.
		mHolder.txtMore.setTag(mTempData);

		ArrayList<HashMap<String, String>> mAll = mTempData.getContentData();

		// Sets each visible column's tag to its book map, which the column listeners below hand to
		// clicked.
		checkRowData(mAll, mHolder);

		// All three column listeners read their tag only when tapped, so they always open the book
		// most recently bound to that column.
		mHolder.mCol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the book's data map
				clicked(v.getTag());
			}
		});

		mHolder.mCol2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked(v.getTag());
			}
		});

		mHolder.mCol3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked(v.getTag());
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(mInflater.getContext(),
                (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;
		
		return convertView;
	}

	

	/**
	 * The tag is cast to a string map. A tag of another type throws a ClassCastException, which
	 * the catch prints, and no screen opens.
	 */
	protected void clicked(Object tag) {
		try {
		
		@SuppressWarnings("unchecked")
		HashMap<String, String> mDMap = (HashMap<String, String>) tag;
		
		Intent in = new Intent(mInflater.getContext(),BookDetailsScreen.class);
		in.putExtra("data", mDMap);
		mInflater.getContext().startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Holder {
		private CustomText txtType;
		private CustomText txtMore;
		LinearLayout mCol;
		LinearLayout mCol2;
		LinearLayout mCol3;
		FrameLayout one;
		FrameLayout two;
		FrameLayout three;

	}

	/**
	 * Only the first three maps are shown and any further entries are ignored. Columns are made
	 * visible first, then hidden again according to the list size.
	 */
	private void checkRowData(ArrayList<HashMap<String, String>> mAll,
			Holder mHolder) {
		// Recycled rows may have columns hidden from an earlier section
		mHolder.one.setVisibility(View.VISIBLE);
		mHolder.two.setVisibility(View.VISIBLE);
		mHolder.three.setVisibility(View.VISIBLE);
		HashMap<String, String> mDMap;
		for (int i = 0; i < mAll.size(); i++) {
			mDMap = mAll.get(i);
			switch (i) {
			case 0:
				setParams(mDMap, mHolder, mHolder.mCol);
				break;
			case 1:
				setParams(mDMap, mHolder, mHolder.mCol2);
				break;
			case 2:
				setParams(mDMap, mHolder, mHolder.mCol3);
				break;
			default:
				break;
			}
		}

		// The size picks how many trailing frames to hide. For example, 2 books hide only the
		// third frame, and 0 books hide all three.
		switch (mAll.size()) {
		case 0:
			mHolder.three.setVisibility(View.GONE);
			mHolder.two.setVisibility(View.GONE);
			mHolder.one.setVisibility(View.GONE);
			break;
		case 1:
			mHolder.three.setVisibility(View.GONE);
			mHolder.two.setVisibility(View.GONE);
			break;
		case 2:
			mHolder.three.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up the book views inside the given column on every call, because Holder stores only
	 * the column layouts, not their children.
	 */
	private void setParams(HashMap<String, String> mDMap, Holder mHolder,
			LinearLayout mCol) {
		String mURL = EBookUtils.getThumbnailUrl(mDMap.get("ThumbnailURL"), "150x250");
		String mPrice = mDMap.get("Price");
		String mTitle = mDMap.get("ContentTitle");
		String mAuthor = "by " + mDMap.get("Author");

		ImageView mThumb = (ImageView) mCol.findViewById(R.id.book_thumb);
		TextView mTitleTextview = (TextView) mCol.findViewById(R.id.book_title);
		TextView mAuthorTextView = (TextView) mCol
				.findViewById(R.id.book_author);
		TextView mPriceTextView = (TextView) mCol.findViewById(R.id.book_price);

		mThumb.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));

		// The default icon shows while the cover loads and stays if the load fails, so a recycled
		// column never keeps its previous cover.
		mPicasso.load(mURL).error(R.drawable.defaulicon)
		.placeholder(R.drawable.defaulicon).into(mThumb);
		
		
		mTitleTextview.setText(mTitle);
		mAuthorTextView.setText(mAuthor);
		mPriceTextView.setText(EBookUtils.trimText(mPrice));

		// Stores the book map on the column so its click listener can pass it to clicked.
		mCol.setTag(mDMap);
	}
}
