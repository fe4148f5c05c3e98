/*
 * A Topic is built from one struct of a topic-list answer and then draws its own row, opens its
 * thread and offers a subscribe toggle. The toggle sends its call through the adapter's engine and
 * flips the local flag at once, without waiting for the answer. On the subscribed list, an
 * unsubscribe also removes the row.
 */
package com.syledor.tapatalkmochi.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.activity.forum.ThreadActivity;
import com.syledor.tapatalkmochi.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/** A topic of a forum's list or of the subscribed topics. */
public class Topic extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String prefix;
	private String authorName;
	private String forumName;
	private int replyNumber;
	private boolean newPost;
	private boolean subscribe;

	/** Builds a topic from a get_topic or get_subscribed_topic struct; topics carry no icon. */
	public static Topic createTopicBean(HashMap map, Util.BitMapLoader loader, String iconDir, Activity activity, ForumStatus forumStatus) {
		Topic topic = new Topic();
		topic.id = (String) map.get("topic_id");
		topic.title = Util.text(map.get("topic_title"));
		// Util.text turns missing fields into empty strings, which getTopicView depends on when it
		// tests the prefix length.
		topic.prefix = Util.text(map.get("prefix"));
		topic.authorName = Util.text(map.get("topic_author_name"));
		topic.forumName = Util.text(map.get("forum_name"));
		// A missing reply_number counts as 0; a present one must be an int.
		topic.replyNumber = map.get("reply_number") == null ? 0 : (Integer) map.get("reply_number");
		topic.newPost = Boolean.TRUE.equals(map.get("new_post"));
		topic.subscribe = Boolean.TRUE.equals(map.get("is_subscribed"));
		return topic;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

	/** A topic row: prefix (when shown) and title, author and replies, the forum name when asked for, the new-post mark. */
	public View getTopicView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity,
			ForumRootAdapter adapter, boolean showForumName) {
		View row = convertView;
		// convertView is reused only for topic rows, since the list can also hold forum rows.
		if (row == null || row.getId() != R.id.topicrow) {
			row = activity.getLayoutInflater().inflate(R.layout.topicitem, parent, false);
		}
		// The prefix shows only when there is one and the user's setting allows it; for example,
		// prefix "Help" and title "Crash" show "[Help] Crash".
		boolean showPrefix = prefix.length() > 0 && TapPreferenceActivity.isShowTopicPrefix(activity);
		((TextView) row.findViewById(R.id.topictitle)).setText(showPrefix ? "[" + prefix + "] " + title : title);
		// The format arguments are the author and then the reply count, in that order.
		String info = activity.getString(R.string.topic_info, authorName, replyNumber);
		if (showForumName) {
			info = info + " @ " + forumName;
		}
		((TextView) row.findViewById(R.id.topicinfo)).setText(info);
		row.findViewById(R.id.newpost).setVisibility(newPost ? View.VISIBLE : View.GONE);
		return row;
	}

	/** Opens the thread screen on this topic's posts. */
	public void openThread(Activity activity, boolean isAnnouncement, ForumStatus forumStatus) {
		Intent intent = new Intent(activity, ThreadActivity.class);
		// The whole ForumStatus goes along, so the thread screen works on the same forum and its
		// state.
		intent.putExtra("forumStatus", forumStatus);
		intent.putExtra("topic_id", id);
		intent.putExtra("topic_title", title);
		activity.startActivity(intent);
	}

	/**
	 * Subscribes or unsubscribes the topic. Unsubscribing from the subscribed topics also takes
	 * it off that list.
	 */
	public Dialog getLongClickDialog(final ForumRootAdapter adapter, Activity activity) {
		// The single item is fixed when the dialog is built, from the subscription state at that
		// moment.
		String item = activity.getString(subscribe ? R.string.unsubscribe_topic : R.string.subscribe_topic);
		return new AlertDialog.Builder(activity).setTitle(title).setItems(new String[] { item }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList para = new ArrayList();
				para.add(id);
				// tryTwice is reset before this call, as getTopic also does before its own.
				adapter.tryTwice = false;
				adapter.engine.call(subscribe ? "unsubscribe_topic" : "subscribe_topic", para);
				// The flag flips as soon as the call is sent, so the next dialog offers the
				// opposite action.
				subscribe = !subscribe;
				// Only an unsubscribe on a SubscribeTopicAdapter removes the row; a subscribe, or
				// any other list, keeps it.
				if (!subscribe && adapter instanceof SubscribeTopicAdapter) {
					((SubscribeTopicAdapter) adapter).removeItem(Topic.this);
				}
			}
		}).create();
	}
}
