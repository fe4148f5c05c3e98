/*
 * Serves two kinds of owner: a list adapter, which receives answers in parseCallBack and controls
 * retries through tryTwice, and a screen with a CallBack. call uses the Apache XML-RPC client and
 * posts the decoded answer to the main looper. saxcall writes the request XML itself and parses
 * the streamed reply on the worker thread. start runs each piece of work on a new thread, so
 * callers never block.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkmochi.bean.ForumStatus;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Posts XML-RPC calls to the forum's address off the UI thread. A failed call is tried once more
 * (for a list: while its tryTwice is false), then its error goes to updateUI(13, ...).
 */
public class ForumEngine {
	/** Receives [method name, answer] on the UI thread. */
	public interface CallBack {
		void callBack(List result);
	}

	private interface Work {
		void run() throws Exception;
	}

	private final ForumStatus forumStatus;
	private final ForumActivityStatus status;
	private final ForumRootAdapter adapter;
	private final CallBack callBack;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because worker threads read it. It is checked when an answer is delivered and
	 * before an error is reported, not when a request starts.
	 */
	volatile boolean opCancel;

	ForumEngine(ForumRootAdapter adapter) {
		// The adapter's activity must implement ForumActivityStatus, because the main constructor
		// casts it.
		this(adapter.baseContext, adapter.forumStatus, adapter, null);
	}

	public ForumEngine(Activity activity, ForumStatus forumStatus, CallBack callBack) {
		this(activity, forumStatus, null, callBack);
	}

	private ForumEngine(Activity activity, ForumStatus forumStatus, ForumRootAdapter adapter, CallBack callBack) {
		this.status = (ForumActivityStatus) activity;
		this.forumStatus = forumStatus;
		this.adapter = adapter;
		this.callBack = callBack;
	}

	/** Hands [method, decoded answer] to the list's parseCallBack, or to the CallBack. */
	public void call(final String method, final List params) {
		start(new Work() {
			public void run() throws Exception {
				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
				config.setServerURL(new URL(forumStatus.getUrl()));
				// A connection gets 15 s and a reply 30 s, so a silent server ends in an exception
				// and goes through the retry rule.
				config.setConnectionTimeout(15000);
				config.setReplyTimeout(30000);
				XmlRpcClient client = new XmlRpcClient();
				client.setConfig(config);
				// Arrays.asList gives a fixed-size list, which receivers only read.
				final List result = Arrays.asList(method, client.execute(method, params));
				handler.post(new Runnable() {
					public void run() {
						// The flag is read on the UI thread just before delivery, so a cancel set
						// after the request finished still drops the answer.
						if (opCancel) {
							return;
						}
						if (adapter != null) {
							adapter.parseCallBack(result);
						} else {
							callBack.callBack(result);
						}
					}
				});
			}
		});
	}

	/** Streams the raw answer into the SAX parser, which reports as it reads. */
	public void saxcall(final DefaultHandler parser, final String method, final List params) {
		start(new Work() {
			public void run() throws Exception {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>").append(method).append("</methodName><params>");
				for (Object param : params) {
					// Only & and < are escaped, which is enough for element text. Integer params
					// become i4 values and every other param becomes a string of its toString.
					String v = param.toString().replace("&", "&amp;").replace("<", "&lt;");
					xml.append("<param><value>").append(param instanceof Integer ? "<i4>" + v + "</i4>" : "<string>" + v + "</string>").append("</value></param>");
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(forumStatus.getUrl()).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml");
				connection.getOutputStream().write(xml.append("</params></methodCall>").toString().getBytes(StandardCharsets.UTF_8));
				InputStream in = connection.getInputStream();
				try {
					// The handler's callbacks run on this worker thread, not the UI thread.
					SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
				} finally {
					in.close();
				}
			}
		});
	}

	private void start(final Work work) {
		new Thread() {
			public void run() {
				// A CallBack owner always gets one retry, and an adapter gets one only while its
				// tryTwice is still false; e.g. with tryTwice false, the first failure sets it
				// true and reruns, and the second failure is reported.
				boolean retry = adapter == null || !adapter.tryTwice;
				while (true) {
					try {
						work.run();
						return;
					} catch (Exception e) {
						if (!retry) {
							if (!opCancel) {
								HashMap map = new HashMap();
								// Some exceptions carry no message, and toString then gives at
								// least the class name.
								map.put("errormessage", e.getMessage() == null ? e.toString() : e.getMessage());
								status.updateUI(13, map);
							}
							return;
						}
						retry = false;
						if (adapter != null) {
							adapter.tryTwice = true;
						}
					}
				}
			}
		}.start();
	}
}
