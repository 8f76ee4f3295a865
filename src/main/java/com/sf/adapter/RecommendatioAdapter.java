/*
 * Shows book records, held as string maps, as list rows with cover, title and language, author,
 * publisher and prices. Tapping a row opens the details screen with that row's map. Cover size is
 * fixed once in the constructor from the screen width. isZero on price and discount decides which
 * price views are visible. Each bound row animates in from below or above, depending on whether
 * its position is past the one stored in lastPosition.
 */
package com.sf.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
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
import com.sf.utils.TextSizeUtils;
import com.obvevo.biscootlibrary.BookDetailsScreen;
import com.obvevo.biscootlibrary.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class RecommendatioAdapter extends BaseAdapter implements Constants{

	List<HashMap<String, String>>mDataList;
	LayoutInflater mInflater;
	Picasso mPicasso;
	private int lastPosition = -1;
	
	/**
	 * The inflater's context must be an Activity, since it is cast to read the display metrics.
	 */
	public RecommendatioAdapter(FragmentActivity fragmentActivity,List<HashMap<String, String>>mDataList,LayoutInflater mInflater) {
		this.mDataList=mDataList;
		this.mInflater=mInflater;
		this.mPicasso=Picasso.with(mInflater.getContext());
		
		DisplayMetrics mc = new DisplayMetrics();
		((Activity)mInflater.getContext()).getWindowManager().getDefaultDisplay().getMetrics(mc);
		// The cover is the screen width divided by 3.5, with height 1.2 times that, e.g. 1080 px
		// gives width 308 (from 308.57) and height 369 (from 369.6), both truncated by the int
		// cast.
		width = (int) (mc.widthPixels/3.5);
        height =(int)( 1.2*width);
	}

	public RecommendatioAdapter(List<HashMap<String, String>>mDataList,LayoutInflater mInflater) {
		this.mDataList=mDataList;
		this.mInflater=mInflater;
		this.mPicasso=Picasso.with(mInflater.getContext());
		
		DisplayMetrics mc = new DisplayMetrics();
		((Activity)mInflater.getContext()).getWindowManager().getDefaultDisplay().getMetrics(mc);
		width = (int) (mc.widthPixels/3.5);
        height =(int)( 1.2*width);
		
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
		Holder mHolder=null;
		if(convertView==null){
			mHolder=new Holder();
			convertView=mInflater.inflate(R.layout.book_list_layout, parent, false);
			mHolder.mThumb=(ImageView)convertView.findViewById(R.id.book_thumb);
			
			mHolder.mTitle=(TextView)convertView.findViewById(R.id.book_title);
			mHolder.mAuthor=(TextView)convertView.findViewById(R.id.book_author);
			mHolder.mPrice=(TextView)convertView.findViewById(R.id.book_price);
			mHolder.mPublisher=(TextView)convertView.findViewById(R.id.book_publisher);
			mHolder.mStrikePricer=(TextView)convertView.findViewById(R.id.book_StrikePrice);
			mHolder.mPriceDiscount=(TextView)convertView.findViewById(R.id.book_price_discount);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder)convertView.getTag();
		}
		
		HashMap<String, String>mTempData=mDataList.get(position);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent in=new Intent(mInflater.getContext(),BookDetailsScreen.class);
					// The map is read from the list at click time using the captured final
					// position. It is passed as a Serializable extra, which HashMap implements.
					in.putExtra("data", mDataList.get(position));
					mInflater.getContext().startActivity(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The background is set on every bind because convertView may be a recycled row.
		convertView.setBackgroundColor(mInflater.getContext().getResources().getColor(R.color.book_background));
		String price = mTempData.get("Price");
		String discount=mTempData.get("Discount");
		mHolder.mPrice.setText(EBookUtils.trimText(price));
		mHolder.mTitle.setText(mTempData.get("ContentTitle") + "("+mTempData.get("Language")+")");
		
		mHolder.mThumb.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		mHolder.mAuthor.setText("by  "+mTempData.get("Author"));
		mHolder.mPriceDiscount.setText(discount + " % off");
		mHolder.mPublisher.setText(mTempData.get("Publisher"));
		mHolder.mStrikePricer.setText(EBookUtils.trimText(mTempData.get("MaxPrice")));
		
		// Each of these casts requires the inflater's context to be an ActionBarActivity,
		// otherwise a ClassCastException is thrown.
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mPrice);
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mTitle);
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mAuthor);
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mPriceDiscount);
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mPublisher);
		TextSizeUtils.setNewSizewithFive((ActionBarActivity) mInflater.getContext(), mHolder.mStrikePricer);
		
		// A free book or an undiscounted one shows only the price, and otherwise the struck max
		// price and discount are shown too. E.g. price "120" and discount "0" take the second
		// branch. If neither value parses as a number, all three views are shown.
		if(isZero(price)){
			mHolder.mPrice.setVisibility(View.VISIBLE);
			mHolder.mStrikePricer.setVisibility(View.GONE);
			mHolder.mPriceDiscount.setVisibility(View.GONE);
		}
		else if(isZero(discount)){
			mHolder.mPrice.setVisibility(View.VISIBLE);
			mHolder.mStrikePricer.setVisibility(View.GONE);
			mHolder.mPriceDiscount.setVisibility(View.GONE);
		}
		else{
			mHolder.mPrice.setVisibility(View.VISIBLE);
			mHolder.mStrikePricer.setVisibility(View.VISIBLE);
			mHolder.mPriceDiscount.setVisibility(View.VISIBLE);
		}
		
		mPicasso.load(EBookUtils.getThumbnailUrl(mTempData.get("ThumbnailURL"),"150x250")).into(mHolder.mThumb);
		// When scrolling down, the position exceeds lastPosition and the row rises from the
		// bottom. When scrolling back up it drops from the top.
		Animation animation = AnimationUtils.loadAnimation(mInflater.getContext(),(position > lastPosition)?R.anim.up_from_bottom:R.anim.down_from_top);
		convertView.startAnimation(animation);
		lastPosition = position;
		return convertView;
	}
	
	private class Holder {
		private TextView  mTitle,mPrice,mAuthor,mPublisher,mStrikePricer;
		private ImageView mThumb;
		public TextView mPriceDiscount;
	}
	
	/**
	 * Returns true only when the trimmed text parses as a float of 0 or less, e.g. "0.00" gives
	 * true and "12.5" gives false. Non-numeric text such as "free" gives false after printing the
	 * stack trace. Null text throws NullPointerException, which is not caught here.
	 */
	public boolean isZero(String text){
		boolean isPricezero=false;
		try {
			float price=Float.parseFloat(text.trim());
			if(price<=0)
				isPricezero=true;
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		}
		
		return isPricezero;
	}
	
	/**
	 * Set by both constructors and applied as layout params to every cover.
	 */
	private int width,height;
}
