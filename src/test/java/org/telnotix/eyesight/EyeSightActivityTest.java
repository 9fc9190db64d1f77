/*
 * Drives EyeSightActivity under Robolectric the way a user would, with clicks, touches on the ring
 * flipper, dialog buttons and faked recognizer results. It then checks the level label, the ring
 * distances, dialog texts, stored preferences, started intents and the saved history. setUp takes
 * the preferences before start builds the activity, so a test can seed "distance" first. The main
 * looper is idled by hand after each action so posted work runs before the next check, and settle
 * polls until the flipper accepts answers again after a slide.
 */
package org.telnotix.eyesight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job run from EyeSightActivity as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeSightActivityTest {

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Kept so a test can drive the activity's lifecycle after setup.
	 */
	private ActivityController<EyeSightActivity> controller;
	private EyeSightActivity activity;
	private LandoltViewFlipper flipper;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private void start() {
		// setup runs create, start and resume, so the activity is on screen with its preferences
		// already read.
		controller = Robolectric.buildActivity(EyeSightActivity.class).setup();
		activity = controller.get();
		flipper = activity.findViewById(R.id.switcher);
	}

	/** Waits until the slide has passed and answers are open again. */
	private void settle() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s, and returns even if answers are still
		// blocked, leaving the failure to the next assertion.
		for (int i = 0; i < 100 && !flipper.isFireEvent(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so handlers and posted work from a click
		// happen before the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the flipper at x and y given as fractions of its width and height. */
	static void touch(LandoltViewFlipper flipper, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with the same down and event time, so the flipper has to act
		// on the down alone. The fractions are scaled by the flipper's size: 0.95 of a 720 px
		// width gives x 684.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * flipper.getWidth(), y * flipper.getHeight(), 0));
		idle();
	}

	/** Touches inside the zone of the shown ring's direction, 0 right, 1 up, 2 left, 3 down, or of the next one. */
	private void answer(boolean right) {
		int d = ((LandoltView) flipper.getCurrentView()).getDirection();
		if (!right) {
			// A wrong answer takes the next direction, so down (3) wraps to right (0); it never
			// equals the shown direction.
			d = (d + 1) % 4;
		}
		// Points near the middle of each edge, indexed by direction, so zones[d] lies well inside
		// d's zone.
		float[][] zones = {{0.95f, 0.5f}, {0.5f, 0.05f}, {0.05f, 0.5f}, {0.5f, 0.95f}};
		touch(flipper, zones[d][0], zones[d][1]);
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.sight_level_label)).getText().toString();
	}

	/** Presses "can't see" twice, once answers are open again, which ends a run at the first level. */
	private void cantSeeTwice() throws InterruptedException {
		activity.findViewById(R.id.cant_see_button).performClick();
		settle();
		activity.findViewById(R.id.cant_see_button).performClick();
		idle();
	}

	private void menu(int title) {
		activity.findViewById(R.id.setting_button).performClick();
		// The content view is the popup's vertical layout, whose children are the TextView rows.
		ViewGroup rows = (ViewGroup) popup().getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			if (row.getText().toString().equals(activity.getString(title))) {
				row.performClick();
				idle();
				return;
			}
		}
		// A title that matches no row fails the test at once instead of silently clicking nothing.
		throw new AssertionError("no row " + activity.getString(title));
	}

	private PopupWindow popup() {
		// The settings menu is read as the latest popup window the app has shown.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * which is a dialog button constant such as BUTTON_POSITIVE; the looper is idled so the
	 * button's work is done on return.
	 */
	private static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	@Test
	public void startShowsFirstLevelRingsAtStoredDistance() {
		// The distance is stored as a string, and it must be written before start for the rings to
		// read it.
		prefs.edit().putString("distance", "500").commit();
		start();
		assertEquals("0.1", label());
		assertEquals(500, ((LandoltView) activity.findViewById(R.id.landolt1)).getDistance(), 0);
		assertEquals(500, ((LandoltView) activity.findViewById(R.id.landolt2)).getDistance(), 0);
		assertTrue(flipper.isFireEvent());
	}

	@Test
	public void touchAnswersBlockUntilSlideEndsAndTwoRightsGoUp() throws Exception {
		start();
		int shown = flipper.getDisplayedChild();
		answer(true);
		// With two children, the other one has index 1 - shown, so a right answer slides to the
		// other ring.
		assertEquals(1 - shown, flipper.getDisplayedChild());
		assertFalse(flipper.isFireEvent());
		assertFalse(((LandoltView) flipper.getCurrentView()).isBackLight());
		// Sent while the slide is running, so it is ignored and the label stays at the first
		// level.
		answer(true);
		assertEquals("0.1", label());
		settle();
		assertTrue(((LandoltView) flipper.getCurrentView()).isBackLight());
		// Only this touch, once answers are open again, counts as the second right answer, which
		// moves the level up.
		answer(true);
		assertEquals("0.2", label());
	}

	@Test
	public void cantSeeTwiceFailsFirstLevel() throws Exception {
		start();
		cantSeeTwice();
		assertEquals(activity.getString(R.string.eyesight_noresult), message());
	}

	@Test
	public void resultIsSavedShownAndOkRestarts() throws Exception {
		start();
		activity.findViewById(R.id.sight_level_label).performClick();
		// Item 12 of the level list is 2.0, the top level.
		shadowOf(dialog()).clickOnItem(12);
		idle();
		assertEquals("2.0", label());
		settle();
		answer(true);
		settle();
		answer(true);
		assertEquals(activity.getString(R.string.eyesight_result, "2.0"), message());
		// Saved entries hold the level, then a space and the time.
		assertTrue(HistoryManager.getInstance().getHistory().get(0).startsWith("2.0 "));
		press(AlertDialog.BUTTON_POSITIVE);
		// OK starts a new run at the first level.
		assertEquals("0.1", label());
	}

	@Test
	public void shareSendsTextThroughChooserOrToastsWithoutApp() throws Exception {
		start();
		cantSeeTwice();
		press(AlertDialog.BUTTON_NEGATIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The shared text is a timestamp in the getTimestampString format, then the result message
		// and a tag.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(
				"\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d No level was passed\\. #Eyesight Test"));

		// Waits for answers to reopen before failing a second run.
		settle();
		cantSeeTwice();
		// From here intents resolve only to activities that exist, and none handles the share, so
		// a toast is shown instead.
		shadowOf(app).checkActivities(true);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.cant_find_application), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void levelPickListsAllowedLevelsAndRestartsThere() throws Exception {
		prefs.edit().putString("distance", "300").commit();
		start();
		menu(R.string.select_eyesight_label);
		// At 300 mm only levels 0 to 5 are allowed, six rows, the same list whether opened from
		// the menu or the label.
		assertEquals(6, dialog().getListView().getCount());
		activity.findViewById(R.id.sight_level_label).performClick();
		assertEquals(6, dialog().getListView().getCount());
		// Item 3 is the fourth level, 0.4.
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertEquals("0.4", label());
	}

	@Test
	public void distancePickIsStoredAndSetsRingsAndMaxLevel() throws Exception {
		start();
		menu(R.string.distance_label);
		// Item 0 of the distance list is 300 mm, which is stored as a string and set on both
		// rings.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("300", prefs.getString("distance", null));
		assertEquals(300, ((LandoltView) activity.findViewById(R.id.landolt1)).getDistance(), 0);
		assertEquals(300, ((LandoltView) activity.findViewById(R.id.landolt2)).getDistance(), 0);
		// 0.6 is the top level at 30 cm, so passing it ends the run.
		activity.findViewById(R.id.sight_level_label).performClick();
		shadowOf(dialog()).clickOnItem(5);
		settle();
		answer(true);
		settle();
		answer(true);
		assertEquals(activity.getString(R.string.eyesight_result, "0.6"), message());
	}

	@Test
	public void voiceAnswerStartsRecognizerAndTakesWords() throws Exception {
		start();
		menu(R.string.voice_answer_label);
		assertTrue(prefs.getBoolean("voice_answer", false));
		activity.findViewById(R.id.setting_button).performClick();
		// Row 2 is the voice row, and its check icon marks the setting as on.
		TextView voiceRow = (TextView) ((ViewGroup) popup().getContentView()).getChildAt(2);
		assertEquals(R.drawable.ic_check, shadowOf(voiceRow.getCompoundDrawables()[0]).getCreatedFromResId());
		popup().dismiss();

		// After 2.5 s no recognizer has started; the loop below then waits up to about 5 s more
		// for it.
		Thread.sleep(2500);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		IntentForResult started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
		}
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());

		// Index 0 is right, 1 up, 2 left, 3 down, matching AnswerEvent's directions.
		String word = new String[] {"right", "up", "left", "down"}[((LandoltView) flipper.getCurrentView()).getDirection()];
		say(started.intent, word);
		assertFalse(flipper.isFireEvent());
		// A word that names no direction brings up the not-applicable dialog.
		say(started.intent, "hello");
		assertEquals(activity.getString(R.string.not_applicable), shadowOf(dialog()).getTitle().toString());
		// With no recognizer installed, the positive button's retry leads to the voice error
		// message; its negative button then turns voice answers off.
		shadowOf(app).checkActivities(true);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.voice_answer_error), message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("voice_answer", true));
		controller.pause();
	}

	private void say(Intent recognize, String word) {
		// Hands the activity a RESULT_OK result for the recognizer request, carrying one
		// recognized word in EXTRA_RESULTS.
		shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(word))));
		idle();
	}

	@Test
	public void historyToastsWhenEmptyElseListsNewestFirst() throws Exception {
		start();
		menu(R.string.history_label);
		// With no history yet, the menu shows a toast instead of opening the list.
		assertEquals(activity.getString(R.string.history_not_exist), ShadowToast.getTextOfLatestToast());

		HistoryManager.getInstance().addHistory("0.5");
		// A failed run at the first level adds the entry "0.1-", newer than the 0.5 added just
		// before.
		cantSeeTwice();
		menu(R.string.history_label);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent the menu started is replayed into a HistoryActivity so its list can be read.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		ListView list = history.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("0.1-", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
		assertEquals("0.5", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText().toString()
				.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void deleteRemovesEntryFromStorageAndList() {
		// Initialised here because no EyeSightActivity is started in this test.
		HistoryManager.getInstance().init(app);
		HistoryManager.getInstance().addHistory("0.5");
		HistoryManager.getInstance().addHistory("0.8");
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.list);
		// Row 0 is the newest entry, 0.8, so only 0.5 is left.
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		idle();
		List<String> stored = HistoryManager.getInstance().getHistory();
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).startsWith("0.5 "));
		assertEquals(1, list.getCount());
	}

	@Test
	public void helpShowsHelpText() {
		start();
		menu(R.string.help_label);
		assertEquals(activity.getString(R.string.help_message), message());
	}
}
