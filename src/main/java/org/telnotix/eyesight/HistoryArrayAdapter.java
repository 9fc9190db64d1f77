/*
 * Renders each history entry as two text fields and a delete button, reusing a row view when the
 * list passes one in.
 */
package org.telnotix.eyesight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class HistoryArrayAdapter extends ArrayAdapter<String> {
	private LayoutInflater inflater;
	private List<String> items;

	public HistoryArrayAdapter(Context context, int resource,
			List<String> items) {
		super(context, resource, items);
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.history_rowdata, null);
		}
		String item = items.get(position);
		if (item != null) {
			TextView text1 = convertView.findViewById(R.id.text1);
			TextView text2 = convertView.findViewById(R.id.text2);
			// Entries are stored as the result, a space, then a timestamp, so the text before the
			// first space goes to text1 and the rest to text2. An entry with no space leaves both
			// fields unchanged.
			int index = item.indexOf(" ");
			if (index != -1) {
				text1.setText(item.substring(0, index));
				text2.setText(item.substring(index + 1, item.length()));
			}

			Button deleteButton = convertView.findViewById(R.id.delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry at the same position from stored preferences and from the
					// adapter's list, then redraws.
					HistoryManager.getInstance().deleteHistory(position);
					items.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
