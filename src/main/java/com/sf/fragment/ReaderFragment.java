/*
 * Shows one chapter of an unpacked book in a WebView, with a toolbar for notes, bookmarks,
 * brightness and sharing. onCreateView reads the chapter index and MetaDataFile from the
 * arguments. It loads a file URL made from the catalog path, the book id, the content folder that
 * getPath finds, and the chapter's start page. It then wires the buttons to the notes database,
 * the BookmarkTable screen, BrightnessFragment and a share intent. The static bookId and scale are
 * shared by every instance: each onCreateView overwrites bookId, and a zoom change on one page
 * becomes the starting zoom of the next page created.
 */
package com.sf.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sf.database.BookMarks;
import com.sf.database.DataBase;
import com.sf.database.ENote;
import com.sf.enums.BookType;
import com.sf.reader.util.BookmarkStore;
import com.sf.reader.util.Chapter;
import com.sf.reader.util.CustomWebViewClient;
import com.sf.reader.util.MetaDataFile;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.obvevo.biscootlibrary.BookmarkTable;
import com.obvevo.biscootlibrary.R;
import com.obvevo.biscootlibrary.ReaderActivity;

import java.io.File;

public class ReaderFragment extends Fragment {
	public static final String ARG_OBJECT = "object";
	public WebView view;
	private ReaderActivity context;
	public static String bookId;
	/**
	 * Position of this chapter in metaDataFile.getChaptersList(); the bookmark, note and refresh
	 * calls all use it.
	 */
	int Index;
	MetaDataFile metaDataFile;
	ImageButton btnAddNote, btnBookmark, btnshowNote, btnSetting, btnShare;
	/**
	 * Initial zoom in percent, as setInitialScale expects. It starts at 250 and onScaleChanged
	 * updates it, so it carries the last zoom to the next fragment created.
	 */
	public static float scale = 250;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.reader_fragment, container,
				false);
		Bundle args = getArguments();
		Index = args.getInt("Index");
		metaDataFile = (MetaDataFile) args.getSerializable("metaDataFile");
		bookId = metaDataFile.getBookID();
		view = (WebView) rootView.findViewById(R.id.detailWebView);
		btnAddNote = (ImageButton) rootView.findViewById(R.id.btnAddNote);
		btnshowNote = (ImageButton) rootView.findViewById(R.id.btnshowNote);
		btnBookmark = (ImageButton) rootView.findViewById(R.id.btnBookmark);
		btnSetting = (ImageButton) rootView.findViewById(R.id.btnSetting);
		btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);
		context = (ReaderActivity) getActivity();
		String path = "file://" + EBookUtils.getHomeCatalogPath(context) + "/" + bookId
				+ "/" + getPath() + "/"
				+ metaDataFile.getChaptersList().get(Index).getStartPage();
		view.loadUrl(path);
		final ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(R.id.helpProgressBar);

		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden only at 100. The activity progress receives progress times
				// 100, so a finished page reports 10000.
				if (progress > 99)
					progressBar.setVisibility(View.GONE);
				context.setProgress(progress * 100);
			}

		};

		// setMixedContentMode exists only from Lollipop on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		view.setInitialScale((int) scale);

		view.setWebChromeClient(webChromeClient);

		view.getSettings().setBuiltInZoomControls(true);
		view.getSettings().setSupportZoom(true);
		view.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
				// The WebView reports scale as a factor, so it is stored as a percentage; for
				// example a newScale of 1.5 becomes 150.
				scale = 100 * newScale;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		refreshBookmark(Index);
		btnAddNote.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				showAddNoteDialog(Index, false, "");
			}
		});
		btnshowNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 
				final Intent intent = new Intent(context, BookmarkTable.class);
				intent.putExtra("KEY_CHECKBOX", R.id.mNote);
				intent.putExtra("KEY_BookType", BookType.SIMPLEBOOK.getValue());
				intent.putExtra("id", bookId);
				startActivity(intent);

			}
		});
		btnBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final BookMarks mBookMarks = new BookMarks();
				mBookMarks.setBookID(bookId);
				mBookMarks.setChapter(metaDataFile.getChaptersList().get(Index)
						.getName());
				mBookMarks.setPageNO(metaDataFile.getChaptersList().get(Index)
						.getStartPage());
				mBookMarks.setTime(System.currentTimeMillis() + "");
				mBookMarks.setBookType(metaDataFile.getBookType());
				// A result other than -1 is reported as an added bookmark and -1 as a deleted one.
				// refreshBookmark then reads the database again to set the button's selected
				// state.
				if (DataBase.insertBookMarks(context, mBookMarks) != -1) {
					CustomToast.showToast("Bookmark Added!!!", context);
				} else {
					CustomToast.showToast("Bookmark Deleted!!!", context);
				}
				refreshBookmark(Index);
			}
		});

		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BrightnessFragment brightnessFragment = new BrightnessFragment();
				brightnessFragment.show(context.getSupportFragmentManager(),
						"Search");
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "I am reading "
						+ metaDataFile.getBookName() + " via "
						+ getActivity().getString(R.string.app_name)
						+ "  Download https://play.google.com/store/apps/details?id="
						+ getActivity().getPackageName());
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
			}
		});
		return rootView;
	}

	/**
	 * Lists the book's folder under the app files directory and returns the first subdirectory
	 * that is not META-INF or mimetype. The listing order is whatever File.list gives, so with
	 * several such folders any one of them may be chosen. It returns null if the folder cannot be
	 * listed or no such directory exists, because the exception is caught and logged.
	 */
	private String getPath() {
		try {
			File internalStorage = getActivity().getApplicationContext()
					.getFilesDir();
			File mFile = new File(internalStorage, bookId);
			String[] files = mFile.list();
			Log.i("DIR", files.toString());

			for (String name : files) {

				File check = new File(mFile + "/" + name);
				if (check.isDirectory()
						&& !(name.equals("META-INF") || name.equals("mimetype"))) {
					Log.i("Folder", name);
					return name;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Exception", "Exception listing directories.");
		}
		return null;

	}

	/**
	 * Returns the last chapter position whose numeric start page is not greater than Index, or 0
	 * if none is. For example, with start pages "0", "5", "9" and Index 6, it returns 1. The start
	 * pages must parse as integers.
	 */
	protected int getPageNumberOnClick() {
		int pageNo = 0;
		for (int i = 0; i < metaDataFile.getChaptersList().size(); i++) {
			if (Index >= Integer.parseInt(metaDataFile.getChaptersList()
					.get(i).getStartPage())) {
				pageNo = i;
			}
		}
		return pageNo;
	}

	/**
	 * Lists the notes that BookmarkStore holds for the given page. With no notes, it shows a toast
	 * instead of a dialog.
	 */
	public void show_book_mark(final int index) {
		final String data[] = BookmarkStore.getPageExtraData(context, index)
				.getAllNotes();
		if (data.length > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Please Select Note");
			// The first entry is pre-checked, so getCheckedItemPosition in the button handlers
			// always points into data.
			builder.setSingleChoiceItems(data, 0, null);
			builder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					int selectedPosition = ((AlertDialog) dialog).getListView()
							.getCheckedItemPosition();
					// Reopens the chosen note in the entry dialog in edit mode.
					showAddNoteDialog(index, true, data[selectedPosition]);
				}
			});
			builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					int selectedPosition = ((AlertDialog) dialog).getListView()
							.getCheckedItemPosition();
					BookmarkStore.deleteNote(context, index,
							data[selectedPosition]);
					Toast.makeText(context, "Note deleted Successfully!!!",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("Cancel", null);
			AlertDialog dialog = builder.create();

			dialog.show();
		} else {
			CustomToast.showToast("Sorry No Note To Show", context);
		}
	}

	private void refreshBookmark(int pageNo) {
		String mPage = metaDataFile.getChaptersList().get(pageNo).getStartPage();
		boolean isBookmarked = false;
		// The button counts as bookmarked if any stored bookmark for this book has the chapter's
		// start page as its page number.
		for (BookMarks mBookMarks : DataBase.getListOFBookMarks(context, bookId)) {
			isBookmarked |= mPage.equals(mBookMarks.getPageNO());
		}
		btnBookmark.setSelected(isBookmarked);
	}

	/**
	 * In add mode, the note is stored with the chapter's name, its start page and the current time
	 * in milliseconds as strings.
	 */
	public void showAddNoteDialog(final int index, boolean isEditMode,
			String intialNote) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(isEditMode ? "Note" : "Enter Note");
		final EditText input = new EditText(context);
		input.setText(intialNote);
		input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		input.setLines(2);
		input.setSingleLine(false);
		alert.setView(input);
		alert.setPositiveButton(isEditMode ? "Edit" : "Save",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Empty or whitespace-only input closes the dialog without saving
						// anything.
						if (!"".equals(input.getText().toString().trim())) {
							if (isEditMode) {
								// TODO UPDATE NOTE
								CustomToast.showToast(
										"Note Edited Successfully!!!", context);
							} else {
								ENote mNote = new ENote();
								mNote.setBookID(metaDataFile.getBookID());
								mNote.setChapterName(metaDataFile
										.getChaptersList().get(index).getName());
								mNote.setNoteString(input.getText().toString());
								mNote.setPageNO(metaDataFile.getChaptersList()
										.get(index).getStartPage() + "");
								mNote.setTime(System.currentTimeMillis() + "");
								if (DataBase.insertNote(context, mNote) != -1) {
									CustomToast.showToast(
											"Note Addeed Successfully!!!",
											context);
								} else {
									CustomToast.showToast("Note not Addeed!!!",
											context);
								}
							}
						}
					}
				});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.show();
	}

	/**
	 * Shows a note read-only as black text on white inside a ScrollView, so long notes can be
	 * scrolled in the dialog.
	 */
	public void showNoteDialog(String text) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Note");
		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(20);
		tv.setPadding(5, 5, 5, 5);
		scrollView.addView(tv);
		tv.setText(text);
		alert.setView(scrollView);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
