/*
 * Persists a reading and listening app's local data in SQLite: book records with a download
 * status, bookmarks, notes, the last page viewed, per-chapter audio download and playback rows,
 * and recordings. The data methods are static. Each one builds a fresh helper, opens the database,
 * runs one insert, update, delete or query, and closes the database before returning. Query
 * methods turn cursor rows into model objects through getBookFromCursor, getABChapterFromCursor or
 * inline setters. Most failures are caught and printed, so callers see -1, null, a default value
 * or a shortened list instead of an exception.
 */
package com.sf.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.sf.utils.BookEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The string constants serve as table names in the create statements, as ContentValues keys and as
 * selection columns alike, so changing one renames a column for every caller at once.
 */
public class DataBase extends SQLiteOpenHelper {

	/**
	 * SQLite file name handed to SQLiteOpenHelper; a different name would make the helper open or
	 * create a separate file.
	 */
	private static final String name = "eBook.db";
	/**
	 * Schema version given to SQLiteOpenHelper; an installed file with a lower stored version gets
	 * onUpgrade instead of onCreate the next time it is opened.
	 */
	private static final int version = 1;

	/**
	 * Row id column shared by BookMarks, NoteList, Recording and LastViewedEBook; delete methods
	 * match notes and recordings on it.
	 */
	public static final String _id = "_id";

	public static final String Book = "Book";
	public static final String BookID = "BookID";
	public static final String BookType = "BookType";
	public static final String BookImageURL = "BookImageURL";
	public static final String BookName = "BookName";
	public static final String TotalPages = "TotalPages";
	public static final String Description = "Description";
	/**
	 * Holds a BookEnum code, and every reader turns it back with Integer.parseInt, so it must stay
	 * numeric text.
	 */
	public static final String BOOKdownloadStatus = "BOOKdownloadStatus";
	public static final String AuthorName = "AuthorName";

	public static final String BookMarks = "BookMarks";
	public static final String Chapter = "Chapter";
	public static final String PageNo = "PageNo";
	public static final String TIME = "TIME";

	public static final String LastViewedEBook = "LastViewedEBook";

	public static final String NoteList = "NoteList";
	public static final String NoteString = "NoteString";

	public static final String TrackDownload = "TrackDownload";
	public static final String ABsizeInMB = "ABsizeInMB";
	public static final String ABName = "ABName";
	public static final String ABLink = "ABLink";
	public static final String ABDownloadStatus = "ABDownloadStatus";
	/**
	 * The column is named "Keys128", which differs from the field name; raw SQL must use the
	 * string value.
	 */
	public static final String ABKeys128 = "Keys128";
	public static final String ABChapterURL = "ABChapterURL";
	/**
	 * Written as a long by updateChapterTime and insertDownloadStatus, and read back with
	 * getString.
	 */
	public static final String PLAYDuration = "PLAYDuration";
	public static final String ChapterDurationInSecond = "ChapterDurationInSecond";
	/**
	 * Set to System.currentTimeMillis() on each write that touches playback, giving the wall-clock
	 * time of the last save.
	 */
	public static final String CurrentTimeWhileSaving = "CurrentTimeWhileSaving";

	public static final String Recording = "Recording";
	public static final String startTime = "startTime";
	public static final String endTime = "endTime";

