package com.syledor.tapatalkmochi.adapter.forum;

/** The screen behind a list. Callable from any thread. */
public interface ForumActivityStatus {
	/** 13: shows the "errormessage" of the HashMap data; 14: redraws the list on screen (icons arrived). */
	void updateUI(int what, Object data);
}
