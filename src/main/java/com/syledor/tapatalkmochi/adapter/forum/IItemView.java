/*
 * Lets a list hold rows that build their own view.
 */
package com.syledor.tapatalkmochi.adapter.forum;

import android.view.View;

/** A list row that is no bean, such as a section header. */
public interface IItemView {
	View getItemView();
}
