/*
 * A single method through which a screen receives the list adapter it should show.
 */
package com.syledor.tapatalkmochi.adapter.forum;

/** The screen that shows one forum list after another. */
public interface TopicInterface {
	void setTabAdapter(ForumRootAdapter adapter);
}
