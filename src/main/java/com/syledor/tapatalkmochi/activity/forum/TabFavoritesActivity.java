/*
 * Runs as tab content and keeps two lists in one container, only one of them visible at a time.
 * Each list has a loading footer that removeFootView takes off. The adapters are built on the
 * first onResume, which also takes the starting list from the host's mViewScribedTopic; later
 * resumes only refresh them. Taps open a topic's thread or hand a forum to the Forums tab's
 * ForumAdapter, and long presses offer removal. updateUI turns code 14 into redraws of both lists
 * on the UI thread.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.Tapatalkpro;
import com.syledor.tapatalkmochi.adapter.forum.ForumActivityStatus;
import com.syledor.tapatalkmochi.adapter.forum.SubscribeForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.bean.Topic;
import com.syledor.tapatalkmochi.sqlhelper.SubscribeForumSqlHelper;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;

/**
 * The Favourites tab: the subscribed forums (local ones, then the server's) or the subscribed
 * topics, loaded again each time the tab shows.
 */
@SuppressWarnings("deprecation")
public class TabFavoritesActivity extends Activity implements ForumActivityStatus {
	private static final int MENU_REFRESH = 1;
	SubscribeForumAdapter subscribeForumAdapter;
	SubscribeTopicAdapter subscribeTopicAdapter;
	private ForumStatus forumStatus;
	private View container;
	private ListView forumList;
	private ListView topicList;
	private View forumFooter;
	private View topicFooter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
		// The same container is also handed to SubscribeForumAdapter.
		container = getLayoutInflater().inflate(R.layout.favoritesview, null);
		forumList = (ListView) container.findViewById(R.id.forumlist);
		topicList = (ListView) container.findViewById(R.id.topiclist);
		forumFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null);
		topicFooter = getLayoutInflater().inflate(R.layout.loadingfooter, null);
		// The footers are added before any adapter is set, as older ListView versions require, and
		// the false flag makes them unselectable.
		forumList.addFooterView(forumFooter, null, false);
		topicList.addFooterView(topicFooter, null, false);
		container.findViewById(R.id.showforums).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTopics(false);
			}
		});
		container.findViewById(R.id.showtopics).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTopics(true);
			}
		});
		forumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openForum((Forum) subscribeForumAdapter.getItem(position));
			}
		});
		forumList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only enabled rows, not headers, get the removal dialog, and returning true
				// consumes the long press either way.
				if (subscribeForumAdapter.isEnabled(position)) {
					new AlertDialog.Builder(TabFavoritesActivity.this).setItems(new String[] { getString(R.string.remove_favorite) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// position is final so the dialog's listener can still read it
									// after the long press has returned.
									removeForum(position);
								}
							}).show();
				}
				return true;
			}
		});
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Topic) subscribeTopicAdapter.getItem(position)).openThread(TabFavoritesActivity.this, false, forumStatus);
			}
		});
		topicList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (subscribeTopicAdapter.isEnabled(position)) {
					((Topic) subscribeTopicAdapter.getItem(position)).getLongClickDialog(subscribeTopicAdapter, TabFavoritesActivity.this).show();
				}
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check turns the first resume into setup; onCreate has already run, so the list
		// views exist.
		if (subscribeTopicAdapter == null) {
			subscribeTopicAdapter = new SubscribeTopicAdapter(this, forumStatus.getUrl(), topicList);
			topicList.setAdapter(subscribeTopicAdapter);
			topicList.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// More subscribed topics load when the last row, footer included, is on
					// screen, no load is running, the adapter still expects rows and the forum's
					// status allows subscribe loading; e.g. 10 rows visible from index 5 of 15
					// triggers it.
					if (firstVisibleItem + visibleItemCount == totalItemCount && !subscribeTopicAdapter.loadingMore
							&& subscribeTopicAdapter.isFootNeeded() && forumStatus.isSubscribeLoad()) {
						subscribeTopicAdapter.get_subscribe_topic();
					}
				}

				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});
			subscribeForumAdapter = new SubscribeForumAdapter(this, forumStatus.getUrl(), container);
			forumList.setAdapter(subscribeForumAdapter);
			// This relies on the host having registered itself in its onCreate, which runs before
			// the tabs are added.
			showTopics(((Tapatalkpro) getApplication()).getTabHostActivity().mViewScribedTopic);
		} else {
			subscribeForumAdapter.refresh();
			subscribeTopicAdapter.refresh();
		}
	}

	private void showTopics(boolean topics) {
		forumList.setVisibility(topics ? View.GONE : View.VISIBLE);
		topicList.setVisibility(topics ? View.VISIBLE : View.GONE);
	}

	/** Opens the forum in the Forums tab. */
	private void openForum(Forum forum) {
		// getParent is the tab host, because this screen runs as tab content.
		TabActivity host = (TabActivity) getParent();
		// Switching first makes sure the Forums tab's activity is running and on screen before
		// getActivity looks it up by tag; forumItemClicked then opens the forum there.
		host.getTabHost().setCurrentTabByTag("forum");
		((TabForumActivity) host.getLocalActivityManager().getActivity("forum")).forumAdapter.forumItemClicked(forum, false);
	}

	/** A local favourite (rows 1 to n, under their header) leaves the table, a server one is unsubscribed. */
	private void removeForum(int position) {
		Forum forum = (Forum) subscribeForumAdapter.getItem(position);
		SubscribeForumSqlHelper dbHelper = new SubscribeForumSqlHelper(this, getString(R.string.database_name), null,
				Integer.parseInt(getString(R.string.database_version)));
		// The local count is read from the table again on each removal; with 3 local favourites,
		// positions 1 to 3 are deleted from the table and position 5 goes to the server.
		if (position <= dbHelper.get(forumStatus.getUrl()).size()) {
			dbHelper.delete(forumStatus.getUrl(), forum.getId());
		} else {
			ArrayList para = new ArrayList();
			para.add(forum.getId());
			// Clearing tryTwice lets the engine retry this call once if it fails.
			subscribeForumAdapter.tryTwice = false;
			subscribeForumAdapter.engine.call("unsubscribe_forum", para);
		}
		// The row leaves the list at once, without waiting for the server's answer.
		subscribeForumAdapter.removeItem(position);
	}

	public void removeFootView() {
		forumList.removeFooterView(forumFooter);
		topicList.removeFooterView(topicFooter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, R.string.refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REFRESH) {
			(topicList.getVisibility() == View.VISIBLE ? subscribeTopicAdapter : subscribeForumAdapter).refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateUI(int what, Object data) {
		if (what == 13) {
			Util.showError(this, data);
		} else if (what == 14) {
			// updateUI can come from the icon download thread, so the redraw is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					subscribeForumAdapter.notifyDataSetChanged();
					subscribeTopicAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
