/*
 * Builds a small popup menu tied to one anchor view. The constructor wraps a vertical LinearLayout
 * in a focusable PopupWindow, each addActionItem appends one TextView row made from an ActionItem,
 * and show drops the window below the anchor. Rows appear in the order they were added, and show
 * and dismiss only open and close the same window, so the rows stay in place for the next show.
 */
package org.telnotix.widget.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup anchored on a view, with one row per ActionItem showing its icon and title. A tap on a
 * row runs the item's listener.
 */
public class QuickAction {

	private final View anchor;

	private final LinearLayout rows;

	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		// The last argument makes the window focusable, so it takes touches and keys while open.
		window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a touch outside the window
		// close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		float density = anchor.getResources().getDisplayMetrics().density;
		// 12 dp turned into pixels: at density 2.0 this is 24 px, and the right side gets 48 px.
		int padding = (int) (12 * density);
		TextView row = new TextView(anchor.getContext());
		row.setText(item.getTitle());
		row.setTextColor(Color.BLACK);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding * 2, padding);
		row.setCompoundDrawablePadding(padding);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// A tap runs the item's listener only; nothing here dismisses the popup, so a listener
		// that should close the menu must call dismiss itself.
		row.setOnClickListener(item.getOnClickListener());
		rows.addView(row);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
