/*
 * Rebuilds XML-RPC values from SAX events using two stacks. Structs and arrays are pushed onto
 * containers when they open and popped when they close, member names wait on names, and each
 * closed value is added to the container below it. startDocument must come first, since it clears
 * both stacks and the new-post ids.
 */
package com.syledor.tapatalkmochi.saxparser;

import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.bean.ForumStatus;
import com.syledor.tapatalkmochi.util.Util;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Stack;

/**
 * Reads the XML-RPC answer of get_forum as it streams in. Each top-level forum is reported as soon
 * as its struct ends, with every named forum of it for the flat list; a fault or a struct with
 * result false reports the server's text.
 */
public class ForumSaxParser extends DefaultHandler {
	public interface ICallback {
		void onDocBegin();

		void onAddItem(Forum forum);

		void onFlattenAdd(Forum forum);

		void onDocEnd();

		void onGetResultText(String aMessage);
	}

	private final ForumStatus forumStatus;
	private ICallback callback;
	private int maxLevel;
	private final Stack<Object> containers = new Stack<Object>();
	private final Stack<String> names = new Stack<String>();
	private final StringBuilder text = new StringBuilder();
	private Object value;
	/**
	 * Whether the current value had a type element; an untyped value is taken as a string.
	 */
	private boolean typed;

	public ForumSaxParser(ForumStatus forumStatus) {
		this.forumStatus = forumStatus;
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	/** The deepest nesting of forums in the last answer, 1 for a flat list. */
	public int getMaxLevel() {
		return maxLevel;
	}

	@Override
	public void startDocument() {
		containers.clear();
		names.clear();
		maxLevel = 0;
		forumStatus.cleanNewPost();
		callback.onDocBegin();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Text restarts at every start tag, so an end tag sees only what followed the most recent
		// start tag.
		text.setLength(0);
		if (qName.equals("value")) {
			typed = false;
		} else if (qName.equals("struct")) {
			containers.push(new HashMap());
		} else if (qName.equals("array")) {
			containers.push(new ArrayList());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String s = text.toString();
		if (qName.equals("name")) {
			names.push(s.trim());
		} else if (qName.equals("string")) {
			set(s);
		} else if (qName.equals("base64")) {
			set(Base64.getMimeDecoder().decode(s));
		} else if (qName.equals("int") || qName.equals("i4")) {
			set(Integer.valueOf(s.trim()));
		} else if (qName.equals("boolean")) {
			set(s.trim().equals("1"));
		} else if (qName.equals("array")) {
			set(((ArrayList) containers.pop()).toArray());
		} else if (qName.equals("struct")) {
			HashMap struct = (HashMap) containers.pop();
			set(struct);
			// In get_forum's answer, the forum array is the only open container when one of its
			// structs closes. A child forum's struct closes while its parent struct and the child
			// array are still open, so it is never reported alone.
			if (containers.size() == 1 && containers.peek() instanceof ArrayList) {
				topLevelForum(struct);
			}
		} else if (qName.equals("value")) {
			if (!typed) {
				// An untyped value keeps its raw text, which is XML-RPC's default string type.
				value = s;
			}
			// A value closes after its typed element, so here it is added to the enclosing array,
			// or to the struct under the name read before it.
			add(value);
		}
	}

	@Override
	public void endDocument() {
		// The last closed value is the whole answer. A struct there reports its faultString, or
		// its result_text when it has no faultString; a forum list ends as an array and reports
		// nothing.
		if (value instanceof HashMap) {
			HashMap answer = (HashMap) value;
			Object message = answer.containsKey("faultString") ? answer.get("faultString") : answer.get("result_text");
			callback.onGetResultText(Util.text(message));
		}
		callback.onDocEnd();
	}

	private void set(Object v) {
		value = v;
		typed = true;
	}

	private void add(Object v) {
		if (containers.isEmpty()) {
			return;
		}
		// In a struct, each value pops the name pushed just before it, so names and values pair up
		// in order.
		if (containers.peek() instanceof ArrayList) {
			((ArrayList) containers.peek()).add(v);
		} else {
			((HashMap) containers.peek()).put(names.pop(), v);
		}
	}

	private void topLevelForum(HashMap struct) {
		ArrayList<Forum> flatten = new ArrayList<Forum>();
		// No activity, loader or icon folder is passed, so parsed forums get no icons.
		Forum forum = Forum.createForumBean(struct, forumStatus, null, null, null, flatten);
		// A forum with a child that itself has a child gives 3.
		maxLevel = Math.max(maxLevel, depth(forum));
		callback.onAddItem(forum);
		for (Forum f : flatten) {
			callback.onFlattenAdd(f);
		}
	}

	/**
	 * Counts levels, so a forum without children is 1.
	 */
	private static int depth(Forum forum) {
		int deepest = 0;
		if (forum.getChildForums() != null) {
			for (Forum child : forum.getChildForums()) {
				deepest = Math.max(deepest, depth(child));
			}
		}
		return deepest + 1;
	}
}
