/*
 * Lists the user's subscribed forums as one mixed list of section headers and Forum rows.
 * Subscriptions stored in the local database for the current forum URL come first, under a
 * category header. When the server supports it, forums returned by the remote
 * "get_subscribed_forum" call follow under a sub-forum header. get_subscribe_forum starts a load,
 * parseCallBack appends the remote part, and removeItem keeps the header counts in step after a
 * deletion. Headers are IItemView objects that draw themselves and cannot be clicked.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.Tapatalkpro;
import com.syledor.tapatalkmochi.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.sqlhelper.SubscribeForumSqlHelper;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeForumAdapter extends ForumRootAdapter {

	ArrayList<Object> forums = new ArrayList<Object>();
	TabFavoritesActivity mContext;
	public static final int SUBSCRIBEFORUM = 0;
	public static final int SUBSCRIBETOPIC = 1;
	View container;
	private int totalSubForumCount;
	private int totalCagetoryCount;

	public SubscribeForumAdapter(Activity context, String url,
			View c) {

		super(context, url);
		mContext = (TabFavoritesActivity) context;
		container = c;
		bmLoader = new Util.BitMapLoader();
		if (mContext.getApplication() != null) {
			Tapatalkpro application = (Tapatalkpro) mContext.getApplication();
			// When the tab host is set to show subscribed topics, nothing is loaded yet. Without
			// an application object, the load runs unconditionally.
			if (!application.getTabHostActivity().mViewScribedTopic)
				get_subscribe_forum();

		} else {
			get_subscribe_forum();
		}

		showView();
	}

	@Override
	void parseCallBack(List result) {

		String methodResult = result.get(0).toString();
		bmLoader.clearDatas();
		if (methodResult.equals("get_subscribed_forum")) {
			loadingMore = false;
			// result holds the method name at index 0 and, at index 1, a map whose "forums" entry
			// is an array of forum maps. Remote rows follow any database rows, and their header is
			// added only when the array is not empty.
			HashMap forums_hashMap = (HashMap) result.get(1);
			Object[] forum_raw_data = (Object[]) forums_hashMap.get("forums");
			totalSubForumCount = forum_raw_data.length;
			if (forum_raw_data.length > 0)
				forums.add(new SubForumSectionView());
			for (int i = 0; i < forum_raw_data.length; i++) {
				HashMap hashMap = (HashMap) forum_raw_data[i];
				Forum forum_bean = Forum.createForumBean(hashMap, forumStatus,
						mContext, bmLoader, cacheFileIcon, null);
				forums.add(forum_bean);
			}
			updateSubscribe();
			mContext.removeFootView();
			// The list is empty only when neither the database nor the server gave a forum, since
			// each header is added together with its rows.
			if (forums.size() == 0)
				Toast.makeText(mContext,
						mContext.getString(R.string.no_subscribe_forum_message),
						Toast.LENGTH_LONG).show();
			setOpCancel(false);

		}
		// Runs for every callback, whatever its method name.
		downLoadIconsTopic();
	}

	public void get_subscribe_forum() {

		notifyDataSetChanged();

		SubscribeForumSqlHelper dbHelper = new SubscribeForumSqlHelper(
				mContext, mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext.getString(R.string.database_version)));

		ArrayList<Forum> categoriesForumList = dbHelper.get(forumStatus
				.getUrl());

		// The category header and the stored subscriptions go in before any remote rows, so they
		// head the list.
		if (categoriesForumList != null & categoriesForumList.size() > 0) {
			totalCagetoryCount = categoriesForumList.size();
			categorySectionView = new CategorySectionView();
			forums.add(categorySectionView);
			forums.addAll(categoriesForumList);
		}
		updateSubscribe();
		// Servers at API level 3 or above that allow forum subscriptions get the remote call.
		// Otherwise the load ends here, and a Handler on the calling thread removes the footer 100
		// ms later, printing any failure.
		if (forumStatus.getApiLevel() >= 3 && forumStatus.isSubscribeForum()) {
			loadingMore = true;
			tryTwice = false;
			ArrayList para = new ArrayList();
			engine.call("get_subscribed_forum", para);
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						mContext.removeFootView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, 100);
		}
	}

	/**
	 * Rebuilds the list from the database alone, without headers. When the database holds nothing,
	 * the status object gets update 13 with an error message instead.
	 */
	public void updateData() {
		forums.clear();

		SubscribeForumSqlHelper dbHelper = new SubscribeForumSqlHelper(
				mContext, mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext.getString(R.string.database_version)));

		ArrayList<Forum> categoriesForumList = dbHelper.get(forumStatus
				.getUrl());

		if (categoriesForumList != null & categoriesForumList.size() > 0) {
			forums.addAll(categoriesForumList);
		} else {
			HashMap map = new HashMap();
			map.put("errormessage", mContext
					.getString(R.string.SubscribeTopicAdapter_errormsg_forum));
			mStatus.updateUI(13, map);
		}

		updateSubscribe();
	}

	@Override
	public void showView() {
		mContext.setContentView(container);

	}

	@Override
	public void refresh() {
		refreshForum();
	}

	/**
	 * The list is cleared first because get_subscribe_forum only appends.
	 */
	public void refreshForum() {
		setOpCancel(false);
		forums.clear();
		get_subscribe_forum();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return forums.size();
	}

	@Override
	public Object getItem(int position) {
		return forums.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position) instanceof Forum ? Forum.getForumView(
				(Forum) getItem(position), convertView, parent, forumStatus,
				mContext) : ((IItemView) getItem(position)).getItemView();
	}

	public void clearAll() {
		forums.clear();
		notifyDataSetChanged();

	}

	@Override
	public void removeItem(int postion) {

		// The database is read again so the category count and header follow its current contents.
		SubscribeForumSqlHelper dbHelper = new SubscribeForumSqlHelper(
				mContext, mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext.getString(R.string.database_version)));
		ArrayList<Forum> categoriesForumList = dbHelper.get(forumStatus
				.getUrl());

		forums.remove(postion);
		if (categoriesForumList.size() == 0)
			forums.remove(categorySectionView);

		// With N categories, the list has its header at 0, categories at 1 to N, the sub-forum
		// header at N+1, then sub-forums. For N=3, removing position 5 (5 > 4) lowers the
		// sub-forum count, while removing position 2 resets the category count from the database.
		// Without categories, every removal lowers the sub-forum count.
		if (totalCagetoryCount > 0) {
			if (postion > totalCagetoryCount + 1) {
				totalSubForumCount--;
			} else {
				totalCagetoryCount = categoriesForumList.size();
			}
		} else
			totalSubForumCount--;
		notifyDataSetChanged();

	}

	@Override
	public boolean isEnabled(int pos) {
		return getItem(pos) instanceof Forum;
	}

	/**
	 * Exceptions from refreshing the list are printed rather than thrown.
	 */
	public void updateSubscribe() {

		try {
			initialView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SubForumSectionView implements IItemView {
		TextView sectionView;

		@Override
		public View getItemView() {
			// The TextView is inflated once and reused, but its text is set on each call. A header
			// therefore shows the current count after notifyDataSetChanged.
			if (sectionView == null)
				sectionView = (TextView) mContext.getLayoutInflater().inflate(
						R.layout.sectiontitle, null);
			sectionView.setText(String.format(
					mContext.getString(R.string.total_subscribe_subforum),
					totalSubForumCount));
			sectionView.setGravity(Gravity.RIGHT);
			return sectionView;
		}
	}
	
	CategorySectionView categorySectionView;
	private class CategorySectionView implements IItemView {
		TextView categorySectionView;

		@Override
		public View getItemView() {
			if (categorySectionView == null)
				categorySectionView = (TextView) mContext.getLayoutInflater().inflate(
						R.layout.sectiontitle, null);
			// On servers where forumStatus.isBB() is true, the category header uses the sub-forum
			// wording.
			if(!forumStatus.isBB())
			categorySectionView.setText(String.format(
					mContext.getString(R.string.total_subscribe_category),
					totalCagetoryCount));
			else
				categorySectionView.setText(String.format(
						mContext.getString(R.string.total_subscribe_subforum),
						totalCagetoryCount));
				
			categorySectionView.setGravity(Gravity.RIGHT);
			return categorySectionView;
		}
	}

	public void initialView() {
		notifyDataSetChanged();
		
	}

	

}
