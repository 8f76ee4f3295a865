/*
 * Shows the activation login for the book whose id comes in the "id" extra, or skips it when the
 * app is already enabled. On success it returns to BookDetailsScreen with the book's "data" extra
 * and the purchase-success flag.
 */
package com.obvevo.biscootlibrary;

import android.content.Intent;
import android.os.Bundle;

import com.calvanor.activation.ActivationScreen;

/** Wallet login for a paid book; on success BookDetailsScreen downloads it. */
public class PaymentActivity extends ActivationScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentID(getIntent().getStringExtra("id"));
		if (isAppEnable()) {
			onLoginSuccess(true);
		} else {
			setupLogin();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activation_login;
	}

	@Override
	protected void onLoginSuccess(boolean alreadyLogin) {
		Intent intent = new Intent(this, BookDetailsScreen.class);
		// Brings back the details screen already in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isSuccessfromPurchase", true);
		intent.putExtra("viaGoogle", false);
		intent.putExtra("data", getIntent().getSerializableExtra("data"));
		startActivity(intent);
		finish();
	}
}
