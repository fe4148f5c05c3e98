/*
 * Base of Forum and Topic: holds an in-memory icon and the relative path of its cached file.
 */
package com.syledor.tapatalkmochi.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A list item that may carry an icon. The bitmap is not serialized: cached items keep only the
 * name of the icon file under the app's storage.
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * After a cached item is read back this is null, while localIconUri survives.
	 */
	private transient Bitmap icon;
	private String localIconUri;

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getLocalIconUri() {
		return localIconUri;
	}

	public void setLocalIconUri(String localIconUri) {
		this.localIconUri = localIconUri;
	}
}
