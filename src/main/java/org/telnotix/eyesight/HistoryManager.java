/*
 * Keeps up to ten test results, newest first, in the default shared preferences under the keys
 * history_0 to history_9. Each call rereads the stored keys into a compact list, edits it, and
 * then rewrites all ten slots. init must be called with a context before any other method, since
 * every method reads preferences through it. getInstance creates the single instance on its first
 * call.
 */
package org.telnotix.eyesight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telnotix.eyesight.constants.EyeSightConstants;

public class HistoryManager implements EyeSightConstants {

	private static HistoryManager instance;

	private Context context;

	private static final int MAX = 10;

	private HistoryManager() {
		// ignore
	}

	public void init(Context context) {
		this.context = context;
	}

	public static HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
		}
		return instance;
	}

	public void addHistory(String result) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		List<String> newHistories = new ArrayList<String>();

		for (int i = 0; i < MAX; i++) {
			// Missing keys are skipped, so gaps between slots close up.
			String history = prefs.getString("history_" + i, null);
			if (history != null) {
				newHistories.add(history);
			}
		}

		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// A null result, meaning no level was passed, is saved as the first eyesight label
		// followed by a minus sign.
		if (result == null) {
			result = context.getResources().getStringArray(R.array.eyesight)[0] + "-";
		}
		// Each entry is the result, a space, and the time in the pattern yyyy/MM/dd HH:mm:ss;
		// HistoryArrayAdapter splits on that first space.
		newHistories.add(0, result + " " + df.format(now));

		// Only the first MAX entries are written back, so with ten already stored, the oldest is
		// dropped. Slots past the end of the list get null, which the Editor treats as removing
		// the key.
		for (int i = 0; i < MAX; i++) {
			String history = null;
			if (newHistories.size() > i) {
				history = newHistories.get(i);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("history_" + i, history);
			editor.commit();
		}
	}

	public void deleteHistory(int position) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		List<String> newHistories = new ArrayList<String>();

		for (int i = 0; i < MAX; i++) {
			String history = prefs.getString("history_" + i, null);
			if (history != null) {
				newHistories.add(history);
			}
		}

		// position indexes the compacted list; a value outside it makes ArrayList.remove throw
		// IndexOutOfBoundsException.
		newHistories.remove(position);

		for (int i = 0; i < MAX; i++) {
			String history = null;
			if (newHistories.size() > i) {
				history = newHistories.get(i);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("history_" + i, history);
			editor.commit();
		}
	}

	public List<String> getHistory() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		List<String> newHistories = new ArrayList<String>();

		for (int i = 0; i < MAX; i++) {
			String history = prefs.getString("history_" + i, null);
			if (history != null) {
				newHistories.add(history);
			}
		}
		return newHistories;
	}
}
