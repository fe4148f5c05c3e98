/*
 * Forum builds itself recursively from parsed get_forum structs, records new-post ids in the
 * shared ForumStatus, and draws its own list row. Rows read that status, so the new-post mark
 * follows what createForumBean recorded. An icon is either decoded from the cache at once or set
 * later by a BitMapLoader on this same object.
 */
package com.syledor.tapatalkmochi.bean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/** A forum or category of the server's tree, with its child forums. */
public class Forum extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String logoURL;
	private boolean subOnly;
	/**
	 * Null rather than empty for a forum whose struct had no child array; callers test for null.
	 */
	private ArrayList<Forum> childForums;

	public Forum() {
	}

	public Forum(String id, String name, String logoURL, boolean subOnly) {
		this.id = id;
		this.name = name;
		this.logoURL = logoURL;
		this.subOnly = subOnly;
	}

	/**
	 * Builds a forum and its children from a get_forum struct. Forums with new posts are recorded
	 * in forumStatus. A cached icon is loaded at once, another is queued on loader when there is
	 * one. Named forums are added to flatten, children before their parent.
	 */
	public static Forum createForumBean(HashMap map, ForumStatus forumStatus, Activity activity,
			Util.BitMapLoader loader, String iconDir, ArrayList<Forum> flatten) {
		// A missing forum_name becomes an empty string through Util.text, which keeps that forum
		// out of flatten.
		Forum forum = new Forum((String) map.get("forum_id"), Util.text(map.get("forum_name")),
				(String) map.get("logo_url"), Boolean.TRUE.equals(map.get("sub_only")));
		forum.description = Util.text(map.get("description"));
		if (Boolean.TRUE.equals(map.get("new_post"))) {
			forumStatus.addNewPostForForum(forum.id);
		}
		Object[] children = (Object[]) map.get("child");
		if (children != null) {
			forum.childForums = new ArrayList<Forum>();
			// Children are built before the parent is added, so in flatten every descendant
			// precedes its ancestors; for example, A with child B with child C gives C, B, A.
			for (Object child : children) {
				forum.childForums.add(createForumBean((HashMap) child, forumStatus, activity, loader, iconDir, flatten));
			}
		}
		// ForumSaxParser passes a null iconDir, so forums it parses skip icons entirely.
		if (forum.logoURL != null && forum.logoURL.length() > 0 && iconDir != null) {
			String local = Util.getLogoNameFromUrl(forum.logoURL, iconDir);
			// A cached file sets the icon right away; otherwise the loader later sets it on this
			// same object.
			if (Util.checkCacheData(local)) {
				forum.setIcon(Util.getForumScaledIcon(forum.logoURL, activity, iconDir));
				forum.setLocalIconUri(local);
			} else if (loader != null) {
				loader.addElement(forum, forum.logoURL);
			}
		}
		if (flatten != null && forum.name.length() > 0) {
			flatten.add(forum);
		}
		return forum;
	}

	/** A forum row: icon when there is one, name, description and the new-post mark. */
	public static View getForumView(Forum forum, View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity) {
		View row = convertView;
		// convertView is reused only when it is a forum row, because TopicAdapter mixes forum and
		// topic rows in one list.
		if (row == null || row.getId() != R.id.forumrow) {
			row = activity.getLayoutInflater().inflate(R.layout.forumitem, parent, false);
		}
		((TextView) row.findViewById(R.id.forumname)).setText(forum.name);
		TextView description = (TextView) row.findViewById(R.id.forumdescription);
		description.setText(forum.description);
		// An empty or missing description is hidden instead of leaving a blank line.
		description.setVisibility(forum.description == null || forum.description.length() == 0 ? View.GONE : View.VISIBLE);
		ImageView icon = (ImageView) row.findViewById(R.id.forumicon);
		icon.setImageBitmap(forum.getIcon());
		icon.setVisibility(forum.getIcon() == null ? View.GONE : View.VISIBLE);
		row.findViewById(R.id.newpost).setVisibility(forumStatus.checkNewPost(forum.id) ? View.VISIBLE : View.GONE);
		return row;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public boolean isSubOnly() {
		return subOnly;
	}

	public ArrayList<Forum> getChildForums() {
		return childForums;
	}
}
