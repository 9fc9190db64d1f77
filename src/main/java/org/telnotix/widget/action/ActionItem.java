package org.telnotix.widget.action;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a QuickAction: an icon, a title and what a tap on it runs.
 */
public class ActionItem {

	private String title;

	private Drawable icon;

	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	String getTitle() {
		return title;
	}

	Drawable getIcon() {
		return icon;
	}

	View.OnClickListener getOnClickListener() {
		return listener;
	}
}
