package com.obvevo.biscootlibrary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.sf.database.DataBase;
import com.sf.fragment.ReaderFragment;
import com.sf.reader.util.MetaDataFile;
import com.sf.reader.util.ReadEpubFromDB;

/**
 * Reads a downloaded EPUB, one ReaderFragment a chapter. "KEY_CHAPTER_INDEX" is a chapter's start
 * page (href) or the stored last viewed page, which counts pages from 1 ("0" before any reading).
 * The chapter shown is stored as the last viewed page, so 4 of 10 chapters leaves 6 pages.
 */
public class ReaderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private MetaDataFile metaDataFile;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);
		getSupportActionBar().hide();
		metaDataFile = ReadEpubFromDB.getePubInformation(getIntent().getStringExtra("id"), this);
		// A book that is gone or unreadable has no chapters to show.
		if (metaDataFile.getChaptersList() == null || metaDataFile.getChaptersList().isEmpty()) {
			finish();
			return;
		}
		mPager = (ViewPager) findViewById(R.id.readerPager);
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Fragment fragment = new ReaderFragment();
				Bundle args = new Bundle();
				args.putInt("Index", position);
				args.putSerializable("metaDataFile", metaDataFile);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return metaDataFile.getChaptersList().size();
			}
		});
		int index = getChapterIndex(getIntent().getStringExtra("KEY_CHAPTER_INDEX"));
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(this);
		onPageSelected(index);
	}

	private int getChapterIndex(String mKey) {
		for (int i = 0; i < metaDataFile.getChaptersList().size(); i++) {
			if (metaDataFile.getChaptersList().get(i).getStartPage().equals(mKey)) {
				return i;
			}
		}
		try {
			return Math.min(Math.max(Integer.parseInt(mKey) - 1, 0),
					metaDataFile.getChaptersList().size() - 1);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onPageSelected(int position) {
		DataBase.updateLastViewed(this, metaDataFile.getBookID(), String.valueOf(position + 1));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
