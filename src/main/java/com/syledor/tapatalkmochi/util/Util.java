/*
 * Static helpers tied to one storage folder that init sets. Cache files are written and read as
 * serialized objects, icon files are copied and decoded into bitmaps, and server values are turned
 * into strings. Every name is relative to that folder, so init must run before any file call; only
 * checkCacheData tests for it and returns false. BitMapLoader queues items, downloads their icons
 * on one background thread, and wakes threads waiting for progress.
 */
package com.syledor.tapatalkmochi.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.bean.BaseBean;
import com.syledor.tapatalkmochi.bean.ForumStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache files and icons under the app's own storage (names are relative to it), texts of the
 * server's answers, and small view helpers.
 */
public class Util {
	/**
	 * Set by init; all file names below are resolved under it.
	 */
	private static File root;

	/** Sets the app's storage folder; the Application does it at start. */
	public static void init(File dir) {
		root = dir;
	}

	private static File file(String name) {
		return new File(root, name);
	}

	/** A text of the server's answers: base64 texts arrive as UTF-8 bytes. */
	public static String text(Object value) {
		// The parser delivers base64 values as byte arrays; null becomes an empty string and any
		// other value gives its toString.
		if (value instanceof byte[]) {
			return new String((byte[]) value, StandardCharsets.UTF_8);
		}
		return value == null ? "" : value.toString();
	}

	/** Shows the "errormessage" of an updateUI(13, map) call, from any thread. */
	public static void showError(final Activity activity, final Object data) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// data must be a HashMap; a missing errormessage shows an empty toast.
				Toast.makeText(activity, text(((HashMap) data).get("errormessage")), Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void cacheData(String name, Object data) {
		try {
			// Parent folders are created first so nested names work; write errors are printed and
			// otherwise ignored.
			file(name).getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(name)));
			out.writeObject(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean checkCacheData(String name) {
		return root != null && file(name).exists();
	}

	/** The cached object, or null when the file cannot be read back. */
	public static Object getCacheData(String name) {
		try {
			// Any failure, whether a missing file, a bad stream or an unknown class, gives null,
			// so callers cannot tell a miss from an unreadable file.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(name)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void cleanCache(String name) {
		// Deleting a missing file is not an error, and the result is not checked.
		file(name).delete();
	}

	public static void createCacheDir(String name) {
		file(name).mkdirs();
	}

	/** Copies a downloaded icon into the long-term cache. */
	public static void cachePic(String name, String localUri) throws IOException {
		// Both localUri and name are relative to the storage folder.
		copy(new FileInputStream(file(localUri)), file(name));
	}

	private static void copy(InputStream in, File to) throws IOException {
		to.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			// Copies until read reports the end of the stream, and both streams are closed even
			// when copying fails.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static String getLogoNameFromUrl(String url, String dir) {
		// Every character other than letters, digits and dots becomes "_"; for example,
		// "a/b-c.png" under "icons" gives "icons/a_b_c.png".
		return dir + "/" + url.replaceAll("[^A-Za-z0-9.]", "_");
	}

	public static Bitmap getForumScaledIcon(String url, Context context, String dir) {
		return scaled(getLogoNameFromUrl(url, dir));
	}

	/** The icon file decoded and scaled to 32dp, or null when it is no image. */
	private static Bitmap scaled(String name) {
		Bitmap bitmap = BitmapFactory.decodeFile(file(name).getPath());
		// 32dp in pixels, for example 64 at density 2.0; every icon is squared to that size
		// whatever its shape.
		int size = (int) (32 * Resources.getSystem().getDisplayMetrics().density);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	public static View prepareTabView(String text, Context context, ForumStatus forumStatus) {
		TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.tabindicator, null);
		tab.setText(text);
		return tab;
	}

	/**
	 * Downloads the icons of queued items on one thread, into "icons/" under the app's storage, and
	 * sets each item's icon and local file. waitForDownload blocks until the next one is done.
	 */
	public static class BitMapLoader {
		/**
		 * These two lists run in parallel: the i-th url belongs to the i-th bean.
		 */
		private final ArrayList<BaseBean> datas = new ArrayList<BaseBean>();
		private final ArrayList<String> urls = new ArrayList<String>();
		/**
		 * total and done describe the latest startDownload and are read and written under the
		 * loader's lock.
		 */
		private int total;
		private int done;

		public synchronized void addElement(BaseBean bean, String url) {
			datas.add(bean);
			urls.add(url);
		}

		public synchronized int getCount() {
			return datas.size();
		}

		public synchronized ArrayList<? extends BaseBean> getDatas() {
			return new ArrayList<BaseBean>(datas);
		}

		public synchronized void clearDatas() {
			datas.clear();
			urls.clear();
		}

		public synchronized void startDownload() {
			// Takes a snapshot of the queue, so items added later wait for the next startDownload;
			// the queue itself stays as it is.
			final ArrayList<BaseBean> beans = new ArrayList<BaseBean>(datas);
			final ArrayList<String> links = new ArrayList<String>(urls);
			total = beans.size();
			done = 0;
			new Thread() {
				public void run() {
					for (int i = 0; i < beans.size(); i++) {
						String name = getLogoNameFromUrl(links.get(i), "icons");
						try {
							// A failed download leaves that item without an icon but still counts
							// as done, so waiters are not kept waiting.
							copy(new URL(links.get(i)).openStream(), file(name));
							beans.get(i).setLocalIconUri(name);
							beans.get(i).setIcon(scaled(name));
						} catch (IOException e) {
							e.printStackTrace();
						}
						synchronized (BitMapLoader.this) {
							// The count and notifyAll happen under the loader's lock, pairing with
							// the wait in waitForDownload.
							done++;
							BitMapLoader.this.notifyAll();
						}
					}
				}
			}.start();
		}

		public synchronized boolean isDownloadFinished() {
			// Before any startDownload both values are 0, so this reports finished.
			return done >= total;
		}

		public synchronized void waitForDownload() throws InterruptedException {
			int seen = done;
			// Returns once one more item completes, or at once when all are done; for example,
			// with 3 queued and 1 done, it waits until done reaches 2.
			while (seen == done && done < total) {
				wait();
			}
		}
	}
}
