/*
 * Runs the main screen: a navigation drawer holding a language list, a genre list and menu
 * entries, plus an audio/ebook radio choice that decides which content fragment fills the
 * container. Drawer clicks and genre picks set mCurrentTag, title and genreID, then replay the
 * radio choice through onCheckedChanged, which calls detachCurrent to attach or add the fragment
 * for that tag and detach the others. The language and genre lists are requested with loadData in
 * onCreate and filled when onDataLoaded receives the matching request code. Closing the drawer
 * checks whether the application's language code changed and, if so, rebuilds the home fragments.
 * A static reference exposes the live activity between onCreate and onDestroy.
 */
package com.obvevo.biscootlibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.calvanor.activation.About;
import com.calvanor.activation.Help;
import com.sf.adapter.GenreAdapter;
import com.sf.adapter.LanguageAdapter;
import com.sf.customViews.CustomText;
import com.sf.download.DownloadService;
import com.sf.fragment.AudioBookFragment;
import com.sf.fragment.BaseFragment;
import com.sf.fragment.EBookFragment;
import com.sf.fragment.GenreFragment;
import com.sf.fragment.LoginFragment;
import com.sf.fragment.RecommendationFragment;
import com.sf.network.LangugeData;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.network.SFTask;
import com.sf.network.TopSearchKey;
import com.sf.utils.Constants;
import com.sf.utils.CustomToast;
import com.sf.utils.EBookUtils;
import com.sf.utils.TextSizeUtils;
import com.sf.utils.URLutils;

import java.util.List;

public class Home extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, Constants {
    /**
     * Request codes handed to loadData and compared against ResponceCode in onDataLoaded to tell
     * which list a response belongs to.
     */
    private int LangaugeCode = 100;
    private int GenreCode = 101;
    private int TopTitle = 102;
    private int Recommendation = 103;
    /**
     * Language code seen at creation or at the last drawer close; onDrawerClosed compares it with
     * the application's current code to detect a language change.
     */
    public String localLangCode = "";
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    FrameLayout mScrollView;
    ListView mLanguageListView;
    ListView mGenreListView;
    /**
     * The fragment tags detachCurrent manages in the container; spellings must match
     * createFragment and the values assigned to mCurrentTag.
     */
    private String[] mTag = {"audiohome", "eBookhome", "recomendation", "top", "genre"};
    /**
     * Screen currently shown; "home" is not itself a fragment tag but stands for audiohome or
     * eBookhome depending on the radio choice.
     */
    private String mCurrentTag = "home";
    private static Home mHome = null;
    /**
     * Title and genre id handed to Recommendation and Genre fragments through their bundles;
     * genreID is only set when a genre row is clicked.
     */
    private String title = "Recommendation";
    private String genreID = "";

    EbookAppplication mApplication;

    Intent mIntent = null;

