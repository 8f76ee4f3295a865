package com.obvevo.biscootlibrary.testsupport;

import java.io.IOException;

import standin.CatalogServer;
import standin.SignInServer;
import standin.WalletServer;

/**
 * Starts the stand-in servers of stubs/ once per JVM on free loopback ports and points the app's
 * server settings at them. Call before the app's URLutils is loaded.
 */
public final class StandIns {
	public static CatalogServer catalog;
	public static WalletServer wallet;
	public static SignInServer signIn;

	private StandIns() {
	}

	public static synchronized void start() {
		if (catalog != null)
			return;
		try {
			catalog = CatalogServer.start(0);
			wallet = WalletServer.start(0);
			signIn = SignInServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("biscoot.catalog", "http://127.0.0.1:" + catalog.port());
		System.setProperty("biscoot.wallet", "http://127.0.0.1:" + wallet.port() + "/wallet/TransactionListener?");
		System.setProperty("biscoot.signin", "http://127.0.0.1:" + signIn.port() + "/myact/ActionListener");
		System.setProperty("biscoot.signup", "http://127.0.0.1:" + signIn.port() + "/myact/ActionListener");
	}
}
