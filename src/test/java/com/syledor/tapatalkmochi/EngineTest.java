/*
 * Two Robolectric tests of how answers to forum calls come back. The first opens a forum from the
 * list and checks that its topic list is filled on the main thread and that a cancelled list does
 * not take its dropped answer. The second points the app at a local socket server that always
 * fails, then counts the connections and reads the toast.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;

import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.adapter.forum.SubForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.TopicAdapter;
import com.syledor.tapatalkmochi.bean.ForumStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EngineTest extends ForumTestBase {
	@Test
	public void answersReachTheListOnTheMainThreadUnlessCancelled() throws Exception {
		TabForumActivity f = startForums();
		f.forumAdapter.mListView.performItemClick(null, 2, 2);
		SubForumAdapter g = (SubForumAdapter) f.forumStack.peek();
		TopicAdapter t = g.getCurAdapter();
		// An array, so the anonymous observer can write to it; it keeps the looper check from the
		// latest change.
		boolean[] main = {false};
		t.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				main[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		});
		// Waits until the first answer has filled the tab's list.
		waitFor(() -> t.getCount() == 4);
		assertTrue(main[0]);
		g.destroy();
		g.refresh();
		// the answer to a later call on another list shows that the dropped one is back too
		f.forumAdapter.mListView.performItemClick(null, 4, 4);
		waitFor(() -> ((SubForumAdapter) f.forumStack.peek()).getCurAdapter().getCount() == 1);
		assertEquals(3, t.getCount());
	}

	@Test
	public void failedCallIsTriedOnceMoreThenShown() throws Exception {
		// Port 0 picks a free port, and binding to loopback keeps the server inside the test
		// machine.
		ServerSocket s = new ServerSocket(0, 9, InetAddress.getByName("127.0.0.1"));
		AtomicInteger n = new AtomicInteger();
		new Thread(() -> {
			try {
				while (true) {
					Socket c = s.accept();
					// Counts every connection, one per attempt.
					n.incrementAndGet();
					// read the request, then answer 500: a bare close makes the JDK itself send the POST again
					c.setSoTimeout(300);
					// readAllBytes ends only at the timeout, because the client keeps its side
					// open while it waits for the answer.
					try {
						c.getInputStream().readAllBytes();
					} catch (IOException e) {
					}
					c.getOutputStream().write("HTTP/1.0 500 E\r\n\r\n".getBytes());
					c.close();
				}
			} catch (Exception e) {
			}
		}).start();
		ForumStatus st = new ForumStatus("http://127.0.0.1:" + s.getLocalPort() + "/");
		Robolectric.buildActivity(TabForumActivity.class, new Intent().putExtra("forumStatus", st)).setup();
		// The activity's first call goes to this server; the test waits until the failure is shown
		// as a toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		s.close();
		// Exactly two connections: the first call and its one retry.
		assertEquals(2, n.get());
		// The toast text carries the HTTP status code.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("500"));
	}
}
