/*
 * Shows saved test results in a list with a delete button on each row. The list is filled once
 * from HistoryManager when the screen is created, and the adapter works on that same list object.
 */
package org.telnotix.eyesight;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends Activity {

	private List<String> historyList = new ArrayList<String>();

	private HistoryArrayAdapter listAdapter;

	private ListView listView;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);

		historyList = new ArrayList<String>();
		listView = findViewById(R.id.list);
		listAdapter = new HistoryArrayAdapter(this, R.layout.history_rowdata, historyList);
		listView.setAdapter(listAdapter);
		reload();
	}

	/**
	 * Appends the stored entries to the list the adapter shows, then refreshes it; nothing happens
	 * when no history exists.
	 */
	protected void reload() {
		List<String> history = HistoryManager.getInstance().getHistory();
		if (history != null && !history.isEmpty()) {
			historyList.addAll(history);
			listAdapter.notifyDataSetChanged();
		}
	}
}
