/*
 * Base class for the app tests. Each test starts a fresh ForumServer before it runs and stops it
 * afterwards. The helpers launch ForumNavigationActivity on that server's URL, find its forum and
 * favorites tabs, and log in through the guest bar. Network answers are posted to the main looper,
 * so every wait goes through waitFor, which runs that looper and polls. host is set by start(),
 * and forums(), favorites(), login() and startAsMember() only work after it.
 */
package com.syledor.tapatalkmochi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	/**
	 * A new server for each test. Its URL is the forum that every launch opens.
	 */
	protected ForumServer server;
	protected ForumNavigationActivity host;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, where the background calls post their answers, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms give each condition at least ten seconds of sleeping before the test
		// fails.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Sleeping lets the background threads progress before the looper is run again.
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Starts the app on the stand-in's forum and waits for its tabs. */
	protected ForumNavigationActivity start(Intent intent) throws Exception {
		// The server URL as intent data chooses the forum the app opens.
		intent.setData(Uri.parse(server.getUrl()));
		host = Robolectric.buildActivity(ForumNavigationActivity.class, intent).setup().get();
		// Two tabs, forum and favorites, show that the host has finished building its tabs.
		waitFor(() -> host.getTabHost().getTabWidget() != null && host.getTabHost().getTabWidget().getTabCount() == 2);
		return host;
	}

	protected TabForumActivity forums() {
		return (TabForumActivity) host.getLocalActivityManager().getActivity("forum");
	}

	protected TabFavoritesActivity favorites() {
		return (TabFavoritesActivity) host.getLocalActivityManager().getActivity("favorites");
	}

	/** Starts the app and waits for the forum list. */
	protected TabForumActivity startForums() throws Exception {
		start(new Intent(RuntimeEnvironment.getApplication(), ForumNavigationActivity.class));
		// More than one row means the server's categories have arrived, not just the single row
		// shown while loading.
		waitFor(() -> forums().forumAdapter.getCount() > 1);
		return forums();
	}

	/** Fills and sends the login dialog of the guest bar. */
	protected void login(TabForumActivity forums, String name, String password) {
		forums.findViewById(R.id.login).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(name);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		// Sending runs asynchronously, so callers wait for the result themselves.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the app and logs the stand-in's member in; waits for the member's forum list. */
	protected TabForumActivity startAsMember() throws Exception {
		TabForumActivity forums = startForums();
		login(forums, "tester", "secret");
		// Logging in rebuilds the list, so both the login flag and a filled list are awaited.
		waitFor(() -> forums.forumAdapter.forumStatus.isLogin() && forums.forumAdapter.getCount() > 1);
		return forums;
	}
}
