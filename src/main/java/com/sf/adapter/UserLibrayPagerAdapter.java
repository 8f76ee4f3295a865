/*
 * Supplies ViewPager pages for the user's library, one per Book, each showing cover, name, the
 * time text and a progress bar. The time and progress lists are indexed by the same position as
 * the book list, so they must hold at least as many entries or get throws. Clicks on the cover,
 * the delete area and the delete button all go to the UserLibrary activity, which finds the book
 * from the position tag. A cover is loaded from a cached local file when one exists and is
 * non-empty, otherwise from its URL.
 */
package com.sf.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.sf.customViews.CustomText;
import com.sf.database.Book;
import com.sf.utils.EBookUtils;
import com.obvevo.biscootlibrary.R;
import com.obvevo.biscootlibrary.UserLibrary;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserLibrayPagerAdapter extends PagerAdapter{

	public List<Book>mMyBookList;
	LayoutInflater mInflater;
	Picasso mPicasso;
	public ArrayList<String>mTimePlayed=new ArrayList<String>();
	UserLibrary mUserLibrary;
	ArrayList<Integer>mProgressList=new ArrayList<Integer>();
	String mFile;
	
	public UserLibrayPagerAdapter(UserLibrary mActivity,List<Book>mMyBookList,ArrayList<String>mTimePlayed,ArrayList<Integer>mProgressList) {
		this.mMyBookList=mMyBookList;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mUserLibrary=mActivity;
		mPicasso=Picasso.with(mActivity);
		this.mTimePlayed=mTimePlayed;
		
		this.mProgressList=mProgressList;
		
		mFile = EBookUtils.getHomeCatalogPath(mActivity);
		// The trailing slash lets the cache file name be appended directly as an entry of the
		// directory.
		if(!mFile.endsWith("/")){
			mFile += "/";
		}
	}

	@Override
	public int getCount() {
		return mMyBookList.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Book mBook = mMyBookList.get(position);
		View mView = mInflater.inflate(R.layout.libmainitem, container,false);
		CustomText txtTimeRemaining=(CustomText)mView.findViewById(R.id.txtremainingtime);
		CustomText txtBookName=(CustomText)mView.findViewById(R.id.txtBookName);
		ImageView mImageView = (ImageView) mView.findViewById(R.id.mImage);
		LinearLayout btnDelete=(LinearLayout)mView.findViewById(R.id.bottom);
		SeekBar mSeekBar=(SeekBar)mView.findViewById(R.id.mSeekBar);
		ImageButton mImageButton=(ImageButton)mView.findViewById(R.id.btnDelete);
		mImageButton.setTag(position);
		
		// Disabled so the bar only displays progress and cannot be dragged.
		mSeekBar.setEnabled(false);
		mSeekBar.setProgress(mProgressList.get(position));
		
		String mURL = EBookUtils.getThumbnailUrl(mBook.getBookImageURL(),"640x800");
		
		// Cached cover is stored under the hash of its URL
		File mFileFile=new File(mFile+mURL.hashCode());
		
		// A zero-length file is treated as absent, so the cover is fetched from the URL instead.
		if(mFileFile.exists() && mFileFile.length()>0){
			mPicasso.load(mFileFile).into(mImageView);
		}else{
			mPicasso.load(mURL).into(mImageView);
		}
	
		btnDelete.setTag(position);
		mImageView.setTag(position);
		mImageView.setOnClickListener(mUserLibrary);
		btnDelete.setOnClickListener(mUserLibrary);
		
		mImageButton.setOnClickListener(mUserLibrary);
		
		txtBookName.setText(mBook.getName());
		txtTimeRemaining.setText(mTimePlayed.get(position));
		
		container.addView(mView);
		mView.setTag(position);
		return mView;
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){ 
	   // Removes the view that instantiateItem added to the container.
	   container.removeView((View)object);
	}
}