	/**
	 * No file is opened here; SQLiteOpenHelper creates or opens it on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public DataBase(Context context) {
		super(context, name, null, version);
	}

	/**
	 * Runs once, when the database file does not exist yet. Only Book is keyed on BookID, so a
	 * second book row with the same ID is rejected. The other tables have no key on BookID and
	 * accept duplicates, and TrackDownload has no primary key at all; the code picks out its rows
	 * by the pair BookID and ABName.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "create table " + Book + " (" + BookID + " text primary key,"
				+ BookType+ " text,"+ BookImageURL + " text,"

				+ BookName + " text," + TotalPages + " text,"
				+ Description + " text," + BOOKdownloadStatus + " text,"+AuthorName+" text)";
		db.execSQL(query);

		query = "create table " + BookMarks
				+ " (" + _id + ","
				+ BookID + " text,"
				+ Chapter+ " text," + PageNo + " text,"
				+ TIME + " text,"+BookType+" text)";
		db.execSQL(query);

		query = "create table " + NoteList + " (" + _id + " INTEGER PRIMARY KEY,"
				+ BookID + " text," + TIME + " text,"
			+ Chapter + " text,"
				+ PageNo + " text,"
				+ NoteString + " text)";
		db.execSQL(query);

		query = "create table " + TrackDownload + " ("
				+ BookID + " text," + ABsizeInMB + " text,"+BookImageURL+" text," + ABName + " text,"
				+ ABChapterURL + " text,"
				+ ABLink + " text,"
				+ ABDownloadStatus + " text,"
				+ ABKeys128 + " text,"
				+  PLAYDuration + " text,"
				+ ChapterDurationInSecond + " text,"
				+ CurrentTimeWhileSaving + " text)";
		db.execSQL(query);


		query = "create table " + Recording + " (" + _id + " INTEGER PRIMARY KEY,"
				+ BookID + " text,"
				+  Chapter + " text,"
				+ startTime + " text,"
				+ endTime + " text)";
		db.execSQL(query);

		query = "create table " + LastViewedEBook + " (" + _id + " INTEGER PRIMARY KEY," + BookID
				+ " text," + PageNo + " text)";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs only when the version constant is raised above the installed one. With version
		// 1, it has not been triggered. Tables the installed database already has are kept as
		// they are.
		if (oldVersion < newVersion) {
			String query = "create table if not exists " + Book + " ("
					+ BookID + " text primary key,"

					+ BookType + " text,"
					+ BookImageURL + " text,"

					+ BookName + " text,"
					+ TotalPages + " text,"
					+ Description + " text,"
					+ BOOKdownloadStatus + " text)";
			db.execSQL(query);

			query = "create table if not exists " + BookMarks + " ("
	
					+ _id + " INTEGER PRIMARY KEY,"
					+ BookID + " text,"

					+ Chapter + " text,"
					+ PageNo + " text,"
					+ TIME + " text)";
			db.execSQL(query);

			query = "create table if not exists " + NoteList + " (" + _id + " INTEGER PRIMARY KEY,"
					+ BookID  + " text,"
					+ TIME + " text," +  Chapter +" text,"
					+ PageNo + " text)";
			db.execSQL(query);

			query = "create table if not exists " + TrackDownload + " ("
					+ BookID + " text,"
					+ ABsizeInMB + " text,"
					+ BookImageURL + " text,"
					+ ABName + " text,"
					+ ABChapterURL + " text,"
					+ ABLink + " text,"
					+ ABDownloadStatus + " text,"
					+ ABKeys128 + " text,"
					+  PLAYDuration + " text,"
					+ ChapterDurationInSecond + " text,"
					+ CurrentTimeWhileSaving + " text)";
			db.execSQL(query);

			query = "create table if not exists " + Recording + " ("
					+ _id + " INTEGER PRIMARY KEY,"
					+ BookID + " text,"
					+ Chapter + " text,"
					+ startTime + " text,"
					+ endTime + " text)";
			db.execSQL(query);

			query = "create table if not exists " + LastViewedEBook + " (" + _id + " INTEGER PRIMARY KEY," + BookID
					+ " text," + PageNo + " text)";
			db.execSQL(query);
		}
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example when the BookID already
	 * exists, because SQLiteDatabase.insert reports constraint failures that way rather than by
	 * throwing.
	 */
	public static long insertBook(Context context, Book mBoook, BookEnum mBEnum) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BookID, mBoook.getID());
			cv.put(BOOKdownloadStatus, mBEnum.getCode());
			cv.put(BookName, mBoook.getName());
			cv.put(BookType, mBoook.getBookType());
			cv.put(TotalPages, mBoook.getTotalPage());
			cv.put(AuthorName, mBoook.getAutherName());
			cv.put(Description, mBoook.getDesc());
			cv.put(BookImageURL, mBoook.getBookImageURL());
			i = db.insert(Book, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Nothing makes BookID unique in this table, so calling this twice for one book stores two
	 * rows and getPageNoLastViewed reads whichever the cursor returns first.
	 */
	public static long insertLastViewed(Context context, String bookId, String pageNo) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BookID, bookId);
			cv.put(PageNo, pageNo);
			i = db.insert(LastViewedEBook, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Returns the number of rows changed, which is 0 when the book has no row yet; that result
	 * tells a caller whether insertLastViewed is still needed.
	 */
	public static long updateLastViewed(Context context, String bookId, String pageNo) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(PageNo, pageNo);
			i = db.update(LastViewedEBook, cv, BookID + "=?", new String[] { bookId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Returns "0" when the book has no row or when the query fails. Otherwise it returns the
	 * stored page text unchanged.
	 */
	public static String getPageNoLastViewed(Context context, String id) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		String pageNo = "0";
		Cursor mCursor = null;
		try{

		mCursor = db.query(LastViewedEBook, null, BookID + "=?", new String[] { id }, null,
				null, null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pageNo = mCursor.getString(mCursor.getColumnIndex(PageNo));
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pageNo;
	}

	/**
	 * Changes only the status code and leaves the other book fields as they are; the result is the
	 * number of rows matched, 0 or 1 because BookID is the primary key.
	 */
	public static long updateBook(Context context, String ID, BookEnum mBEnum) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BOOKdownloadStatus, mBEnum.getCode());
			i = db.update(Book, cv, BookID + "=?", new String[] { ID });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Targets one chapter by book id and chapter name. It returns 0 when insertDownloadStatus has
	 * not yet created that chapter's row, because the method never inserts.
	 */
	public static long updateChapterTime(Context context, String ID,String name, long playedTime) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(PLAYDuration,playedTime);
			cv.put(CurrentTimeWhileSaving, System.currentTimeMillis());
			i = db.update(TrackDownload, cv, BookID + "=?  AND "+ABName+"=?", new String[] { ID ,name});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
        // Runs after the database is closed and logs the update count, including -1 when the
        // update threw.
        Log.i("Playyed Time Updated Row ID>>>>",String.valueOf(i));
		return i;
	}

	/**
	 * Returns null when the book is missing, when the query fails, or when the stored status is
	 * not a number, since parseInt then throws into the catch.
	 */
	public static BookEnum getBookStatus(Context context, String id) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		BookEnum mEnum = null;
		Cursor mCursor = null;
		try{
		mCursor = db.query(Book, null, BookID + "=?", new String[] { id }, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			mEnum = BookEnum.getEnum(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(BOOKdownloadStatus))));
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mEnum;
	}

	/**
	 * On an empty result moveToFirst returns false and the first column read throws. The catch
	 * absorbs it, so a missing book yields null. The loop keeps the last row, and there is at most
	 * one because BookID is the key.
	 */
	public static Book getSingleBook(Context context, String id) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		Book mBook = null;
		Cursor mCursor = null;
		try{

		mCursor = db.query(Book, null, BookID + "=?", new String[] { id },
				null, null, null);
		mCursor.moveToFirst();
		do {
			mBook = getBookFromCursor(mCursor);
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBook;
	}

	/**
	 * An empty table yields an empty list, because the first read throws and is caught. A row that
	 * fails in getBookFromCursor, such as one with a non-numeric status, ends the loop and returns
	 * only the rows read before it.
	 */
	public static List<Book> getListOFBook(Context context) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<Book> mBookList = new ArrayList<Book>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(Book, null, null, null, null, null, null);
		mCursor.moveToFirst();
		do {
			mBookList.add(getBookFromCursor(mCursor));
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBookList;
	}

	/**
	 * No _id is put, so the row gets whatever the schema gives that column.
	 */
	public static long insertBookMarks(Context context, BookMarks mBookMarks) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BookID, mBookMarks.getBookID());
			cv.put(Chapter, mBookMarks.getChapter());
			cv.put(PageNo, mBookMarks.getPageNO());
			cv.put(TIME, mBookMarks.getTime());
			cv.put(BookType, mBookMarks.getBookType());
			i = db.insert(BookMarks, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Returns an empty list when the book has no bookmarks; a failure partway through keeps the
	 * entries already added.
	 */
	public static List<BookMarks> getListOFBookMarks(Context context, String bookID) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<BookMarks> mBookMarksList = new ArrayList<BookMarks>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(BookMarks, null, BookID + "=?", new String[] { bookID }, null,
				null, null);
		mCursor.moveToFirst();
		do {
			BookMarks mBookMarks = new BookMarks();
			mBookMarks.setBookID(mCursor.getString(mCursor.getColumnIndex(BookID)));
			mBookMarks.setChapter(mCursor.getString(mCursor.getColumnIndex(Chapter)));
			mBookMarks.setPageNO(mCursor.getString(mCursor.getColumnIndex(PageNo)));
			mBookMarks.setTime(mCursor.getString(mCursor.getColumnIndex(TIME)));
			mBookMarks.set_ID(mCursor.getString(mCursor.getColumnIndex(_id)));
			mBookMarks.setBookType(mCursor.getString(mCursor.getColumnIndex(BookType)));
			mBookMarksList.add(mBookMarks);
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBookMarksList;
	}

	/**
	 * Expects epoch milliseconds as text. A null or non-numeric value makes Long.parseLong throw
	 * NumberFormatException, and the fixed fallback literal is returned. Fields are not
	 * zero-padded: 9 hours and 5 minutes gives "9:5 on " followed by day/month/year in the device
	 * time zone.
	 */
	public static String getTimeFormat(String time) {
		String mtime = "10:10 AM 26/12/2014";
		try {
			long millis = Long.parseLong(time);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(millis);
			mtime = new StringBuilder().append(mCalendar.get(Calendar.HOUR_OF_DAY)).append(":")
					.append(mCalendar.get(Calendar.MINUTE)).append(" on ").toString();
			// Calendar.MONTH counts from 0, so 1 is added to show months as 1 to 12.
			int month = mCalendar.get(Calendar.MONTH) + 1;
			mtime = new StringBuilder().append(mtime).append(mCalendar.get(Calendar.DATE))
					.append("/").append(month).append("/").append(mCalendar.get(Calendar.YEAR))
					.toString();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return mtime;
	}

	/**
	 * Returns the new row id or -1. NoteList has an INTEGER PRIMARY KEY _id, so SQLite assigns the
	 * id that deleteNote later matches.
	 */
	public static long insertNote(Context context, ENote mNote) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BookID, mNote.getBookID());
			cv.put(Chapter, mNote.getChapterName());
			cv.put(PageNo, mNote.getPageNO());
			cv.put(TIME, mNote.getTime());
			cv.put(NoteString, mNote.getNoteString());
			i = db.insert(NoteList, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * The _id read here is the key deleteNote uses. The list is empty when the book has no notes.
	 */
	public static List<ENote> getListofAllNote(Context context, String id) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<ENote> mNoteList = new ArrayList<ENote>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(NoteList, null, BookID + "=?", new String[] { id }, null, null,
				null);
		mCursor.moveToFirst();
		do {
			ENote mNote = new ENote();
			mNote.setBookID(mCursor.getString(mCursor.getColumnIndex(BookID)));
			mNote.setChapterName(mCursor.getString(mCursor.getColumnIndex(Chapter)));
			mNote.setPageNO(mCursor.getString(mCursor.getColumnIndex(PageNo)));
			mNote.setTime(mCursor.getString(mCursor.getColumnIndex(TIME)));
			mNote.setNoteString(mCursor.getString(mCursor.getColumnIndex(NoteString)));
			mNote.set_ID(mCursor.getString(mCursor.getColumnIndex(_id)));
			mNoteList.add(mNote);
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mNoteList;
	}

	/**
	 * Works as an upsert keyed on the pair book id and chapter name. A query decides between
	 * updating the existing row and inserting a full new one. If the query itself throws, nothing
	 * is written and -1 is returned.
	 */
	public static long insertDownloadStatus(Context context, ABItem.ABChapter mItem) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(BookID, mItem.getABBookID());
		cv.put(ABChapterURL, mItem.getABChapterURL());
		cv.put(ABDownloadStatus, mItem.getABDownloadStatus().getCode());
		cv.put(ABLink, mItem.getABLink());
		cv.put(ABName, mItem.getABName());
		cv.put(ABsizeInMB, mItem.getABsizeInMB());
		cv.put(ABKeys128, mItem.getKey());
		cv.put(PLAYDuration,  mItem.getPlayedTime());
		cv.put(CurrentTimeWhileSaving, System.currentTimeMillis());
		cv.put(ChapterDurationInSecond,  mItem.getChapterDurationInSecond());
		long i = -1;
		Cursor mCursor = null;
		try {
			mCursor = db.query(TrackDownload, null, BookID + "=?  AND "+ABName+"=?", new String[] {mItem.getABBookID(),mItem.getABName()},
					null, null, null);
			// An existing chapter row only gets its status and duration refreshed
			if(mCursor.getCount()>0){
				cv.clear();
				cv.put(ABDownloadStatus, mItem.getABDownloadStatus().getCode());
				cv.put(ChapterDurationInSecond,  mItem.getChapterDurationInSecond());
			i = db.update(TrackDownload, cv, BookID + "=?  AND "+ABName+"=?", new String[] {mItem.getABBookID(),mItem.getABName()});
			}else{
				// A first-time chapter gets every field, including played time and save time,
				// which the update branch does not change.
				i = db.insert(TrackDownload, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Returns every TrackDownload row for the book as chapter objects; the list is empty when none
	 * exist or when the first row fails to map.
	 */
	public static ArrayList<ABItem.ABChapter> getABBookChapters(Context context, String mBookID, boolean sort) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<ABItem.ABChapter> mLABItem=new ArrayList<ABItem.ABChapter>();
		Cursor mCursor = null;
		try{

			if (sort)
				mCursor = db.query(TrackDownload, null, BookID + "=?", new String[] { mBookID },
						null, null, null);
			else
				mCursor = db.query(TrackDownload, null, BookID + "=?", new String[] { mBookID },
						null, null,  null);
			mCursor.moveToFirst();
			do {
				mLABItem.add(getABChapterFromCursor(mCursor));
			} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLABItem;
	}

	/**
	 * Despite the singular name, it returns all chapter rows stored for the book id, mapped the
	 * same way as getABBookChapters.
	 */
	public static ArrayList<ABItem.ABChapter> getSingleAudioBook(Context context, String id) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<ABItem.ABChapter> arrayList =new ArrayList<>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(TrackDownload, null, BookID + "=?", new String[] { id },
				null, null, null);
		mCursor.moveToFirst();
		do {
			arrayList.add(getABChapterFromCursor(mCursor));
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	

	/**
	 * Selects books whose status equals the downloading code. The code is compared as a string,
	 * which matches because a text column stores the integer as text.
	 */
	public static List<Book> getPendingBookList(Context context) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<Book> mBookList=new ArrayList<Book>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(Book, null, BOOKdownloadStatus+ "=?",
				new String[] { String.valueOf(BookEnum.BOOK_DOWNLOADING.getCode()) }, null, null, null);
		mCursor.moveToFirst();
		do {
			mBookList.add(getBookFromCursor(mCursor));
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mBookList;
	}


	/**
	 * The caller must already have the cursor on a row. The status is parsed first, so a null or
	 * non-numeric status throws before any field is set. BookImageURL and CurrentTimeWhileSaving
	 * are not copied into the object.
	 */
	public static ABItem.ABChapter getABChapterFromCursor(Cursor mCursor) {
        ABItem.ABChapter mABITem = new ABItem.ABChapter();
		int status = Integer.parseInt(mCursor.getString(mCursor
				.getColumnIndex(ABDownloadStatus)));
		mABITem.setABBookID(mCursor.getString(mCursor.getColumnIndex(BookID)));
		mABITem.setABChapterURL(mCursor.getString(mCursor
				.getColumnIndex(ABChapterURL)));
		mABITem.setABDownloadStatus(BookEnum.getEnum(status));
		mABITem.setABLink(mCursor.getString(mCursor.getColumnIndex(ABLink)));
		mABITem.setABName(mCursor.getString(mCursor.getColumnIndex(ABName)));
		mABITem.setABsizeInMB(mCursor
				.getString(mCursor.getColumnIndex(ABsizeInMB)));
		mABITem.setKey(mCursor.getString(mCursor
				.getColumnIndex(ABKeys128)));
		mABITem.setChapterDurationInSecond(mCursor
				.getString(mCursor.getColumnIndex(ChapterDurationInSecond)));
		mABITem.setPlayedTime(mCursor
				.getString(mCursor.getColumnIndex(PLAYDuration)));
		
		return mABITem;
	}

	/**
	 * Reads the cursor's current row. A missing column makes getColumnIndex return -1 and the read
	 * throw, and a non-numeric status throws NumberFormatException; both reach the caller.
	 */
	public static Book getBookFromCursor(Cursor mCursor) {
		Book mBook = new Book();
		mBook.setID(mCursor.getString(mCursor.getColumnIndex(BookID)));
		mBook.setAutherName(mCursor.getString(mCursor.getColumnIndex(AuthorName)));
		mBook.setBookType(mCursor.getString(mCursor.getColumnIndex(BookType)));
		mBook.setDesc(mCursor.getString(mCursor.getColumnIndex(Description)));
		mBook.setName(mCursor.getString(mCursor.getColumnIndex(BookName)));
		mBook.setTotalPage(mCursor.getString(mCursor.getColumnIndex(TotalPages)));
		mBook.setmBookStatus(BookEnum.getEnum(Integer.parseInt(mCursor.getString(mCursor
				.getColumnIndex(BOOKdownloadStatus)))));
		mBook.setBookImageURL(mCursor.getString(mCursor.getColumnIndex(BookImageURL)));
		return mBook;
	}

	/**
	 * Deletes by row id and returns the count. There is no try here, so database exceptions reach
	 * the caller.
	 */
	public static int deleteNote(Context context, ENote note) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		int dele = db.delete(NoteList, _id + "=?", new String[] { String.valueOf(note.get_ID()) });
		db.close();
		return dele;
	}
	public static int deleteRecording(Context context, RecordingItem mRecordingItem) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		int dele = db.delete(Recording, _id + "=?", new String[] { String.valueOf(mRecordingItem.get_ID()) });
		db.close();
		return dele;
	}

	/**
	 * Matches on the TIME value rather than _id, so every bookmark with that same time string is
	 * removed, whichever book it belongs to.
	 */
	public static int deleteBookmark(Context context, BookMarks bookMarks) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		int dele = db.delete(BookMarks, TIME + "=?",
				new String[] { String.valueOf(bookMarks.getTime()) });
		db.close();
		return dele;
	}

	/**
	 * Removes the book row first, then its rows in TrackDownload, NoteList, LastViewedEBook and
	 * BookMarks, each matched on BookID. The returned count covers only the Book table. The
	 * bookmark count is only logged.
	 */
	public static int deleteBooks(Context context, String ID) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		int dele = db.delete(Book, BookID + "=?", new String[] { String.valueOf(ID) });
		try {
			db.delete(TrackDownload, BookID + "=?", new String[] { String.valueOf(ID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.delete(NoteList, BookID + "=?",
					new String[] { String.valueOf(ID) });
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			db.delete(LastViewedEBook,BookID+"=?",new String[]{String.valueOf(ID)});
		} catch (Exception e2) {
		}
		int num =db.delete(BookMarks,BookID+"=?",new String[]{String.valueOf(ID)});
		Log.e(ID, String.valueOf(num));
		db.close();
		return dele;
	}

	/**
	 * Returns the new row id or -1. The row's _id is what deleteRecording later matches.
	 */
	public static long insertRecording(Context context, RecordingItem mRecordingItem) {
		SQLiteDatabase db = new DataBase(context).getWritableDatabase();
		long i = -1;
		try {

			ContentValues cv = new ContentValues();
			cv.put(BookID, mRecordingItem.getBookID());
			cv.put(Chapter, mRecordingItem.getChapter());
			cv.put(startTime, mRecordingItem.getStartTime());
			cv.put(endTime, mRecordingItem.getEndTime());
			i = db.insert(Recording, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return i;
	}

	/**
	 * Each row opens a MediaMetadataRetriever and releases it in the inner finally, so a failed
	 * file does not leak the retriever or stop the listing.
	 */
	@SuppressLint("InlinedApi")
	public static List<RecordingItem> getListOFRecording(Context context, String bookID) {
		SQLiteDatabase db = new DataBase(context).getReadableDatabase();
		ArrayList<RecordingItem> mRecordingItemList = new ArrayList<RecordingItem>();
		Cursor mCursor = null;
		try{

		mCursor = db.query(Recording, null, BookID + "=?", new String[] { bookID },
				null, null, null);
		mCursor.moveToFirst();
		do {
			RecordingItem mRecordingItem = new RecordingItem();
			mRecordingItem.setBookID(mCursor.getString(mCursor.getColumnIndex(BookID)));
			mRecordingItem.setChapter(mCursor.getString(mCursor.getColumnIndex(Chapter)));
			String startTime = mCursor.getString(mCursor.getColumnIndex(DataBase.startTime));
			String endTime = mCursor.getString(mCursor.getColumnIndex(DataBase.endTime));
			MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
			try {
				// The startTime column is used as the media path here. A file the retriever
				// cannot open keeps the stored endTime, and the row is still listed.
				mediaMetadataRetriever.setDataSource(startTime);
				String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// METADATA_KEY_DURATION is milliseconds; it is reformatted as mm:ss and replaces
				// the stored endTime only when the file reports a duration.
				if(duration!=null){
					endTime =toString(Integer.parseInt(duration));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					mediaMetadataRetriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mRecordingItem.setStartTime(startTime);
			mRecordingItem.setEndTime(endTime);
			mRecordingItem.set_ID(mCursor.getString(mCursor.getColumnIndex(_id)));
			mRecordingItemList.add(mRecordingItem);
		} while (mCursor.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (mCursor != null)
					mCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mRecordingItemList;
	}

	/**
	 * Formats milliseconds as two-digit minutes and seconds and drops whole hours. For example,
	 * 125000 gives 125 % 60 = 5 seconds and 2 minutes, so "02:05". For 3725000, 62 minutes wrap to
	 * 2, giving "02:05" again.
	 */
	public static String toString(int millis) {

		long second = (millis / 1000) % 60;
		long minute = (millis / (1000 * 60)) % 60;

		return String.format("%02d:%02d", minute, second);
	}
}
