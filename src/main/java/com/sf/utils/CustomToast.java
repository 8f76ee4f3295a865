/*
 * Shows a long-duration toast whose view is the app's toast layout, with the message written into
 * its CustomText.
 */
package com.sf.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.sf.customViews.CustomText;
import com.obvevo.biscootlibrary.R;

public class CustomToast {

	public static void showToast(String message, Activity mActivity) {

		// Inflated with no parent because the Toast takes the view as its own content.
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.toast,
				null);

		CustomText mText = (CustomText) mView.findViewById(R.id.txttype);

		mText.setText(message);

		Toast mToast = new Toast(mActivity);
		mToast.setView(mView);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();

	}
}
