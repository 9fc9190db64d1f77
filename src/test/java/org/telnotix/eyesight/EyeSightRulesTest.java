/*
 * Checks the rules the jobs rest on directly, not through whole runs: level steps and run endings
 * in EyeSightModel, the top level each distance allows, the flipper's touch zones and voice words,
 * and the history's order and cap. model lifts the cap to the 1000 mm top so any level up to 12
 * can be started. Flipper checks send input straight to a flipper from a real activity, reopen
 * answers with setFireEvent(true) after each one, and gather the fired directions through a
 * listener.
 */
package org.telnotix.eyesight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telnotix.eyesight.EyeSightActivityTest.touch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: level steps, the levels a distance allows, touch zones, voice words
 * and the history's order and cap.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeSightRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private EyeSightModel model(int level) {
		EyeSightModel model = new EyeSightModel(context);
		// At 1000 mm the top level is 12, so no level used below is capped.
		model.setMaxLevel("1000");
		model.reset(level);
		return model;
	}

	@Test
	public void twoRightsPassAndTwoMissesFail() {
		EyeSightModel up = model(4);
		assertTrue(up.right());
		// right and miss return true while the run goes on; two rights move up even with a miss
		// between them, so from level 4 (0.5) the label reaches 0.6.
		assertTrue(up.miss());
		assertTrue(up.right());
		assertEquals("0.6", up.getEyeSightView());

		EyeSightModel down = model(4);
		assertTrue(down.miss());
		assertTrue(down.right());
		assertTrue(down.miss());
		assertEquals("0.4", down.getEyeSightView());
	}

	@Test
	public void runEndsAtTopOrBottomOrAtDecidedLevel() {
		// Passing the top level ends the run with that level as result.
		EyeSightModel top = model(12);
		top.right();
		assertFalse(top.right());
		assertEquals("2.0", top.getResult());

		EyeSightModel bottom = model(0);
		bottom.miss();
		// Failing the first level ends the run with a null result.
		assertFalse(bottom.miss());
		assertNull(bottom.getResult());

		EyeSightModel passedBelow = model(3);
		passedBelow.right();
		passedBelow.right();
		// Level 3 (0.4) is passed, so failing 0.5 ends the run with 0.4.
		passedBelow.miss();
		assertFalse(passedBelow.miss());
		assertEquals("0.4", passedBelow.getResult());

		EyeSightModel failedAbove = model(3);
		failedAbove.miss();
		failedAbove.miss();
		// 0.4 has already failed, so passing 0.3 ends the run there.
		failedAbove.right();
		assertFalse(failedAbove.right());
		assertEquals("0.3", failedAbove.getResult());
	}

	@Test
	public void maxLevelShrinksWithDistance() {
		EyeSightModel model = new EyeSightModel(context);
		// The top level index grows with distance: 5 at 300 mm, 9 at 500 and 12 at 1000.
		assertEquals(5, model.getMaxLevel("300"));
		assertEquals(9, model.getMaxLevel("500"));
		assertEquals(12, model.getMaxLevel("1000"));
	}

	/**
	 * Directions in the order fired; JUnit makes a new instance per test, so each test starts
	 * empty.
	 */
	private final List<Integer> answers = new ArrayList<Integer>();

	private LandoltViewFlipper flipper() {
		EyeSightActivity activity = Robolectric.buildActivity(EyeSightActivity.class).setup().get();
		LandoltViewFlipper flipper = activity.findViewById(R.id.switcher);
		flipper.addAnswerListener(event -> answers.add(event.getDirection()));
		return flipper;
	}

	@Test
	public void touchZonesLieBetweenTheDiagonals() {
		LandoltViewFlipper flipper = flipper();
		// The centre and (0.3, 0.3) lie on a diagonal and fire nothing; the other four map to
		// right, up, left and down.
		float[][] points = {{0.5f, 0.5f}, {0.9f, 0.5f}, {0.5f, 0.1f}, {0.1f, 0.5f}, {0.5f, 0.9f}, {0.3f, 0.3f}};
		for (float[] point : points) {
			flipper.setFireEvent(true);
			touch(flipper, point[0], point[1]);
		}
		assertEquals(Arrays.asList(0, 1, 2, 3), answers);
	}

	@Test
	public void voiceWordsMatchWholeInUpDownRightLeftOrder() {
		LandoltViewFlipper flipper = flipper();
		// Only whole words match, so "turn left" is skipped and "left" gives 2.
		flipper.onVoiceAnswer(Arrays.asList("turn left", "left"));
		flipper.setFireEvent(true);
		// Up is checked before down, so this list gives 1; "Right" gives 0 whatever the case, and
		// "lefty" fires nothing.
		flipper.onVoiceAnswer(Arrays.asList("down", "up"));
		flipper.setFireEvent(true);
		flipper.onVoiceAnswer(Arrays.asList("Right"));
		flipper.setFireEvent(true);
		flipper.onVoiceAnswer(Arrays.asList("lefty"));
		assertEquals(Arrays.asList(2, 1, 0), answers);
	}

	@Test
	public void historyKeepsTenNewestFirst() {
		HistoryManager history = HistoryManager.getInstance();
		history.init(context);
		// Eleven entries, r0 to r10; only ten are kept, newest first, so r0 is dropped.
		for (int i = 0; i <= 10; i++) {
			history.addHistory("r" + i);
		}
		List<String> stored = history.getHistory();
		assertEquals(10, stored.size());
		assertTrue(stored.get(0).startsWith("r10 "));
		assertTrue(stored.get(9).startsWith("r1 "));
	}
}
