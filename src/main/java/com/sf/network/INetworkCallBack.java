package com.sf.network;

import java.util.List;

public interface INetworkCallBack {
	/**
	 * Delivers a finished load together with its outcome and page number.
	 */
	public void onDataLoaded(List<?> data, NetworkError error , int pageNumber);
}
