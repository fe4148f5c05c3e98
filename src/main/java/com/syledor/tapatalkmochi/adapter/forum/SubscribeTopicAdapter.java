/*
 * Shows the user's subscribed topics, fetched page by page from the remote "get_subscribed_topic"
 * call, under a header row with the total count. get_subscribe_topic requests the page starting at
 * mStart, and parseCallBack appends its topics and advances mStart. The activity's footer stays
 * until no page is left. refresh resets the list to its header and starts again from the first
 * page.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalkmochi.bean.Topic;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeTopicAdapter extends ForumRootAdapter {
	ArrayList<Object> mDatas = new ArrayList<Object>();
	TabFavoritesActivity mContext;
	private int total_topic_count;
	public boolean loadingMore = false;
	private int mStart = 0;
	/**
	 * With paging, the call sends inclusive start and end indices: the first page asks for 0 to
	 * 19, the next for 20 to 39.
	 */
	private int mCountPerpage = 20;

	public SubscribeTopicAdapter(Activity context, String url,
			ListView listView) {
		super(context, url);
		mContext = (TabFavoritesActivity) context;
		mListView = listView;
		bmLoader = new Util.BitMapLoader();
		mDatas.add(new TopicSectionView());
		get_subscribe_topic();

	}

	@Override
	void parseCallBack(List result) {

		String methodResult = result.get(0).toString();
		bmLoader.clearDatas();

		if (methodResult.equals("get_subscribed_topic")) {
			HashMap topics_hashMap = (HashMap) result.get(1);
			// A map with "result" false ends the load: the footer is removed and the list is left
			// unchanged.
			if (topics_hashMap.containsKey("result"))
				if (!((Boolean) topics_hashMap.get("result")).booleanValue()) {
					mContext.removeFootView();
					return;
				}
			Object[] topic_raw_data = (Object[]) topics_hashMap.get("topics");
			total_topic_count = ((Integer) topics_hashMap
					.get("total_topic_num")).intValue();
			// mStart advances a full page even when fewer topics came back.
			mStart = mStart + mCountPerpage;
			if (topic_raw_data != null && topic_raw_data.length > 0) {
				for (int i = 0; i < topic_raw_data.length; i++) {
					HashMap hashMap = (HashMap) topic_raw_data[i];
					Topic topic = Topic.createTopicBean(hashMap, 
							bmLoader, null, mContext, forumStatus);
					topic.setSubscribe(true);
					mDatas.add(topic);
					
				}
			} else
				Toast.makeText(mContext,
						mContext.getString(R.string.SubscribeTopicAdapter_errormsg),
						Toast.LENGTH_LONG).show();
			notifyDataSetChanged();
			// isFootNeeded compares mStart with the server's total. With 45 topics, mStart is 20
			// after page one so the footer stays, and 60 after page three so it goes. Without
			// paging, the footer goes after the single load, and the total becomes the row count
			// minus the header.
			if (!isFootNeeded() || !forumStatus.isSubscribeLoad()) 
				mContext.removeFootView();
			if (!forumStatus.isSubscribeLoad())
				total_topic_count = mDatas.size() - 1;
			loadingMore = false;
		}
		downLoadIconsTopic();
	}

	public boolean isFootNeeded() {
		return mStart < total_topic_count;
	}

	
	@Override
	public void refresh() {
		// The header is put back because getView treats every non-Topic row as an IItemView.
		mDatas.clear();
		mDatas.add(new TopicSectionView());
		mStart = 0;
		notifyDataSetChanged();
		refreshTopic();
	}
	

	public void get_subscribe_topic() {
		loadingMore = true;
		tryTwice = false;
		ArrayList para = new ArrayList();
		if (forumStatus.isSubscribeLoad()) {
			para.add(mStart);
			para.add(mStart + mCountPerpage - 1);
		}
		engine.call("get_subscribed_topic", para);
	}

	public void refreshTopic() {
		setOpCancel(false);
		get_subscribe_topic();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
	 
	@Override
	public boolean isEnabled(int pos) {
		return getItem(pos) instanceof Topic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		return getItem(position) instanceof Topic ? ((Topic) getItem(position))
				.getTopicView(convertView, parent, forumStatus, mContext,
						this, true) : ((IItemView) getItem(position)).getItemView();
	}

	public void clearAll() {
		mDatas.clear();
		notifyDataSetChanged();

	}

	@Override
	public void removeItem(int postion) {
		mDatas.remove(postion);
		notifyDataSetChanged();

	}
	/**
	 * Unlike removal by position, this lowers the total, so the header shows one topic fewer.
	 */
	public void removeItem(Object object) {
		mDatas.remove(object);
		total_topic_count--;
		notifyDataSetChanged();

	}

	private class TopicSectionView implements IItemView {
		TextView sectionView;

		@Override
		public View getItemView() {
			// Inflated once, then its text is reset to the current total on each call.
			if (sectionView == null)
				sectionView = (TextView) mContext.getLayoutInflater()
						.inflate(R.layout.sectiontitle, null);

			sectionView.setText(total_topic_count + " " + mContext.getString(R.string.FavoriateTopic_add_as_favorite));
			sectionView.setGravity(Gravity.RIGHT);
			return sectionView;
		}
	}

}
