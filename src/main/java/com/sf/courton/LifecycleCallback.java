package com.sf.courton;

/**
 * Implementers get one call when the view is shown and one when it is removed.
 */
public interface LifecycleCallback {

	void onDisplayed();
	
	void onRemoved();
}
