/*
 * Each screen in the Forums tab is a ForumRootAdapter pushed with setTabAdapter. The top of
 * forumStack is what shows, and menus, dialogs and result handling all act on it. Back pops one
 * level and has the new top show its view, and finishes only at the root. Login sends the
 * credentials through this activity's own engine. A successful answer marks the ForumStatus as
 * logged in and pushes a fresh ForumAdapter.
 */
package com.syledor.tapatalkmochi.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.adapter.forum.ForumActivityStatus;
import com.syledor.tapatalkmochi.adapter.forum.ForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.ForumEngine;
import com.syledor.tapatalkmochi.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubOnlyForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.TopicInterface;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.sqlhelper.SubscribeForumSqlHelper;
import com.syledor.tapatalkmochi.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * The Forums tab: the forum list, then each forum opened from it on forumStack, which Back walks
 * down again. Its dialogs log in (3), add a long-pressed forum to the favourites (12) and choose a
 * new topic's prefix (13).
 */
@SuppressWarnings("deprecation")
public class TabForumActivity extends Activity implements TopicInterface, ForumActivityStatus, ForumEngine.CallBack {
	private static final int MENU_MARK_READ = 1;
	private static final int MENU_NEW_TOPIC = 2;
	private static final int MENU_REFRESH = 3;
	/**
	 * Never empty after onCreate: loadForums pushes a root first, and Back never pops the last
	 * entry.
	 */
	public Stack<ForumRootAdapter> forumStack = new Stack<ForumRootAdapter>();
	/**
	 * The most recently built root list; mark-read and root refresh use it rather than the stack.
	 */
	public ForumAdapter forumAdapter;
	private ForumStatus forumStatus;
	private ForumEngine engine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumStatus = (ForumStatus) getIntent().getSerializableExtra("forumStatus");
		engine = new ForumEngine(this, forumStatus, this);
		loadForums();
	}

	private void loadForums() {
		forumAdapter = new ForumAdapter(this, forumStatus.getUrl());
		setTabAdapter(forumAdapter);
		// The shortcutID is handed over before updateForum starts the load.
		if (getIntent().getStringExtra("shortcutID") != null) {
			forumAdapter.setShortcutID(getIntent().getStringExtra("shortcutID"));
		}
		forumAdapter.updateForum();
	}

	public void setTabAdapter(ForumRootAdapter adapter) {
		forumStack.push(adapter);
	}

	@Override
	public void onBackPressed() {
		// E.g. with the root plus two opened forums, Back pops to the first forum and calls its
		// showView; with only the root left, the activity's normal Back runs.
		if (forumStack.size() > 1) {
			forumStack.pop();
			forumStack.peek().showView();
		} else {
			super.onBackPressed();
		}
	}

	public void openRegisterPage() {
		// The registration page is the forum's address followed by "/register".
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumStatus.getUrl() + "/register")));
	}

	public void openInBroswer() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forumStatus.getUrl())));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog builds a dialog only the first time its id is shown, and later shows
		// reuse that instance.
		if (id == 3) {
			final View view = getLayoutInflater().inflate(R.layout.logindialog, null);
			return new AlertDialog.Builder(this).setTitle(R.string.login).setView(view)
					.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ArrayList para = new ArrayList();
							// Username and password go as UTF-8 bytes, in that order.
							para.add(((EditText) view.findViewById(R.id.username)).getText().toString().getBytes(StandardCharsets.UTF_8));
							para.add(((EditText) view.findViewById(R.id.password)).getText().toString().getBytes(StandardCharsets.UTF_8));
							engine.call("login", para);
						}
					}).setNegativeButton(R.string.cancel, null).create();
		}
		if (id == 12) {
			ForumRootAdapter adapter = forumStack.peek();
			// The long-pressed row is read from the top list's mLongclickItemPosition.
			final Forum forum = (Forum) adapter.getItem(adapter.mLongclickItemPosition);
			return new AlertDialog.Builder(this).setTitle(forum.getName())
					.setItems(new String[] { getString(R.string.add_favorite) }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The favourite is stored only in the local table under the forum's
							// address, and no server call is made.
							new SubscribeForumSqlHelper(TabForumActivity.this, getString(R.string.database_name), null,
									Integer.parseInt(getString(R.string.database_version))).add(forumStatus.getUrl(), forum);
						}
					}).create();
		}
		if (id == 13) {
			// The cast needs a SubForumAdapter on top, which supplies its own prefix dialog.
			return ((SubForumAdapter) forumStack.peek()).getPrefixDialog();
		}
		return null;
	}

	/** The login answer: a member's lists are built anew. */
	public void callBack(List result) {
		// This engine is used only for login, so every answer here is a login answer.
		HashMap map = (HashMap) result.get(1);
		if (Boolean.TRUE.equals(map.get("result"))) {
			forumStatus.setLogin(true);
			// The new ForumAdapter is pushed above the old lists, so Back can return to them.
			loadForums();
		} else {
			Toast.makeText(this, Util.text(map.get("result_text")), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, such as a topic stored by CreateTopicActivity, refreshes the topic list
		// on top, whatever the request code.
		if (resultCode == RESULT_OK && forumStack.peek() instanceof SubForumAdapter) {
			forumStack.peek().refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_MARK_READ, 0, R.string.mark_all_read);
		menu.add(0, MENU_NEW_TOPIC, 0, R.string.new_topic);
		menu.add(0, MENU_REFRESH, 0, R.string.refresh);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display, so the items follow the current top: mark-read only on a
		// root, new topic only where the forum allows posting, and refresh everywhere except
		// sub-only lists.
		ForumRootAdapter adapter = forumStack.peek();
		menu.findItem(MENU_MARK_READ).setVisible(adapter instanceof ForumAdapter);
		menu.findItem(MENU_NEW_TOPIC).setVisible(adapter instanceof SubForumAdapter && ((SubForumAdapter) adapter).canPost());
		menu.findItem(MENU_REFRESH).setVisible(!(adapter instanceof SubOnlyForumAdapter));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MARK_READ:
			forumAdapter.markForumRead();
			return true;
		case MENU_NEW_TOPIC:
			((SubForumAdapter) forumStack.peek()).startNewTopic();
			return true;
		case MENU_REFRESH:
			if (forumStack.peek() instanceof ForumAdapter) {
				// A root reloads through getForum instead of refresh.
				forumAdapter.getForum();
			} else {
				forumStack.peek().refresh();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateUI(int what, final Object data) {
		if (what == 13) {
			Util.showError(this, data);
		} else if (what == 14) {
			// Code 14 comes from the icon download thread. Only the list on top is redrawn, and a
			// SubForumAdapter is redrawn through updateIcons.
			runOnUiThread(new Runnable() {
				public void run() {
					ForumRootAdapter adapter = forumStack.peek();
					if (adapter instanceof SubForumAdapter) {
						((SubForumAdapter) adapter).updateIcons();
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
