/*
 * Holds constants for the activation screens: the login transaction prefix, the help and about
 * page addresses, and the no-connection prompt used by the network dialog.
 */
package com.calvanor.activation;

import com.sf.utils.URLutils;

public interface ActivationConstant {
	public final String LOGIN_URL = URLutils.URL_TRANSACTION + "servicename=";
	public final String URL_HELP = "http://www.vendor.example/d2c/books_appdescription.html";
	public final String URL_ABOUT = "http://www.vendor.example/d2c/books_about.html";
	public final String NoInternet = "No internet connectivity available. Please connect to a internet network and try again.\nDo you want to exit ?";
}
