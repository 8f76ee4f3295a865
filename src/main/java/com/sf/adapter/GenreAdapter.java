package com.sf.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.customViews.CustomText;
import com.sf.network.LangugeData;
import com.obvevo.biscootlibrary.R;

import java.util.List;

/**
 * Genre rows of the drawer: the language row without its checkbox; the genre's name is its
 * LangName and its id its LangCode.
 */
public class GenreAdapter extends LanguageAdapter{

	public GenreAdapter(List<LangugeData>mDataList,LayoutInflater mInflater) {
		super(mDataList, mInflater);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.singletextrow, parent, false);
			convertView.findViewById(android.support.v7.appcompat.R.id.checkbox).setVisibility(View.GONE);
		}
		((CustomText)convertView.findViewById(R.id.txttype)).setText(mDataList.get(position).getLangName());
		return convertView;
	}

}
