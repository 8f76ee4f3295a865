/*
 * Shows the audio-book home list, fetching it over the network and falling back to a retry panel
 * on errors. onCreate records the current app language. onCreateView refetches when that language
 * has changed or nothing is cached; otherwise it replays the cached result through onDataLoaded.
 * The retry button and onDataLoaded switch between the list container and the retry panel. The
 * progress bar is shown while a request runs and hidden once any outcome arrives.
 */
package com.sf.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sf.adapter.HomeAdapter;
import com.sf.customViews.CustomText;
import com.sf.network.Data;
import com.sf.network.NetworkError;
import com.sf.network.ParserDecider;
import com.sf.utils.URLutils;
import com.obvevo.biscootlibrary.EbookAppplication;
import com.obvevo.biscootlibrary.R;

import java.util.List;

public class AudioBookFragment extends BaseFragment {

    ListView mView;
    NetworkError mError;
    private CustomText mtxtMessage;
    private LinearLayout retryContainer;

    private FrameLayout mListContainer;
    /**
     * Holds the last successfully loaded list. It survives view recreation because it lives on the
     * fragment, not on the view.
     */
    List<Data> mListData = null;
    private ProgressBar mBar;
    /**
     * Language code the cached list was loaded for, compared with the app's current code each time
     * the view is created.
     */
    private String localLangCode = "";

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        localLangCode = EbookAppplication.getInstance().getmLangCode();


    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#setArguments(android.os.Bundle)
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.listview, container, false/*
                                                                             * attachToRoot
																			 */);
        mView = (ListView) mRootView.findViewById(R.id.mListView);
        mBar = (ProgressBar) mRootView.findViewById(R.id.progressBar1);
        mBar.setVisibility(View.VISIBLE);

        initlize(mRootView);
        // A language switch while this fragment had no view invalidates the cache, so the list is
        // refetched with the new code rather than replayed.
        if (!localLangCode.equalsIgnoreCase(EbookAppplication.getInstance().getmLangCode())) {
            localLangCode = EbookAppplication.getInstance().getmLangCode();
            loadData(
                    URLutils.mBaseURL + URLutils.gethomecontent + URLutils.catidAudio + "&lang="
                            + localLangCode + URLutils.mLastCommon, -1, ParserDecider.AUDIO);

        } else {
            // Without a cached list a fetch is needed. With one, the stored list and error are fed
            // back so the new view shows the same state without a request.
            if (mListData == null) {
                loadData(
                        URLutils.mBaseURL + URLutils.gethomecontent + URLutils.catidAudio + "&lang="
                                + localLangCode + URLutils.mLastCommon, -1, ParserDecider.AUDIO);

            } else
                onDataLoaded(mListData, mError, -1);

        }
        return mRootView;
    }

    private void initlize(View mRootView) {

        mListContainer = (FrameLayout) mRootView.findViewById(R.id.listContainer);
        retryContainer = (LinearLayout) mRootView.findViewById(R.id.refreshContainer);
        mtxtMessage = (CustomText) mRootView.findViewById(R.id.message);

        mRootView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reload();

            }
        });
    }

    private void showRefresh(String mtitle) {

        mtxtMessage.setText(mtitle);
        mListContainer.setVisibility(View.GONE);
        retryContainer.setVisibility(View.VISIBLE);
    }

    private void showList() {
        // The adapter is cleared so stale rows are not shown while the retry request runs.
        mView.setAdapter(null);
        mListContainer.setVisibility(View.VISIBLE);
        retryContainer.setVisibility(View.GONE);
        mBar.setVisibility(View.VISIBLE);

    }

    private void reload() {
        showList();
        loadData(
                URLutils.mBaseURL + URLutils.gethomecontent + URLutils.catidAudio + "&lang=" + localLangCode
                        + URLutils.mLastCommon, -1, ParserDecider.AUDIO);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onDataLoaded(List<?> mListOfData, NetworkError mNetworkError, int ResponceCode) {

        mError = mNetworkError;
        // mNetworkError must not be null, since switching on a null enum throws
        // NullPointerException. Any value without a case here only hides the progress bar.
        switch (mNetworkError) {
            case NO_CONNECTION:
                showRefresh(getResources().getString(R.string.noInternetConnection));
                break;
            case NO_DATA:
                showRefresh(getResources().getString(R.string.noData));
                break;
            case TIME_OUT:
                showRefresh(getResources().getString(R.string.slowInternet));
                break;
            case NETWORK_ERROR:
                showRefresh(getResources().getString(R.string.networkErro));
                break;

            case SUCCESS:
                // Only a successful load replaces the cache. After a failed reload, mListData
                // still holds the earlier list while mError records the failure.
                mListData = (List<Data>) mListOfData;
                mView.setAdapter(new HomeAdapter(getActivity(), mListData, LayoutInflater.from(getActivity())));
                break;

        }

        mBar.setVisibility(View.GONE);

    }

}
