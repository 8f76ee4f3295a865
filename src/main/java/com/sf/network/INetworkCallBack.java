package com.sf.network;

import java.util.List;

public interface INetworkCallBack {
	/**
	 * Delivers a finished load together with its outcome and the code the request was made with.
	 */
	public void onDataLoaded(List<?> data, NetworkError error , int responceCode);
}
