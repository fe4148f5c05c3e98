/*
 * Holds one forum's address, the flags set by setConfig, the login state, and the ids of forums
 * with new posts. Forum.createForumBean fills that set, forum rows read it, and ForumSaxParser
 * empties it at the start of every get_forum answer.
 */
package com.syledor.tapatalkmochi.bean;

import com.syledor.tapatalkmochi.util.Util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One forum's state: its address, its config from get_config, the login flag and the ids of the
 * forums with new posts. It travels between screens as the "forumStatus" extra.
 */
public class ForumStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String url;
	private String forumName = "";
	private int apiLevel;
	private boolean subscribeForum;
	private boolean subscribeLoad;
	private boolean bb;
	private boolean dfpEnable;
	private String dfpString;
	private boolean login;
	/**
	 * Each add, contains and clear call is synchronized on the set itself.
	 */
	private final Set<String> newPosts = Collections.synchronizedSet(new HashSet<String>());

	public ForumStatus(String url) {
		this.url = url;
	}

	public void setConfig(HashMap config) {
		forumName = Util.text(config.get("forum_name"));
		// A config without api_level gives 0; a present value must be an int.
		apiLevel = config.get("api_level") == null ? 0 : (Integer) config.get("api_level");
		subscribeForum = Boolean.TRUE.equals(config.get("subscribe_forum"));
		subscribeLoad = Boolean.TRUE.equals(config.get("subscribe_load"));
		bb = Boolean.TRUE.equals(config.get("is_bb"));
		dfpEnable = Boolean.TRUE.equals(config.get("ads_enabled"));
		// Null when the config has no ads_unit.
		dfpString = (String) config.get("ads_unit");
	}

	public String getUrl() {
		return url;
	}

	/** The folder name of this forum's cache: its address with every other sign replaced. */
	public String getCachePath() {
		// Only a lowercase scheme is cut; then, for example, "a.b/c" becomes "a_b_c".
		return url.replaceAll("^[a-z]+://", "").replaceAll("[^A-Za-z0-9]", "_");
	}

	public String getforumName() {
		return forumName;
	}

	public int getApiLevel() {
		return apiLevel;
	}

	/** Subscribed forums exist only for a member of a forum that supports them. */
	public boolean isSubscribeForum() {
		return subscribeForum && login;
	}

	/** Whether subscribed topics come in pages. */
	public boolean isSubscribeLoad() {
		return subscribeLoad;
	}

	public boolean isBB() {
		return bb;
	}

	public boolean isDPFEnable() {
		return dfpEnable;
	}

	public String getDFPString() {
		return dfpString;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void cleanNewPost() {
		newPosts.clear();
	}

	public boolean checkNewPost(String forumId) {
		return newPosts.contains(forumId);
	}

	public void addNewPostForForum(String forumId) {
		newPosts.add(forumId);
	}
}
