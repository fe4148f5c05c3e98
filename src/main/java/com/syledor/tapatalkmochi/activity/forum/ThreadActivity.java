/*
 * Shows the posts of the topic named by the "topic_id" extra in a ListView that is used directly
 * as the content view. The ThreadAdapter asks for the first page while it is being constructed,
 * and the scroll listener asks for each later page. Errors reach updateUI as code 13.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.adapter.forum.ForumActivityStatus;
import com.syledor.tapatalkmochi.adapter.forum.ThreadAdapter;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.util.Util;

/** A topic's posts; the next page loads when the end of the list shows. */
public class ThreadActivity extends Activity implements ForumActivityStatus {
	ThreadAdapter threadAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("topic_title"));
		ForumStatus forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
		ListView list = (ListView) getLayoutInflater().inflate(R.layout.forummainview, null);
		threadAdapter = new ThreadAdapter(this, forumStatus.getUrl(), getIntent().getStringExtra("topic_id"));
		list.setAdapter(threadAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last row is visible, no request is running and fewer posts than
				// the total have been asked for; loadingMore keeps repeated scroll events from
				// sending duplicate requests.
				if (firstVisibleItem + visibleItemCount == totalItemCount && !threadAdapter.loadingMore && threadAdapter.isFootNeeded()) {
					threadAdapter.getPosts();
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		setContentView(list);
	}

	public void updateUI(int what, Object data) {
		if (what == 13) {
			Util.showError(this, data);
		}
	}
}
