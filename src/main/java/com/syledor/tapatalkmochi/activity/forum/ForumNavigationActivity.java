/*
 * Launches the session. It registers itself with the application so the Favourites tab can read
 * mViewScribedTopic, builds the ForumStatus from the address and asks the server for get_config.
 * Only when that answer reaches callBack does it store the config, set the title and add both
 * tabs. Each tab is started with this Intent's extras plus the ForumStatus. A failed call leaves
 * no tabs and shows the error through updateUI.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.Tapatalkpro;
import com.syledor.tapatalkmochi.adapter.forum.ForumActivityStatus;
import com.syledor.tapatalkmochi.adapter.forum.ForumEngine;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.util.TabsUtil4;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The start: opens the forum whose address the Intent carries as data, else the "forum_url"
 * setting, reads its config and shows the Forums and Favourites tabs.
 */
@SuppressWarnings("deprecation")
public class ForumNavigationActivity extends TabActivity implements ForumActivityStatus, ForumEngine.CallBack {
	public static final String APP_TITLE = "Forum Reader";
	private static final int MENU_SETTINGS = 100;
	/** Opens the Favourites tab on the subscribed topics. */
	public boolean mViewScribedTopic;
	private ForumStatus forumStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Tapatalkpro) getApplication()).setTabHostActivity(this);
		mViewScribedTopic = getIntent().getBooleanExtra("viewSubscribedTopic", false);
		String url = getIntent().getDataString();
		if (url == null) {
			// The Intent's data wins, and the stored setting is only the fallback.
			url = PreferenceManager.getDefaultSharedPreferences(this).getString("forum_url", "");
		}
		forumStatus = new ForumStatus(url);
		// The engine is not kept, because its single answer arrives in callBack.
		new ForumEngine(this, forumStatus, this).call("get_config", new ArrayList());
	}

	public void callBack(List result) {
		forumStatus.setConfig((HashMap) result.get(1));
		setTitle(forumStatus.getforumName());
		TabHost host = getTabHost();
		addTab(host, "forum", R.string.forumnavigateactivity_string_FORUMTITLE, TabForumActivity.class);
		addTab(host, "favorites", R.string.forumnavigateactivity_string_SUBSCRIBETITLE, TabFavoritesActivity.class);
		// Favourites is chosen either by the launch extra or by the initial-tab setting, which is
		// compared with its displayed title; otherwise Forums, the first tab added, stays current.
		if (mViewScribedTopic || TapPreferenceActivity.getInitialTab(this).equals(getString(R.string.forumnavigateactivity_string_SUBSCRIBETITLE))) {
			host.setCurrentTabByTag("favorites");
		}
	}

	private void addTab(TabHost host, String tag, int title, Class<?> screen) {
		// Copying this Intent's extras passes on values such as shortcutID and
		// viewSubscribedTopic, and the ForumStatus now carries the config set in callBack.
		Intent intent = new Intent(this, screen).putExtras(getIntent()).putExtra("forumStatus", forumStatus);
		TabHost.TabSpec spec = host.newTabSpec(tag).setContent(intent);
		TabsUtil4.setTabIndicator(spec, Util.prepareTabView(getString(title), this, forumStatus));
		host.addTab(spec);
	}

	public void updateUI(int what, Object data) {
		if (what == 13) {
			Util.showError(this, data);
		}
	}

	/** The tabs' menus start with this one's items. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order 100 places Settings after the tabs' own items, which use order 0.
		menu.add(0, MENU_SETTINGS, 100, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			startActivity(new Intent(this, TapPreferenceActivity.class));
			return true;
		}
		return false;
	}
}
