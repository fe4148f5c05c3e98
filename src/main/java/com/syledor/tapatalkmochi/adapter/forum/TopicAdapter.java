/*
 * Keeps one tab's list and grows it page by page. refresh clears the list, puts the child forums
 * first in the common tab, and asks for the first page. Each get_topic answer reaches
 * parseCallBack, which appends its topics and advances mStart; when SubForumAdapter is showing
 * this adapter, it also updates the section title and drops the footer once every topic is loaded.
 * Calling getTopic again fetches the next page. Each answer also refreshes the posting flags and
 * the prefix list that other code reads through the getters.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.Topic;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One tab of a forum: in the common tab its child forums then its topics, in the "TOP" (sticky)
 * and "ANN" (announcement) tabs those topics only, loaded from get_topic in pages of 20.
 */
public class TopicAdapter extends ForumRootAdapter {
	/**
	 * A mixed list with Forum items before Topic items; getView picks the row kind by each item's
	 * type, so the order must hold.
	 */
	private final ArrayList<Object> mDatas = new ArrayList<Object>();
	private final SubForumAdapter subForumAdapter;
	private final String mode;
	/**
	 * Grows by 20 for every answered page, however many topics that page actually held.
	 */
	private int mStart;
	private int mCountPerpage = 20;
	private int totalTopicNum;
	public boolean canPost;
	private boolean canUpload;
	private boolean requirePrefix;
	public ArrayList<HashMap> mPrefixes = new ArrayList<HashMap>();

	public TopicAdapter(Activity c, String url, Forum f, SubForumAdapter subForumAdapter) {
		this(c, url, f, subForumAdapter, "");
	}

	public TopicAdapter(Activity c, String url, Forum f, SubForumAdapter subForumAdapter, String mode) {
		super(c, url);
		mForum = f;
		this.subForumAdapter = subForumAdapter;
		this.mode = mode;
		bmLoader = new Util.BitMapLoader();
		refresh();
	}

	@Override
	public void refresh() {
		mDatas.clear();
		mStart = 0;
		// Only the common tab, whose mode is empty, lists child forums; a forum without children
		// has a null list and adds nothing.
		if (mode.length() == 0 && mForum.getChildForums() != null) {
			mDatas.addAll(mForum.getChildForums());
		}
		notifyDataSetChanged();
		getTopic();
	}

	/** Asks for the next page, topics mStart to mStart + 19. */
	public void getTopic() {
		// loadingMore stays true until parseCallBack takes the answer, whether that answer
		// succeeds or fails.
		loadingMore = true;
		tryTwice = false;
		ArrayList para = new ArrayList();
		para.add(mForum.getId());
		para.add(mStart);
		para.add(mStart + mCountPerpage - 1);
		if (mode.length() > 0) {
			// Only the TOP and ANN tabs send a fourth parameter; the common tab sends three.
			para.add(mode);
		}
		engine.call("get_topic", para);
	}

	@Override
	void parseCallBack(List result) {
		// Answers to other calls on this adapter, such as subscribe_topic sent from a row's
		// dialog, are ignored here.
		if (!result.get(0).equals("get_topic")) {
			return;
		}
		HashMap map = (HashMap) result.get(1);
		loadingMore = false;
		// A false result shows the server's text and removes the footer, leaving mStart and the
		// list as they were.
		if (Boolean.FALSE.equals(map.get("result"))) {
			Toast.makeText(baseContext, Util.text(map.get("result_text")), Toast.LENGTH_LONG).show();
			subForumAdapter.removeFooter();
			return;
		}
		// total_topic_num must arrive as an int; the cast and unboxing rely on it.
		totalTopicNum = (Integer) map.get("total_topic_num");
		canPost = Boolean.TRUE.equals(map.get("can_post"));
		canUpload = Boolean.TRUE.equals(map.get("can_upload"));
		requirePrefix = Boolean.TRUE.equals(map.get("require_prefix"));
		// Each answer replaces the prefixes rather than adding to them.
		mPrefixes.clear();
		if (map.get("prefixes") != null) {
			for (Object prefix : (Object[]) map.get("prefixes")) {
				mPrefixes.add((HashMap) prefix);
			}
		}
		for (Object topic : (Object[]) map.get("topics")) {
			mDatas.add(Topic.createTopicBean((HashMap) topic, bmLoader, cacheFileIcon, baseContext, forumStatus));
		}
		// With 45 topics in all, mStart becomes 20, 40 and then 60, so isFootNeeded gives true,
		// true and then false.
		mStart += mCountPerpage;
		// A tab that is not shown still keeps its data, but leaves the title and the footer to the
		// shown adapter.
		if (subForumAdapter.getCurAdapter() == this) {
			subForumAdapter.setSectionTitle(totalTopicNum);
			if (!isFootNeeded()) {
				subForumAdapter.removeFooter();
			}
		}
		notifyDataSetChanged();
	}

	public boolean isFootNeeded() {
		return mStart < totalTopicNum;
	}

	public int getTotalTopicNum() {
		return totalTopicNum;
	}

	public boolean hasPrefix() {
		return mPrefixes.size() > 0;
	}

	public boolean requiredPrefix() {
		return requirePrefix;
	}

	public boolean canUpload() {
		return canUpload;
	}

	@Override
	public void removeItem(int position) {
		mDatas.remove(position);
		notifyDataSetChanged();
	}

	public void destroy() {
		setOpCancel(true);
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof Forum) {
			return Forum.getForumView((Forum) item, convertView, parent, forumStatus, baseContext);
		}
		return ((Topic) item).getTopicView(convertView, parent, forumStatus, baseContext, this, false);
	}
}
