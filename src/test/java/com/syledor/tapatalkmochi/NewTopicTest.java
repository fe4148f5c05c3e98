/*
 * Creates topics as a member and checks where they land. newTopic() chooses the new-topic menu
 * item, optionally picks a prefix from its dialog, and builds CreateTopicActivity from the intent
 * the forum tab started. send() fills and submits the form, hands RESULT_OK back to the forum tab
 * and waits until the new topic is first in its list. The intent field keeps the last started
 * intent, which send() must answer with the result. open() walks the forum stack by item indexes,
 * and firstPost() opens the first topic to read its first post.
 */
package com.syledor.tapatalkmochi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.CreateTopicActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.activity.forum.ThreadActivity;
import com.syledor.tapatalkmochi.adapter.forum.SubForumAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewTopicTest extends ForumTestBase {
	private TabForumActivity forums;
	private Intent intent;

	@Test
	public void newTopicIsSentWithTheSignatureAndShowsFirst() throws Exception {
		forums = startAsMember();
		open(0, 0);
		CreateTopicActivity c = newTopic(-1);
		c.findViewById(R.id.send).performClick();
		// An empty subject is refused with a toast, and the screen stays open.
		waitFor(() -> "The subject is empty".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		send(c, "Hello");
		// The signature follows a blank line and names the device from Build.MODEL.
		assertEquals("Text\n\nSent from my " + Build.MODEL, firstPost());
	}

	@Test
	public void prefixesOptionalOrRequiredAndNoSignature() throws Exception {
		// Prefixes are shown in topic lists and no signature is set, both stored before the app
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(TapPreferenceActivity.PREFIX, "Show in topic lists")
				.putString(TapPreferenceActivity.SIGNPREFENCE, "None").commit();
		forums = startAsMember();
		open(0, 1);
		// Item 2 of the prefix dialog is Solved, as the names below show.
		CreateTopicActivity c = newTopic(2);
		assertArrayEquals(new String[] { "(no prefix)", "Question", "Solved" }, intent.getStringArrayExtra("prefix_names"));
		send(c, "Fixed");
		// The chosen prefix is shown in brackets before the subject.
		assertEquals("[Solved] Fixed", first());
		// Item 0, "(no prefix)", together with no signature leaves just the text.
		send(newTopic(0), "Plain");
		assertEquals("Text", firstPost());
		forums.onBackPressed();
		forums.onBackPressed();
		// In this forum the names lack "(no prefix)" and no position is preselected, so item 0
		// picks Buy.
		open(1, 2);
		c = newTopic(0);
		assertArrayEquals(new String[] { "Buy", "Sell", "Swap" }, intent.getStringArrayExtra("prefix_names"));
		assertFalse(intent.hasExtra("prefix_position"));
		send(c, "Lamp");
		assertEquals("[Buy] Lamp", first());
	}

	private CreateTopicActivity newTopic(int item) {
		RoboMenu m = new RoboMenu(forums);
		forums.onCreateOptionsMenu(m);
		forums.onPrepareOptionsMenu(m);
		// Item 1 is the new-topic entry, and it must be visible in the opened forum.
		assertTrue(m.getItem(1).isVisible());
		forums.onOptionsItemSelected(m.getItem(1));
		// A negative item leaves any prefix dialog unanswered.
		if (item >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		}
		// The intent is kept so that send() can hand the result back to it.
		intent = shadowOf(forums).getNextStartedActivity();
		return Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
	}

	private void send(CreateTopicActivity c, String subject) throws Exception {
		((EditText) c.findViewById(R.id.subject)).setText(subject);
		((EditText) c.findViewById(R.id.content)).setText("Text");
		c.findViewById(R.id.send).performClick();
		// The activity finishes itself once the send succeeds.
		waitFor(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Delivering RESULT_OK to the forum tab makes it reload its topics, which the next wait
		// relies on.
		shadowOf(forums).receiveResult(intent, Activity.RESULT_OK, null);
		// Titles are compared by suffix because a prefix may come first.
		waitFor(() -> first().endsWith(subject));
	}

	private String firstPost() throws Exception {
		// Opens item 0 of the current forum, the newest topic, which starts ThreadActivity.
		open(0);
		ListView l = (ListView) ((ViewGroup) Robolectric.buildActivity(ThreadActivity.class, shadowOf(forums).getNextStartedActivity())
				.setup().get().findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> l.getCount() > 0);
		return ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.postcontent)).getText().toString();
	}

	private String first() {
		SubForumAdapter s = (SubForumAdapter) forums.forumStack.peek();
		// Returning an empty string while the topic list is empty keeps the waits from failing
		// before the topics arrive.
		return s.getCurAdapter().getCount() == 0 ? ""
				: ((TextView) s.getCurAdapter().getView(0, null, s.mListView).findViewById(R.id.topictitle)).getText().toString();
	}

	private void open(int... path) throws Exception {
		for (int i : path) {
			ListView l = forums.forumStack.peek().mListView;
			// Waits until item i exists, counting only the rows between headers and footers.
			waitFor(() -> l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() > i);
			l.performItemClick(null, l.getHeaderViewsCount() + i, 0);
		}
		// Waits until the last opened forum has listed its topics.
		waitFor(() -> !first().isEmpty());
	}
}
