/*
 * Binds a list of language entries to rows that each hold a label and a checkbox. A row is checked
 * and shown in red when its code appears in the comma-separated language-code string kept by the
 * application singleton. Ticking or unticking a box adds or removes that code through the same
 * singleton and then calls notifyDataSetChanged. Every visible row is then rebound from the
 * updated string.
 */
package com.sf.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sf.customViews.CustomText;
import com.sf.network.LangugeData;
import com.obvevo.biscootlibrary.EbookAppplication;
import com.obvevo.biscootlibrary.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LanguageAdapter extends BaseAdapter{

	List<LangugeData>mDataList;
	LayoutInflater mInflater;
	Picasso mPicasso;

	boolean needtoCheck=false;
	EbookAppplication mEbookAppplication;
	private String []mSplit;
	
	public LanguageAdapter(List<LangugeData>mDataList,LayoutInflater mInflater) {
		this.mDataList=mDataList;
		this.mInflater=mInflater;
		this.mPicasso=Picasso.with(mInflater.getContext());
		mEbookAppplication=EbookAppplication.getInstance();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder=null;
		if(convertView==null){
			mHolder=new Holder();
			convertView=mInflater.inflate(R.layout.singletextrow, parent, false);
			mHolder.txtType=(CustomText)convertView.findViewById(R.id.txttype);
			mHolder.mCheckBox=(CheckBox)convertView.findViewById(android.support.v7.appcompat.R.id.checkbox);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder)convertView.getTag();
		}
		
		// The shared code string is split again on every row bind, so rows reflect changes made by
		// the listener, e.g. "en,hi" gives ["en","hi"]. split never returns null, so only the
		// length check matters.
		mSplit=mEbookAppplication.getmLangCode().split(",");
		
		if(mSplit!=null && mSplit.length> 0){
			needtoCheck=true;
		}
		
		// Detach the listener so recycling the view doesn't fire it while rebinding
		mHolder.mCheckBox.setOnCheckedChangeListener(null);
		
		LangugeData mTempData=mDataList.get(position);
		
		// The language code goes on the checkbox as its tag, so the listener reads the code from
		// the view that fired rather than from a captured position.
		mHolder.mCheckBox.setTag(mTempData.getLangCode());
		
		if(needtoCheck && isChecked(mTempData.getLangCode())){
			mHolder.mCheckBox.setChecked(true);
			mHolder.txtType.setTextColor(Color.RED);
		}else{
			mHolder.txtType.setTextColor(Color.GRAY);
			mHolder.mCheckBox.setChecked(false);
		}
		
		mHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if(isChecked){
					mEbookAppplication.setmLangCode(buttonView.getTag().toString());
				}else{
					mEbookAppplication.removeLangCode(buttonView.getTag().toString());
				}
				
				// Rebinds all rows so that checked state and label colour follow the updated code
				// string.
				notifyDataSetChanged();
			}
		});
		mHolder.txtType.setText(mTempData.getLangName());
		
		
		return convertView;
	}
	
	private class Holder {
		private CustomText txtType;
		private CheckBox mCheckBox;
	}
	
	/**
	 * Case-insensitive linear search over the most recent split, so "EN" matches "en". It depends
	 * on getView having filled mSplit first.
	 */
	private boolean isChecked(String lan){
		boolean isChecked=false;
		for(String code:mSplit){
			if(lan.equalsIgnoreCase(code)){
				isChecked=true;
				break;
			}
		}
		return isChecked;
	}
	

}