    /**
     * Returns the live activity or null.
     */
    public static Home getInstance() {
        return mHome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so getInstance returns this activity for the rest of its life;
        // onDestroy clears it.
        mHome = this;
        URLutils.initalize(this);
        setUPActionBar("Home", false);
        setContentView(R.layout.home);
        TrackEvent(URLutils.screen, "NA", "Home Audio & Ebooks");
        mApplication = EbookAppplication.getInstance();
        localLangCode = mApplication.getmLangCode();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mScrollView = (FrameLayout) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */mDrawerLayout, /*
                                                                                           * DrawerLayout object
														   */
				R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.app_name, /* "open drawer" description for accessibility */
				R.string.home /* "close drawer" description for accessibility */
		) {
            // Runs when the drawer finishes closing, so a language chosen inside the drawer takes
            // effect only after it closes.
            @Override
            public void onDrawerClosed(View view) {
                mMenuButton.setImageResource(R.drawable.listmenu);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                // A language change is detected by comparing the cached code with the
                // application's; after tracking, the cache is updated so the next close does not
                // fire again.
                if (!localLangCode.equalsIgnoreCase(mApplication.getmLangCode())) {
                    TrackEvent(URLutils.click, "Language", "Language~" + mApplication.getmLangCode());
                    localLangCode = mApplication.getmLangCode();
                    // On the home screen both home fragments are detached in their own transaction
                    // first; the attach queued afterwards by onCheckedChanged then recreates the
                    // shown fragment's view under the new language.
                    if (mCurrentTag.equalsIgnoreCase("home")) {
                        FragmentManager mFragmentManager = getSupportFragmentManager();
                        FragmentTransaction mTracTransaction = mFragmentManager.beginTransaction();
                        Fragment meBookHome = mFragmentManager.findFragmentByTag("eBookhome");
                        if (meBookHome != null) {
                            mTracTransaction.detach(meBookHome);
                        }
                        Fragment mFragment = mFragmentManager.findFragmentByTag("audiohome");
                        if (mFragment != null) {
                            mTracTransaction.detach(mFragment);
                        }
                        mTracTransaction.commit();
                    }
                    // Replays the current radio choice so the visible screen is re-shown; for
                    // non-home screens no detach happens beforehand.
                    if (mAudio.isChecked()) {
                        onCheckedChanged(null, R.id.mAudio);
                    } else {
                        onCheckedChanged(null, R.id.mEbook);
                    }

                } else if (mCurrentTag.equalsIgnoreCase("home")) {
                    if (mAudio.isChecked()) {
                        onCheckedChanged(null, R.id.mAudio);
                    } else {
                        onCheckedChanged(null, R.id.mEbook);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                TrackEvent(URLutils.click, "Menu button", "Home");

                // Adapters are refreshed each time the drawer opens, since the lists may be null
                // until their data arrives.
                if (mLanguageListView.getAdapter() != null) {
                    ((BaseAdapter) mLanguageListView.getAdapter()).notifyDataSetChanged();
                }
                if (mGenreListView.getAdapter() != null) {
                    ((BaseAdapter) mGenreListView.getAdapter()).notifyDataSetChanged();
                }
                mMenuButton.setImageResource(R.drawable.listmenuhover);

                mDrawerToggle.setDrawerIndicatorEnabled(true);
                invalidateOptionsMenu();
            }
        };
        mMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu button toggles the drawer manually and swaps its icon between the
                // normal and hover images to match.
                if (mDrawerLayout.isDrawerOpen(mScrollView)) {
                    mDrawerLayout.closeDrawer(mScrollView);
                    mMenuButton.setImageResource(R.drawable.listmenu);

                } else {
                    mDrawerLayout.openDrawer(mScrollView);
                    mMenuButton.setImageResource(R.drawable.listmenuhover);

                }
            }
        });

        mLanguageListView = (ListView) findViewById(R.id.mListView);
        mGenreListView = (ListView) findViewById(R.id.mListView1);

        mGenreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click makes the genre screen current, storing the row's name as title and
                // its code as genreID (also saved on the application), then replays the radio
                // choice so the genre fragment is shown for the selected content type.
                if (mGenreListView.getAdapter() != null) {

                    GenreAdapter mGenreAdapter = (GenreAdapter) mGenreListView.getAdapter();
                    LangugeData mData = (LangugeData) mGenreAdapter.getItem(position);
                    title = mData.getLangName();
                    mCurrentTag = "genre";
                    genreID = mData.getLangCode();
                    mApplication.setGenReID(genreID);
                    if (mAudio.isChecked()) {
                        onCheckedChanged(null, R.id.mAudio);
                    } else {
                        onCheckedChanged(null, R.id.mEbook);
                    }
                    TrackEvent(URLutils.click, "Genre", "Genre~" + mData.getLangCode());

                }
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Audio is the default tab when the screen opens.
        mAudio.setChecked(true);
        initializeSlider();
        // Both lists are requested at startup; their codes route the responses to the right
        // ListView in onDataLoaded.
        loadData(URLutils.mBaseURL + URLutils.getLanguage + URLutils.mLastCommon, LangaugeCode, ParserDecider.LANGUAGE);
        loadData(URLutils.mBaseURL + URLutils.getGenre + URLutils.mLastCommon, GenreCode, ParserDecider.GENRE);

        startService(new Intent(this, DownloadService.class));
        
        TopSearchKey mTopSearchKey = new TopSearchKey(this);
        // The executor path is taken only from Honeycomb on; older platform versions use plain
        // execute.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
        	mTopSearchKey.executeOnExecutor(SFTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
        	mTopSearchKey.execute(new Void[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHome = null;
    }

    private long back_pressed;

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mScrollView)) {
            closeDrawer();
        } else {
            // Exit needs two presses within 2000 ms: first press at t=10000 shows the toast and
            // stores 10000; a second at t=11500 passes since 12000 > 11500, while one at t=12500
            // shows the toast again. back_pressed starts at 0, so the first press always shows the
            // toast.
            if (back_pressed + 2000 > System.currentTimeMillis())
                super.onBackPressed();
            else
                CustomToast.showToast("Press once again to exit!", Home.this);
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Scales the drawer's text views, then routes every drawer entry's click to onClick.
     */
    public void initializeSlider() {
        ViewGroup mGroup = (ViewGroup) findViewById(R.id.mainWrapper);
        setNewSize(mGroup);
        findViewById(R.id.txtHome).setOnClickListener(this);
        findViewById(R.id.mGenre).setOnClickListener(this);
        findViewById(R.id.mHelp).setOnClickListener(this);
        findViewById(R.id.mRateUs).setOnClickListener(this);
        findViewById(R.id.mLibrary).setOnClickListener(this);
        findViewById(R.id.mTopTitles).setOnClickListener(this);
        findViewById(R.id.mRecommendation).setOnClickListener(this);
        findViewById(R.id.mLangauge).setOnClickListener(this);
        findViewById(R.id.mShareApp).setOnClickListener(this);
        findViewById(R.id.mAboutUs).setOnClickListener(this);
        findViewById(R.id.mSignIn).setOnClickListener(this);
    }

    /**
     * Walks the view tree recursively, resizing each CustomText; the argument must be a ViewGroup,
     * which holds for recursive calls since only ViewGroup children are descended into.
     */
    public void setNewSize(View mView) {
        int mChildCount = ((ViewGroup) mView).getChildCount();
        for (int i = 0; i < mChildCount; i++) {
            View mChild = ((ViewGroup) mView).getChildAt(i);
            if (mChild instanceof CustomText) {
                TextSizeUtils.setNewSizewithTen(Home.this, (CustomText) mChild);
            } else if (mChild instanceof ViewGroup) {
                setNewSize(mChild);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first chance at the item; only items it does not consume reach
        // the base class.
        return mDrawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode) {
        // Any result other than SUCCESS is dropped, leaving the list's adapter null so a later
        // drawer click calls loadData again.
        if (mNetworkError == NetworkError.SUCCESS) {
            if (ResponceCode == LangaugeCode) {
                // The language list is made visible on arrival; its height adjustment is posted
                // with a 1000 ms delay instead of running right after setAdapter.
                mLanguageListView.setVisibility(View.VISIBLE);
                mLanguageListView.setAdapter(new LanguageAdapter((List<LangugeData>) mListOfData, LayoutInflater.from(this)));
                mLanguageListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EBookUtils.setListViewHeightBasedOnChildren(mLanguageListView);
                    }
                }, 1000);

            } else if (ResponceCode == GenreCode) {
                // The genre list keeps its current visibility; the Genre drawer entry toggles it.
                mGenreListView.setAdapter(new GenreAdapter((List<LangugeData>) mListOfData, LayoutInflater.from(this)));
            } else if (ResponceCode == Recommendation) {

            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.mAudio:
            TrackEvent(URLutils.click, "Audio Book", "Home");
            // "home" resolves to the home fragment for the chosen type; any other tag is kept, so
            // switching type on a list screen re-shows the same screen with the new content type.
            if (mCurrentTag.equalsIgnoreCase("home")) {
                detachCurrent("audiohome", "ab");
            } else {

                detachCurrent(mCurrentTag, "ab");
            }
            break;
        case R.id.mEbook:
            TrackEvent(URLutils.click, "Ebook", "Home");
            if (mCurrentTag.equalsIgnoreCase("home")) {
                detachCurrent("eBookhome", "eb");
            } else {

                detachCurrent(mCurrentTag, "eb");
            }
            break;
        default:
            break;
        }

    }

    /**
     * Builds one transaction that attaches or adds the fragment for tag and detaches every other
     * tag in mTag that exists, so at most one of them stays attached; a tag outside mTag would
     * detach all and attach none.
     */
    private void detachCurrent(String tag, String cType) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mTracTransaction = mFragmentManager.beginTransaction();
        for (String temp : mTag) {
            if (temp.equalsIgnoreCase(tag)) {
                Fragment mFragment = mFragmentManager.findFragmentByTag(tag);
                if (mFragment != null) {

                    // An already added Recommendation or Genre fragment gets its new title and
                    // type through setMyArgument rather than setArguments, as the support library
                    // rejects setArguments once a fragment is active. The top and recomendation
                    // tags both hold RecommendationFragment, so both take this path.
                    if (mFragment instanceof RecommendationFragment) {

                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", title);
                        mBundle.putString("cType", cType);
                        mBundle.putBoolean("isFullScreen", true);
                        ((RecommendationFragment) mFragment).setMyArgument(mBundle);
                    } else if (mFragment instanceof GenreFragment) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", title);
                        mBundle.putString("cType", cType);
                        mBundle.putString("genreID", genreID);
                        mBundle.putBoolean("isFullScreen", true);
                        ((GenreFragment) mFragment).setMyArgument(mBundle);
                    }
                    mTracTransaction.attach(mFragment);
                } else {
                    // Only reached for tags in mTag, all of which createFragment handles, so the
                    // fragment added here is never null.
                    mFragment = createFragment(tag, cType);
                    mTracTransaction.add(R.id.containner, mFragment, tag);
                }
            } else {
                Fragment mFragment = mFragmentManager.findFragmentByTag(temp);
                if (mFragment != null) {
                    mTracTransaction.detach(mFragment);

                }
            }
        }
        // The drawer is closed after every screen switch, whichever entry triggered it.
        mTracTransaction.commit();
        closeDrawer();
    }

    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mScrollView)) {
            mDrawerLayout.closeDrawer(mScrollView);
            mMenuButton.setImageResource(R.drawable.listmenu);

        }
    }

    /**
     * Builds a new fragment for a tag: the two home tags get no arguments, while the list screens
     * get title, content type and isFullScreen=true, plus genreID for genre. An unmatched tag
     * returns null.
     */
    private Fragment createFragment(String tag, String cType) {
        BaseFragment fragment = null;
        if (tag.equalsIgnoreCase("audiohome")) {
            fragment = new AudioBookFragment();
        } else if (tag.equalsIgnoreCase("eBookhome")) {
            fragment = new EBookFragment();
        } else if (tag.equalsIgnoreCase("recomendation")) {
            fragment = new RecommendationFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("title", "Recommendations");
            mBundle.putString("cType", cType);
            mBundle.putBoolean("isFullScreen", true);
            fragment.setArguments(mBundle);
        } else if (tag.equalsIgnoreCase("top")) {
            fragment = new RecommendationFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("title", "Top Titles");
            mBundle.putString("cType", cType);
            mBundle.putBoolean("isFullScreen", true);
            fragment.setArguments(mBundle);
        } else if (tag.equalsIgnoreCase("genre")) {
            fragment = new GenreFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("title", title);
            mBundle.putString("genreID", genreID);
            mBundle.putString("cType", cType);
            mBundle.putBoolean("isFullScreen", true);
            fragment.setArguments(mBundle);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtHome:
            closeDrawer();
            mCurrentTag = "home";
            // Returning home clears the genre id stored on the application.
            mApplication.setGenReID("");
            if (mAudio.isChecked()) {
                onCheckedChanged(null, R.id.mAudio);
            } else {
                onCheckedChanged(null, R.id.mEbook);
            }
            break;
        case R.id.mLangauge: {
            TrackEvent(URLutils.screen, "Language","Menu");
            // With data loaded, the click toggles the list: the arrow icon is chosen from the
            // visibility before the toggle (visible gives minimized, then the list is hidden).
            // Without an adapter the click retries the download instead. The clicked view must be
            // a CustomText for the cast.
            if (mLanguageListView.getAdapter() != null) {
                int drawable = 0;
                if (mLanguageListView.getVisibility() == View.VISIBLE) {
                    drawable = R.drawable.ic_menu_expander_movies_minimized_light;
                } else {
                    drawable = R.drawable.ic_menu_expander_movies_maximized_light;
                }
                CustomText mtxt = (CustomText) v;
                mtxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawable), null);
                EBookUtils.setListViewHeightBasedOnChildren(mLanguageListView);
                mLanguageListView.setVisibility(mLanguageListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                loadData(URLutils.mBaseURL + URLutils.getLanguage + URLutils.mLastCommon, LangaugeCode,
                        ParserDecider.LANGUAGE);
            }
            break;
        }
        case R.id.mGenre: {
            TrackEvent(URLutils.screen, "Genre","Menu");
            // Same toggle-or-reload rule as the language entry, applied to the genre list.
            if (mGenreListView.getAdapter() != null) {
                int drawable = 0;
                if (mGenreListView.getVisibility() == View.VISIBLE) {
                    drawable = R.drawable.ic_menu_expander_movies_minimized_light;
                } else {
                    drawable = R.drawable.ic_menu_expander_movies_maximized_light;
                }
                CustomText mtxt = (CustomText) v;
				EBookUtils.setListViewHeightBasedOnChildren(mGenreListView);
                mtxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawable), null);
                mGenreListView.setVisibility(mGenreListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                loadData(URLutils.mBaseURL + URLutils.getGenre + URLutils.mLastCommon, GenreCode, ParserDecider.GENRE);
            }

            break;
        }

        case R.id.mLibrary: {
            mIntent = new Intent(Home.this, UserLibrary.class);
            startActivity(mIntent);
            break;
        }
        case R.id.mRecommendation:
            // Recommendations and Top Titles share RecommendationFragment and differ by tag and
            // title; the radio choice is replayed to show the chosen one.
            title = "Recommendation";
            // "recomendation" must match the spelling in mTag and createFragment.
            mCurrentTag = "recomendation";
            if (mAudio.isChecked()) {
                onCheckedChanged(null, R.id.mAudio);
            } else {
                onCheckedChanged(null, R.id.mEbook);
            }
            break;
        case R.id.mTopTitles:
            title = "Top Titles";
            mCurrentTag = "top";
            if (mAudio.isChecked()) {
                onCheckedChanged(null, R.id.mAudio);
            } else {
                onCheckedChanged(null, R.id.mEbook);
            }
            break;
        case R.id.mHelp: {
            mIntent = new Intent(Home.this, Help.class);
            mIntent.putExtra("name", "Help");
            startActivity(mIntent);
            break;
        }
        case R.id.mShareApp:
        	shareApp();
            break;
        case R.id.mRateUs:
        	rateApp();
            break;
        case R.id.mAboutUs: {
            mIntent = new Intent(Home.this, About.class);
            mIntent.putExtra("name", "About Us");
            startActivity(mIntent);
            break;
        }
        case R.id.mSignIn:
            closeDrawer();
            // Sign-in opens as a dialog fragment over the current screen after the drawer closes.
            new LoginFragment().show(getSupportFragmentManager(), "Sign In");
            break;
        }
    }
    /**
     * Shares a plain-text message carrying the store page built from this package name; the
     * system's send chooser handles delivery.
     */
    void shareApp(){
    	Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Tries the market scheme first and falls back to the web store page for the same package when
     * no installed app handles it.
     */
    void rateApp(){
    	Uri uri = Uri.parse("market://details?id=" + getPackageName());
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	  try {
    	    startActivity(goToMarket);
    	  } catch (ActivityNotFoundException e) {
    	    startActivity(new Intent(Intent.ACTION_VIEW,
    	        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
    	  }
    }

}
