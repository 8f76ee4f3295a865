/*
 * A list adapter that shows one recommended book per row from a list of string maps. Each row gets
 * a title, an author, a trimmed price and a Picasso-loaded thumbnail whose height is fixed once
 * from the screen width. Tapping a row opens BookDetailsScreen with that row's map. The
 * lastPosition field, shared across getView calls, picks whether each row slides in from below or
 * from above. Both constructors cast the inflater's context to Activity, so the inflater must come
 * from an Activity.
 */
package com.sf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sf.utils.Constants;
import com.sf.utils.EBookUtils;
import com.obvevo.biscootlibrary.BookDetailsScreen;
import com.obvevo.biscootlibrary.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class BookBaseRecommendatioAdapter extends BaseAdapter implements
		Constants {

	List<HashMap<String, String>> mDataList;
	Picasso mPicasso;
	LayoutInflater mInflater;
	/**
	 * Thumbnail height in pixels, computed once in the constructor and applied to every row's
	 * image.
	 */
	private int height = 0;
	/**
	 * Position of the most recently bound row. It starts at -1 so the first row bound counts as
	 * moving down the list.
	 */
	private int lastPosition = -1;
	
	public BookBaseRecommendatioAdapter(FragmentActivity context,
			List<HashMap<String, String>> mDataList, LayoutInflater mInflater) {
		super();
		this.mDataList = mDataList;
		this.mInflater = mInflater;
		mPicasso = Picasso.with(mInflater.getContext());
		DisplayMetrics mc = new DisplayMetrics();
		((Activity) mInflater.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(mc);
		// The width is divided by 3 in integers before scaling by 1.6. For example, 1080 px wide
		// gives 360, then 576 px tall.
		height = (int) (1.6 * (mc.widthPixels / 3));
	}

	/**
	 * Same setup as the other constructor, with the display metrics read from the inflater's
	 * Activity.
	 */
	public BookBaseRecommendatioAdapter(List<HashMap<String, String>> mDataList,
			LayoutInflater mInflater) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// Inflating Layout
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(R.layout.recommendationrow, parent,
					false);
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.book_thumb);
			mHolder.mTitle = (TextView) convertView
					.findViewById(R.id.book_title);
			mHolder.mAuthor = (TextView) convertView
					.findViewById(R.id.book_author);
			mHolder.mPrice = (TextView) convertView
					.findViewById(R.id.book_price);
			convertView.setTag(mHolder);
		} else
			mHolder = (Holder) convertView.getTag();

		final HashMap<String, String> mTempData = mDataList.get(position);

		// The listener is set again on every bind because a recycled view would otherwise still
		// open the book of the position it last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent in = new Intent(mInflater.getContext(),
							BookDetailsScreen.class);
					// HashMap is Serializable, so the whole row map travels to the details screen
					// as the "data" extra.
					in.putExtra("data", mDataList.get(position));
					mInflater.getContext().startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Image
		mHolder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));

		// Price
		mHolder.mPrice.setText(EBookUtils.trimText(mTempData.get("Price")));
		// Title
		mHolder.mTitle.setText(mTempData.get("ContentTitle"));
		// Author
		String author = mTempData.get("Author");
		mHolder.mAuthor.setText("by " + author);

		// Set Image.
		String mURL = EBookUtils.getThumbnailUrl(mTempData.get("ThumbnailURL"),
				"150x250");
		// Loading into a recycled ImageView replaces whatever request Picasso had for it, so a
		// fast scroll does not leave an old cover in place.
		mPicasso.load(mURL).into(mHolder.mImageView);
		// A position greater than the last one bound means the user is scrolling down, so the row
		// rises from the bottom. Otherwise it drops from the top.
		Animation animation = AnimationUtils.loadAnimation(
				mInflater.getContext(),
				(position > lastPosition) ? R.anim.up_from_bottom
						: R.anim.down_from_top);

		convertView.startAnimation(animation);
		// Must be updated after choosing the animation, because the comparison needs the previous
		// value.
		lastPosition = position;
		return convertView;
	}

	/**
	 * Caches the four child views of one inflated row so rebinding avoids repeated lookups.
	 */
	private class Holder {
		private ImageView mImageView;
		private TextView mTitle;
		private TextView mAuthor;
		private TextView mPrice;
	}

}
