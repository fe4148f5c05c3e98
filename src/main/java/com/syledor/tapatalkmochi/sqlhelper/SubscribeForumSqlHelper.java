/*
 * Stores favourite forums in one SQLite table, keyed by forum address and forum id. Each method
 * opens and closes its own database handle. get returns rows in insertion order, and add deletes
 * any existing row first, so a forum added again moves to the end.
 */
package com.syledor.tapatalkmochi.sqlhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkmochi.bean.Forum;

import java.util.ArrayList;

/** The forums that the user added to the favourites on this device, per forum address. */
public class SubscribeForumSqlHelper extends SQLiteOpenHelper {
	private static final String TABLE = "subscribeforum";

	public SubscribeForumSqlHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT, forum_id TEXT, forum_name TEXT, logo_url TEXT, sub_only INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every stored favourite is lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public ArrayList<Forum> get(String url) {
		ArrayList<Forum> forums = new ArrayList<Forum>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "forum_id", "forum_name", "logo_url", "sub_only" }, "url = ?",
				new String[] { url }, null, null, "rowid");
		while (cursor.moveToNext()) {
			// Only the stored fields come back; description, children and icon stay unset.
			forums.add(new Forum(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
		}
		cursor.close();
		db.close();
		return forums;
	}

	/** Adds the forum once: adding it again keeps one row. */
	public void add(String url, Forum forum) {
		// Deleting first keeps each url and forum_id pair to a single row, with no constraint in
		// the table.
		delete(url, forum.getId());
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("forum_id", forum.getId());
		values.put("forum_name", forum.getName());
		values.put("logo_url", forum.getLogoURL());
		values.put("sub_only", forum.isSubOnly() ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	/** Returns how many rows went: 0 when the forum was not stored here. */
	public int delete(String url, String forumId) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete(TABLE, "url = ? AND forum_id = ?", new String[] { url, forumId });
		db.close();
		return count;
	}
}
