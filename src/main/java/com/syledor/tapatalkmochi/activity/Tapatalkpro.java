/*
 * Sets up app-wide state once per process: Util gets the files directory, and a default
 * CookieManager keeps the session's cookies for java.net connections.
 */
package com.syledor.tapatalkmochi.activity;

import android.app.Application;

import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;

/** The app: its storage for caches, the forum session's cookies, and the tab host on screen. */
public class Tapatalkpro extends Application {
	/**
	 * The tab host registers itself here so tab screens can read its state through the
	 * application.
	 */
	private ForumNavigationActivity tabHostActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		Util.init(getFilesDir());
		CookieHandler.setDefault(new CookieManager());
	}

	public ForumNavigationActivity getTabHostActivity() {
		return tabHostActivity;
	}

	public void setTabHostActivity(ForumNavigationActivity activity) {
		tabHostActivity = activity;
	}
}
