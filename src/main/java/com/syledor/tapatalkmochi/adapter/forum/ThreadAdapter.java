/*
 * Pages through a topic. getPosts asks get_thread for the range that starts at mStart, and
 * parseCallBack appends the returned posts, stores the total and moves mStart one page on. The
 * constructor fetches the first page.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The posts of one topic from get_thread, a page of the chosen posts-per-page count at a time. */
public class ThreadAdapter extends ForumRootAdapter {
	private final ArrayList<HashMap> posts = new ArrayList<HashMap>();
	private final String topicId;
	private final int mCountPerpage;
	private int mStart;
	private int totalPostNum;

	public ThreadAdapter(Activity c, String url, String topicId) {
		super(c, url);
		this.topicId = topicId;
		mCountPerpage = TapPreferenceActivity.getPostPerPageChoice(c);
		getPosts();
	}

	public void getPosts() {
		loadingMore = true;
		tryTwice = false;
		ArrayList para = new ArrayList();
		para.add(topicId);
		para.add(mStart);
		// The end index is inclusive: with 20 per page and mStart 40, the range is 40 to 59.
		para.add(mStart + mCountPerpage - 1);
		engine.call("get_thread", para);
	}

	public boolean isFootNeeded() {
		// mStart counts posts asked for, not received; e.g. a total of 45 at 20 per page allows
		// pages at 0, 20 and 40, then stops at 60.
		return mStart < totalPostNum;
	}

	@Override
	void parseCallBack(List result) {
		HashMap map = (HashMap) result.get(1);
		loadingMore = false;
		// Only an explicit false counts as a refusal; mStart stays put, so the next scroll asks
		// for the same range.
		if (Boolean.FALSE.equals(map.get("result"))) {
			Toast.makeText(baseContext, Util.text(map.get("result_text")), Toast.LENGTH_LONG).show();
			return;
		}
		totalPostNum = (Integer) map.get("total_post_num");
		for (Object post : (Object[]) map.get("posts")) {
			posts.add((HashMap) post);
		}
		// Advances by a full page even when fewer posts came back.
		mStart += mCountPerpage;
		notifyDataSetChanged();
	}

	public int getCount() {
		return posts.size();
	}

	public Object getItem(int position) {
		return posts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is reused when the list offers one; otherwise it is inflated with the parent for
		// layout params but not attached.
		View row = convertView != null ? convertView : baseContext.getLayoutInflater().inflate(R.layout.postitem, parent, false);
		((TextView) row.findViewById(R.id.postauthor)).setText(Util.text(posts.get(position).get("post_author_name")));
		((TextView) row.findViewById(R.id.postcontent)).setText(Util.text(posts.get(position).get("post_content")));
		return row;
	}
}
