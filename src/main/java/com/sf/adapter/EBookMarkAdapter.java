/*
 * A single list adapter that shows one of five record kinds: notes, bookmarks, book chapters,
 * audiobook chapters or recordings. The kind is chosen from the runtime type of the sample object
 * given to the constructor. The constructor stores the list in the matching field, and getItem,
 * getView and the delete-icon handler all branch on that same instanceof chain. Deleting a note,
 * bookmark or recording first removes its row through DataBase, then removes it from the list and
 * lowers count before refreshing the view. Two static helpers turn millisecond or second strings
 * into hh:mm:ss text for audiobook rows.
 */
package com.sf.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sf.customViews.CustomText;
import com.sf.database.ABItem;
import com.sf.database.BookMarks;
import com.sf.database.DataBase;
import com.sf.database.ENote;
import com.sf.database.RecordingItem;
import com.sf.enums.BookType;
import com.sf.reader.util.Chapter;
import com.sf.utils.Constants;
import com.sf.utils.CustomToast;
import com.obvevo.biscootlibrary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EBookMarkAdapter extends BaseAdapter implements Constants {

	LayoutInflater mInflater;
	/**
	 * A sample instance whose class alone decides which list field is in use and which branch
	 * every method takes.
	 */
	Object mObject;
	public List<ENote> mNoteList;
	public List<BookMarks> mBookMarksList;
	public List<Chapter> mChapterList;
	private List<ABItem.ABChapter> mAudioChapterList;
	private List<RecordingItem> mRecordingList;
	private Context context;

	/**
	 * Row count taken from the list at construction. The delete handler lowers it by hand, so it
	 * has to keep matching the list size.
	 */
	private int count = 0;
	/**
	 * Book type. It decides whether a bookmark row shows a play time or a page label, and whether
	 * chapter rows show their page label at all.
	 */
	BookType mType;

	/**
	 * The casts are unchecked, so mdata must really hold elements of mObject's class. If mObject
	 * matches none of the five types, no list field is set.
	 */
	public EBookMarkAdapter(Context context, List<?> mdata,
			LayoutInflater mInflater, Object mObject, BookType type) {
		super();

		this.context = context;
		this.mType = type;

		if (mObject instanceof ENote)
			mNoteList = (List<ENote>) mdata;
		else if (mObject instanceof BookMarks)
			mBookMarksList = (List<BookMarks>) mdata;
		else if (mObject instanceof Chapter)
			mChapterList = (List<Chapter>) mdata;
		else if (mObject instanceof ABItem.ABChapter)
			mAudioChapterList = (List<ABItem.ABChapter>) mdata;
		else if (mObject instanceof RecordingItem)
			mRecordingList = (List<RecordingItem>) mdata;

		this.mObject = mObject;
		this.mInflater = mInflater;
		count = mdata.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {

		if (mObject instanceof ENote)
			return mNoteList.get(position);
		else if (mObject instanceof BookMarks)
			return mBookMarksList.get(position);
		else if (mObject instanceof Chapter)
			return mChapterList.get(position);
		else if (mObject instanceof ABItem.ABChapter)
			return mAudioChapterList.get(position);
		else if (mObject instanceof RecordingItem)
			return mRecordingList.get(position);

		// Reached only when mObject matched none of the types, in which case the sample itself is
		// returned.
		return mObject;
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
			convertView = mInflater.inflate(R.layout.ebooklistitem, parent,
					false);
			mHolder.txtTitle = (CustomText) convertView
					.findViewById(R.id.txtChapter);
			mHolder.txtPage = (CustomText) convertView
					.findViewById(R.id.txtPages);
			mHolder.txtDate = (CustomText) convertView.findViewById(R.id.txtdate);
			mHolder.mImageDelete = (ImageView) convertView
					.findViewById(R.id.mDeleteImage);
			convertView.setTag(mHolder);
		} else
			mHolder = (Holder) convertView.getTag();

		// The handler reads the row index from the icon's tag, which getView sets to the current
		// position on every bind.
		mHolder.mImageDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());

				if (mObject instanceof ENote) {
					ENote mENote = mNoteList.get(position);

					// Only a result of exactly 1 is treated as success. Any other value leaves the
					// list untouched and shows the error toast.
					int result = DataBase.deleteNote(context, mENote);
					if (result == 1) {
						// The order matters: the item is removed and count lowered before
						// notifyDataSetChanged, so the list view sees a count that matches the
						// shortened list.
						mNoteList.remove(position);
						count = count - 1;
						notifyDataSetChanged();
						CustomToast.showToast("Note Deleted",
								(Activity) mInflater.getContext());
					} else
						CustomToast.showToast("oops! Something went wrong.",
								(Activity) mInflater.getContext());

					Log.e("Test", mENote.getBookID());
				} else if (mObject instanceof BookMarks) {
					BookMarks mBookMarks = mBookMarksList.get(position);

					int result = DataBase.deleteBookmark(context, mBookMarks);
					if (result == 1) {
						mBookMarksList.remove(position);
						count = count - 1;
						notifyDataSetChanged();
						CustomToast.showToast("Bookmark Deleted",
								(Activity) mInflater.getContext());
					} else
						CustomToast.showToast("oops! Something went wrong.",
								(Activity) mInflater.getContext());

					Log.e("Test", mBookMarks.getBookID());
				} else if (mObject instanceof Chapter) {
					// Chapter and audio-chapter rows only log here. getView hides their delete
					// icon, so this branch is reached only if the icon is shown.
					Chapter mChapter = mChapterList.get(position);
					Log.e("Test", mChapter.getStartPage());
				} else if (mObject instanceof ABItem.ABChapter) {
					ABItem.ABChapter mAbChapter = mAudioChapterList
							.get(position);
					Log.e("Audio Chapter Test", mAbChapter.getABName());
				} else if (mObject instanceof RecordingItem) {
					RecordingItem mRecordingItem = mRecordingList.get(position);
					int result = DataBase.deleteRecording(context,
							mRecordingItem);
					if (result == 1) {
						mRecordingList.remove(position);
						count = count - 1;
						notifyDataSetChanged();
						// After the database row is gone, the value from getStartTime is used as a
						// file path and that file is deleted. The outcome is only logged.
						File mFile = new File(mRecordingItem.getStartTime());
						boolean deleted = mFile.delete();
						Log.e("TAG", String.valueOf(deleted));
						CustomToast.showToast("Recording Deleted",
								(Activity) mInflater.getContext());
					} else
						CustomToast.showToast("oops! Something went wrong.",
								(Activity) mInflater.getContext());

				}
			}
		});

		mHolder.mImageDelete.setTag(position);
		// Date
		SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a");
		SimpleDateFormat fmtDate = new SimpleDateFormat("dd/MM/yy");
		if (mObject instanceof ENote) {// Notes
			ENote mENote = mNoteList.get(position);
			String note = mENote.getNoteString();
			mHolder.txtTitle.setText(note);
			mHolder.txtPage.setText(mENote.getChapterName());
			// The note's time string is parsed as epoch milliseconds. A non-numeric value throws
			// here, since this branch has no catch.
			Date resultdate = new Date(Long.parseLong(mENote.getTime()));
			mHolder.txtDate.setText(fmt.format(resultdate)+" on "+fmtDate.format(resultdate));
		} else if (mObject instanceof BookMarks) { // Bookmarks

			BookMarks mBookMarks = mBookMarksList.get(position);
			String chapter = mBookMarks.getChapter();
			mHolder.txtTitle.setText(chapter);
			// Audiobook bookmarks show their stored time as hh:mm:ss through toStringMili.
			if (mType == BookType.AUDIOBOOK)
				mHolder.txtPage.setText(toStringMili(mBookMarks.getTime()));
			else {
				// The page label is the row index plus one, not a value stored in the bookmark.
				int pageNo = position + 1;
				mHolder.txtPage.setText("Page No. " + pageNo);
			}
			// getPageNO is tried first as a timestamp. If it fails to parse as a long, the
			// bookmark's time string is used as the timestamp instead.
			try{
			
			Date resultdate = new Date(Long.parseLong(mBookMarks.getPageNO()));
			mHolder.txtDate.setText(fmt.format(resultdate)+" on "+fmtDate.format(resultdate));
			} catch (Exception e) {
				Date resultdate = new Date(Long.parseLong(mBookMarks.getTime()));
				mHolder.txtDate.setText(fmt.format(resultdate)+" on "+fmtDate.format(resultdate));
			}
		} else if (mObject instanceof Chapter) {
			Chapter mChapter = mChapterList.get(position);
			// Chapter rows show a page label only for audiobooks, again numbered from the row
			// index.
			if (mType == BookType.AUDIOBOOK) {
				int pageNo = position + 1;
				mHolder.txtPage.setVisibility(View.VISIBLE);
				mHolder.txtPage.setText("Page No. " + pageNo);
			} else
				mHolder.txtPage.setVisibility(View.GONE);

			mHolder.txtTitle.setText(mChapter.getName());
			mHolder.txtDate.setVisibility(View.GONE);
			mHolder.mImageDelete.setVisibility(View.GONE);
		} else if (mObject instanceof ABItem.ABChapter) {
			ABItem.ABChapter mChapter = mAudioChapterList.get(position);
			mHolder.txtTitle.setText(mChapter.getABName());
			mHolder.txtPage.setText(toString(mChapter
					.getChapterDurationInSecond()));
			mHolder.txtDate.setVisibility(View.GONE);
			mHolder.mImageDelete.setVisibility(View.GONE);
		} else if (mObject instanceof RecordingItem) {
			RecordingItem recordingItem = mRecordingList.get(position);
			mHolder.txtTitle.setText(recordingItem.getChapter());
			mHolder.txtPage.setText(recordingItem.getEndTime());
			mHolder.txtDate.setVisibility(View.GONE);
			mHolder.mImageDelete.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Whole seconds come from integer division of the millisecond string, then are split into
	 * hours, minutes and seconds. For example, "3723000" gives 3723 s, which is 1 h, then 123 s
	 * left, then 2 min 3 s, so "01:02:03". Unparseable input counts as 0 and gives "00:00:00".
	 */
	public static String toStringMili(String millis) {
		int seconds = 0;
		try {
			seconds = Integer.parseInt(millis) / 1000;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long hour = (seconds / 60) / 60;
		long reSecond = seconds - hour * 60 * 60;
		long minute = reSecond / 60;
		reSecond -= minute * 60;
		long second = reSecond;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	/**
	 * Splits a whole-second string the same way; for example, "59" gives "00:00:59". A zero
	 * duration, including unparseable input, shows "Downloading..." instead of a time.
	 */
	public static String toString(String secondsS) {
		int seconds = 0;
		try {
			seconds = Integer.parseInt(secondsS);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long hour = (seconds / 60) / 60;
		long reSecond = seconds - hour * 60 * 60;
		long minute = reSecond / 60;
		reSecond -= minute * 60;
		long second = reSecond;

		String time = String.format("%02d:%02d:%02d", hour, minute, second);
		if (hour == 0L && minute == 0L && second == 0L) {
			time = "Downloading...";
		}
		return time;
	}

	/**
	 * Caches the three text views and the delete icon of one inflated row.
	 */
	private class Holder {
		private CustomText txtTitle;
		private CustomText txtPage;
		private CustomText txtDate;
		private ImageView mImageDelete;
	}

}
