/*
 * Walks the forum tree on the forum tab. Each opened category or forum pushes an adapter with its
 * own list onto forumStack, and back pops it and reattaches the previous list. Forums with topics
 * load them a page at a time when the scroll listener reaches the end. Their header has a title
 * with the count and a row of tabs for kinds of topics. A bulletin-board config removes one of
 * those tabs, and a shortcut extra opens a forum at start with the root list still under it.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.adapter.forum.SubForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubOnlyForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.TopicAdapter;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.Topic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenForumTest extends ForumTestBase {
	@Test
	public void categoriesAndForumsOpenPageByPageAndBackReturns() throws Exception {
		TabForumActivity f = startForums();
		ListView lv = f.forumAdapter.mListView;
		// Position 1 is a header row, so nothing is pushed.
		lv.performItemClick(null, 1, 1);
		assertEquals(1, f.forumStack.size());
		// Position 3 is Market, which holds only subforums.
		lv.performItemClick(null, 3, 3);
		SubOnlyForumAdapter m = (SubOnlyForumAdapter) f.forumStack.peek();
		// Row 0 is a title with the category name, so the 4 rows are the title and three forums.
		assertEquals("Market", ((TextView) m.getView(0, null, null)).getText().toString());
		assertEquals(4, m.getCount());
		assertEquals("Giveaways", ((Forum) m.getItem(3)).getName());
		f.onBackPressed();
		assertSame(f.forumAdapter, f.forumStack.peek());
		// Back puts the root list's view back in the window.
		assertTrue(lv.isAttachedToWindow());

		// Position 2 is General, whose subforums come before its topics.
		lv.performItemClick(null, 2, 2);
		SubForumAdapter g = (SubForumAdapter) f.forumStack.peek();
		waitFor(() -> g.getCurAdapter().getCount() == 4);
		assertEquals("Lounge", ((Forum) g.getItem(0)).getName());
		assertTrue(g.getItem(3) instanceof Topic);
		// Position 0 is the header, so the stack stays the same.
		g.mListView.performItemClick(null, 0, 0);
		assertSame(g, f.forumStack.peek());
		// Position 1 is Lounge, a forum with 25 topics.
		g.mListView.performItemClick(null, 1, 1);
		SubForumAdapter l = (SubForumAdapter) f.forumStack.peek();
		TopicAdapter t = l.getCurAdapter();
		// The first page holds 20 of the 25 topics.
		waitFor(() -> t.getCount() == 20);
		ViewGroup head = (ViewGroup) shadowOf(l.mListView).getHeaderViews().get(0);
		TextView title = (TextView) head.getChildAt(0);
		assertEquals("25 topics @ Lounge", title.getText().toString());
		// The tab row is the header's third child.
		TabHost tabs = (TabHost) head.getChildAt(2);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		AbsListView.OnScrollListener s = shadowOf(l.mListView).getOnScrollListener();
		int n = l.mListView.getCount();
		// Rows 0 to 4 of n are not the end, so no page is asked for and the footer stays.
		s.onScroll(l.mListView, 0, 5, n);
		assertFalse(t.loadingMore);
		assertEquals(1, l.mListView.getFooterViewsCount());
		// A visible count equal to the total reaches the end and loads the rest: 20 + 5 = 25, and
		// the footer is removed.
		s.onScroll(l.mListView, 0, n, n);
		waitFor(() -> t.getCount() == 25);
		assertEquals(0, l.mListView.getFooterViewsCount());
		n = l.mListView.getCount();
		// With every topic loaded, reaching the end starts no more loads.
		s.onScroll(l.mListView, 0, n, n);
		assertFalse(t.loadingMore);
		// Tab 1 lists another kind of topic with 2 topics, and the header count follows.
		tabs.setCurrentTab(1);
		waitFor(() -> l.getCurAdapter().getCount() == 2);
		assertEquals("2 topics @ Lounge", title.getText().toString());
		f.onBackPressed();
		assertSame(g, f.forumStack.peek());
		assertTrue(g.mListView.isAttachedToWindow());
	}

	@Test
	public void bulletinBoardForumsHaveNoAnnouncementTab() throws Exception {
		TabForumActivity f = startForums();
		HashMap config = new HashMap();
		config.put("is_bb", true);
		f.forumAdapter.forumStatus.setConfig(config);
		// Position 4 is archive, opened after the config is changed.
		f.forumAdapter.mListView.performItemClick(null, 4, 4);
		ViewGroup head = (ViewGroup) shadowOf(f.forumStack.peek().mListView).getHeaderViews().get(0);
		// Two tabs instead of three.
		assertEquals(2, ((TabHost) head.getChildAt(2)).getTabWidget().getTabCount());
	}

	@Test
	public void shortcutOpensItsForumAtStart() throws Exception {
		// Shortcut id 2 opens Lounge directly.
		start(new Intent(RuntimeEnvironment.getApplication(), ForumNavigationActivity.class).putExtra("shortcutID", "2"));
		waitFor(() -> forums().forumStack.peek() instanceof SubForumAdapter);
		assertEquals("Lounge", forums().forumStack.peek().mForum.getName());
		forums().onBackPressed();
		// Back from the forum opened by the shortcut lands on the root list.
		assertSame(forums().forumAdapter, forums().forumStack.peek());
	}
}
