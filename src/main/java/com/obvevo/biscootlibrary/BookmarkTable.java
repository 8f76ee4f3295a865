/*
 * Shows a book's contents in tabs for chapters, bookmarks and notes (recordings for audio books),
 * and opens the reader or a player at the entry the user picks. onNewIntent reads the book type,
 * id and starting tab from the intent, initializeData loads the lists for that type, and the radio
 * group listener swaps the ListView adapter for the checked tab. Bookmarks, notes and recordings
 * are read again from DataBase each time their tab is chosen, while chapter lists are loaded only
 * by initializeData. onItemClick picks its target from the class of the adapter item.
 */
package com.obvevo.biscootlibrary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sf.adapter.EBookMarkAdapter;
import com.sf.customViews.CustomRadioButton;
import com.sf.customViews.CustomText;
import com.sf.database.ABItem;
import com.sf.database.BookMarks;
import com.sf.database.DataBase;
import com.sf.database.ENote;
import com.sf.database.RecordingItem;
import com.sf.enums.BookType;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.MetaDataFile;
import com.sf.reader.util.ReadEpubFromDB;

import java.util.List;

public class BookmarkTable extends BaseActivity implements RadioGroup.OnCheckedChangeListener ,AdapterView.OnItemClickListener {
	RadioGroup mGroup;
	private ListView mListView;
	private List<Chapter> mChapterList;
	private List<BookMarks> mBookMarksList;
	private List<ENote> mNoteList;
	private String id;
	private MetaDataFile metaDataFile;
	/**
	 * Raw "KEY_BookType" extra, mapped to bookType through BookType.getBookType.
	 */
	int valueType;
	BookType bookType;
	CustomText mEmpty;
	CustomRadioButton mNote;
	private List<ABItem.ABChapter> mAudioChapterList;
	private List<RecordingItem> mRecordingsList;
	/**
	 * Id of the radio button to select; defaults to R.id.mChapters.
	 */
	int check;
	@Override
	protected void onNewIntent(Intent intent) {		
	super.onNewIntent(intent);
	valueType = intent.getIntExtra("KEY_BookType", 0);
	bookType = BookType.getBookType(valueType);
	this.id = intent.getExtras().getString("id");
	 check=intent.getIntExtra("KEY_CHECKBOX", R.id.mChapters);
	// Must run after bookType is set, because initializeData branches on it.
	this.initializeData(id);
	// Data is loaded before check() so the listener builds its adapter from this book's lists. A tab
	// already checked gets no change event, so its adapter is built here.
	if (mGroup.getCheckedRadioButtonId() == check)
		onCheckedChanged(mGroup, check);
	else
		mGroup.check(check);
}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebookmark);
		this.getSupportActionBar().hide();
		mGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setDividerHeight(1);
		mListView.setDivider(new ColorDrawable(Color.BLACK));
		mEmpty = (CustomText) findViewById(R.id.txtCustomTitle);
		mNote = (CustomRadioButton) findViewById(R.id.mNote);
		 check=getIntent().getIntExtra("KEY_CHECKBOX", R.id.mChapters);
		mGroup.setOnCheckedChangeListener(this);
		mListView.setOnItemClickListener(this);
		// The launch intent goes through onNewIntent, so a first launch and later reuse share one
		// setup path. The listeners are registered above so that mGroup.check reaches
		// onCheckedChanged.
		onNewIntent(getIntent());
	}
	
	private void initializeData(String id) {
		// Book types other than SIMPLEBOOK and AUDIOBOOK load no lists here.
		if (bookType ==BookType.SIMPLEBOOK) {
			this.metaDataFile = ReadEpubFromDB.getePubInformation(id,this);
			mChapterList = metaDataFile.getChaptersList();
			mBookMarksList = DataBase.getListOFBookMarks(this, id);
			this.setNoteIndex();
			// The notes tab is made visible for ebooks; for audio books its label becomes
			// RECORDINGS instead.
			mNote.setVisibility(View.VISIBLE);
		}else if(bookType ==BookType.AUDIOBOOK){
			mAudioChapterList= DataBase.getABBookChapters(getApplicationContext(), id,true);
			mBookMarksList=DataBase.getListOFBookMarks(this,this.id);
			mRecordingsList=DataBase.getListOFRecording(getApplicationContext(), id);
			mNote.setText("RECORDINGS");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each change starts with the list shown, and the empty cases below swap in the empty-text
		// view.
		mListView.setVisibility(View.VISIBLE);
		mEmpty.setVisibility(View.GONE);
		check=checkedId;
		switch (checkedId) {
		case R.id.mChapters:
			if (bookType ==BookType.SIMPLEBOOK) {
				// Empty chapter and recording lists still get an adapter, but empty bookmark and
				// note lists break first, so the previous adapter stays attached behind the hidden
				// list.
				if(mChapterList.size()<=0){
					mListView.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);					
				}
			mListView.setAdapter(new EBookMarkAdapter(
					this.getApplicationContext(), mChapterList,
					this.getLayoutInflater(), new Chapter(), bookType));
			}else if(bookType ==BookType.AUDIOBOOK) {
				if(mAudioChapterList.size()<=0){
					mListView.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);					
				}
				mListView.setAdapter(new EBookMarkAdapter(getApplicationContext(), mAudioChapterList, getLayoutInflater(), new ABItem.ABChapter(), bookType));			
			}
			break;
		case R.id.mBookmarks:
			// Read again on every selection so the tab reflects the current database rows for this
			// book.
			mBookMarksList = DataBase.getListOFBookMarks(this, id);
			if(mBookMarksList.size()<=0){
				mListView.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
				break;
			}
			mListView.setAdapter(new EBookMarkAdapter(
					this.getApplicationContext(), mBookMarksList,
					this.getLayoutInflater(), new BookMarks(), bookType));
			break;
		case R.id.mNote:
			if (bookType ==BookType.SIMPLEBOOK) {
				mNoteList=DataBase.getListofAllNote(this, id);
				if(mNoteList.size()<=0){
					mListView.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);
					break;
				}
			mListView.setAdapter(new EBookMarkAdapter(
					this.getApplicationContext(), mNoteList,
					this.getLayoutInflater(), new ENote(), bookType));
			}else if(bookType ==BookType.AUDIOBOOK) {
				mRecordingsList=DataBase.getListOFRecording(getApplicationContext(), id);
				if(mRecordingsList.size()<=0){
					mListView.setVisibility(View.GONE);
					mEmpty.setVisibility(View.VISIBLE);					
				}
				mListView.setAdapter(new EBookMarkAdapter(getApplicationContext(), mRecordingsList, getLayoutInflater(), new RecordingItem(), bookType));	
				
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void setNoteIndex() {
		// Loads every note for the current book id into mNoteList.
		this.mNoteList = DataBase.getListofAllNote(this,id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id parameter is the row id; the book id is this.id. The position indexes the same
		// field list the adapter was built from.
		Object mObject = mListView.getAdapter().getItem(position);
		Intent intent = new Intent(getApplicationContext(),
				ReaderActivity.class);
		if (mObject instanceof ENote) {
			ENote mENote = mNoteList.get(position);
			intent.putExtra("id", this.id);
			intent.putExtra("KEY_CHAPTER_INDEX", mENote.getPageNO());
			startActivity(intent);
		} else if (mObject instanceof BookMarks) {
			BookMarks mBookMarks = mBookMarksList.get(position);
			// Only the exact string "AudioBook" opens the player at the saved chapter and time;
			// any other type opens the reader at the saved page.
			if(mBookMarks.getBookType().equals("AudioBook"))
			{
				intent = new Intent(getApplicationContext(),Player_activity.class);
				intent.putExtra("id", this.id);
				intent.putExtra("chapter", mBookMarks.getChapter());
				intent.putExtra("bookmarks", true);
				intent.putExtra("timeplayed", mBookMarks.getTime());
			}else{
				intent.putExtra("id", this.id);
				intent.putExtra("KEY_CHAPTER_INDEX", mBookMarks.getPageNO());
			}
			startActivity(intent);
		} else if (mObject instanceof Chapter) {
			Chapter chapter = mChapterList.get(position);
			intent.putExtra("KEY_CHAPTER_INDEX",
					chapter.getStartPage());
			intent.putExtra("chaptername",
					chapter.getName());
			intent.putExtra("id", this.id);
			startActivity(intent);
		}  else if (mObject instanceof ABItem.ABChapter){
			ABItem.ABChapter chapter = mAudioChapterList.get(position);
			// limitDuration stays 0 when the duration text is not a number, so a chapter with "0"
			// or non-numeric text opens nothing.
			int limitDuration = 0;
			try {
				limitDuration = Integer.parseInt(chapter.getChapterDurationInSecond());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(limitDuration != 0){
				Intent intent1 = new Intent(getApplicationContext(),Player_activity.class);
				intent1.putExtra("id", this.id);
				// SINGLE_TOP reuses a Player_activity that is already on top and delivers this
				// intent to it.
				intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("position", position);
				startActivity(intent1);
			}
		}

		else if (mObject instanceof RecordingItem) {
			// Taken from the adapter item rather than the list; its start time is sent under the
			// "path" key.
			RecordingItem mItem = (RecordingItem) mObject;

			Intent intent1 = new Intent(getApplicationContext(),CopyOfRecordingPlayer.class);
			intent1.putExtra("id", mItem.getBookID());
			intent1.putExtra("name", mItem.getChapter());
			intent1.putExtra("path", mItem.getStartTime());
			startActivity(intent1);
		}
	}
}
