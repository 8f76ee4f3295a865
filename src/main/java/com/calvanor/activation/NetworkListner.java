/*
 * Callback that receives the response body stream of a finished request; ActivationScreen
 * implements it.
 */
package com.calvanor.activation;

import java.io.InputStream;

public interface NetworkListner {
	public void onComplete(InputStream inputStream);
}
