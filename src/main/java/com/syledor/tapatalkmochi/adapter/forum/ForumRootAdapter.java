/*
 * Subclasses supply the rows and parseCallBack; showView, refresh and removeItem do nothing unless
 * a subclass overrides them. forumItemClicked chooses the next screen for a forum.
 * downLoadIconsTopic waits for bmLoader on a background thread before asking the screen to redraw.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.util.Util;

import java.util.List;

/**
 * The base of every forum list. It reads the forum's state from the screen's "forumStatus" extra,
 * reports to the screen through mStatus and reaches the server through engine, whose answers
 * arrive in parseCallBack on the UI thread as [method name, answer].
 */
public abstract class ForumRootAdapter extends BaseAdapter {
	public ForumStatus forumStatus;
	public ListView mListView;
	public Activity baseContext;
	public ForumActivityStatus mStatus;
	public ForumEngine engine;
	public Util.BitMapLoader bmLoader;
	public String cacheFile;
	public String cacheFileIcon;
	public Forum mForum;
	public boolean loadingMore;
	/** Set once a failed call has been tried again; callers clear it before each call. */
	public boolean tryTwice;
	public int mLongclickItemPosition;

	public ForumRootAdapter(Activity c, String url) {
		baseContext = c;
		// The activity must implement ForumActivityStatus, or this cast fails.
		mStatus = (ForumActivityStatus) c;
		forumStatus = (ForumStatus) c.getIntent().getSerializableExtra("forumStatus");
		// Icon names are resolved against this file under the forum's cache path.
		cacheFileIcon = "longterm/" + forumStatus.getCachePath() + "/getForum.cache_pic";
		// The engine is built last because its constructor reads baseContext and forumStatus.
		engine = new ForumEngine(this);
	}

	abstract void parseCallBack(List result);

	public void showView() {
	}

	public void refresh() {
	}

	public void removeItem(int position) {
	}

	/** While cancelled, answers to this list's calls are dropped. */
	public void setOpCancel(boolean cancel) {
		engine.opCancel = cancel;
	}

	public String getLogoNameFromUrl(String url) {
		return Util.getLogoNameFromUrl(url, cacheFileIcon);
	}

	/** A sub-only category with children lists them; any other forum opens its topics. */
	public void forumItemClicked(Forum forum, boolean isShortcut) {
		// A sub-only category whose child list is null falls through to the topic list.
		if (forum.isSubOnly() && forum.getChildForums() != null) {
			((TopicInterface) baseContext).setTabAdapter(new SubOnlyForumAdapter(baseContext, forumStatus.getUrl(), forum));
		} else {
			new SubForumAdapter(baseContext, forumStatus.getUrl(), forum);
		}
	}

	/** Downloads the queued icons and redraws the list once they are all in. */
	public void downLoadIconsTopic() {
		// With nothing queued, no thread starts and no redraw is asked for.
		if (bmLoader.getCount() > 0) {
			bmLoader.startDownload();
			new Thread() {
				public void run() {
					try {
						// The loop covers wakeups that come before every download has ended, and
						// an interrupt ends the thread without a redraw.
						while (!bmLoader.isDownloadFinished()) {
							bmLoader.waitForDownload();
						}
					} catch (InterruptedException e) {
						return;
					}
					// This runs off the UI thread, so the screens post the redraw themselves.
					mStatus.updateUI(14, null);
				}
			}.start();
		}
	}
}
