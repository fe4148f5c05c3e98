/*
 * Checks the guest bar shown to a logged-out user. A refused login shows the server's message and
 * leaves the user a guest. A login from inside an opened forum returns to the root list, rebuilt
 * for the member. The register and browser buttons open the forum's pages by URL.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GuestBarTest extends ForumTestBase {
	@Test
	public void loginShowsTheServersRefusalThenRebuildsTheListsAsMember() throws Exception {
		TabForumActivity f = startForums();
		login(f, "tester", "nope");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
		assertFalse(f.forumAdapter.forumStatus.isLogin());
		// the bar of an opened forum logs in too
		f.forumAdapter.mListView.performItemClick(null, 3, 3);
		login(f, "tester", "secret");
		waitFor(() -> f.forumAdapter.forumStatus.isLogin() && f.forumAdapter.getCount() > 1);
		// After logging in, only the root list is left on the stack.
		assertEquals(1, f.forumStack.size());
		// Members get a long-press menu, and the login bar is gone.
		assertNotNull(f.forumAdapter.mListView.getOnItemLongClickListener());
		assertNull(f.findViewById(R.id.login));
	}

	@Test
	public void registerAndViewInBrowserOpenTheForumsPages() throws Exception {
		TabForumActivity f = startForums();
		f.findViewById(R.id.register).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The register page is the forum URL followed by /register.
		assertEquals(server.getUrl() + "/register", i.getDataString());
		f.findViewById(R.id.viewinbroswer).performClick();
		assertEquals(server.getUrl(), shadowOf(f).getNextStartedActivity().getDataString());
	}
}
