/*
 * Holds the state of one acuity test: the current level index, the ring's gap direction, hit and
 * miss counters, and which levels have been passed or failed. Callers judge an answer, then call
 * right or miss, whose return value says whether the test goes on. changeDirection and both resets
 * notify every registered listener. Levels are indexes into the eyesight and eyesight_value
 * resource arrays, and the highest usable level depends on the measuring distance and on
 * LandoltUtil's pixel conversion.
 */
package org.telnotix.eyesight;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnotix.eyesight.event.listener.EyeSightChangeListener;
import org.telnotix.eyesight.util.LandoltUtil;

public class EyeSightModel {

	/**
	 * 方向
	 */
	private int direction;

	/**
	 * 視力レベル
	 */
	private int level;

	/**
	 * 最大レベル
	 */
	private int maxLevel;

	/**
	 * ミス回数
	 */
	private int missCount;

	/**
	 * 正解回数
	 */
	private int rightCount;

	/**
	 * レベル達成状況
	 */
	private Map<Integer, Boolean> completes = new HashMap<Integer, Boolean>();

	/**
	 * 最終判定結果
	 */
	private boolean judgeResult = false;

	/**
	 * Notified in registration order on every direction change.
	 */
	List<EyeSightChangeListener> eyeSightChangeListeners = new ArrayList<EyeSightChangeListener>();

	private Context context;

	/**
	 * コンストラクタです。
	 */
	public EyeSightModel(Context context) {
		this.context = context;
	}

	/**
	 * 最大視力値を設定します。
	 */
	public void setMaxLevel(String distance) {
		this.maxLevel = getMaxLevel(distance);
	}

	/**
	 * 測定距離に対応する最大視力値を取得します。
	 *
	 * @return
	 */
	public int getMaxLevel(String distance) {
		// The distance must parse as an int, or parseInt throws NumberFormatException.
		int distanceValue = Integer.parseInt(distance);
		String[] values = context.getResources().getStringArray(R.array.eyesight_value);
		int maxLevel = 0;
		// Index 0 is never measured, so the result is at least 0 even when every ring is too
		// small.
		for (int i = 1; i < values.length; i++) {
			double eyeSightValue = Double.valueOf(values[i]);

			// 画像サイズを計算
			double openRange = LandoltUtil.getOpenRange(context, eyeSightValue, distanceValue);
			// The ring is sized from its gap: the stroke equals the gap, the inner diameter is
			// three gaps and the outer diameter is five gaps, each converted to pixels.
			int ringWidth = LandoltUtil.inchToPixel(context, openRange);
			int innerDiameter = LandoltUtil.inchToPixel(context, openRange * 3);
			int outerDiameter = LandoltUtil.inchToPixel(context, openRange * 5);

			// 小さすぎたら終了
			if (ringWidth < 1 || innerDiameter < 3 || outerDiameter < 5) {
				break;
			}
			maxLevel = i;
		}
		return maxLevel;
	}

	/**
	 * リセットします。<br>
	 */
	public void reset() {
		// Starts again from level 0 with no recorded passes or failures. changeDirection then
		// notifies the listeners.
		level = 0;
		rightCount = 0;
		missCount = 0;
		completes.clear();
		changeDirection();
	}

	/**
	 * 指定した視力番号でリセットします。
	 *
	 * @param level
	 */
	public void reset(int level) {
		// The level is not checked against maxLevel here.
		this.level = level;
		rightCount = 0;
		missCount = 0;
		completes.clear();
		changeDirection();
	}

	/**
	 * 方向をランダムに変更します。
	 */
	public void changeDirection() {
		// Math.random returns a value below 1, so the result is 0, 1, 2 or 3.
		direction = (int) (Math.random() * 4);
		fireEyeSightChange();
	}

	/**
	 * 方向の一致チェックをします。
	 *
	 * @param direction チェックする方向
	 */
	public boolean judge(int direction) {
		this.judgeResult = this.direction == direction;
		return judgeResult;
	}

	/**
	 * 当てた時の判定処理をします。<br>
	 *
	 * @return true:続行 / false:終了
	 */
	public boolean right() {
		rightCount++;
		// Only the second hit at a level passes it. Hits and misses are counted separately, so a
		// miss between two hits does not clear the hit count.
		if (rightCount < 2) {
			return true;
		}
		// 最高視力か?
		completes.put(level, true);
		// The test ends at the top level, or when the next level was already recorded, which stops
		// it moving back and forth between two levels.
		if (maxLevel <= level) {
			return false;
		}
		if (completes.containsKey(level + 1)) {
			return false;
		}
		// 視力レベルを上げる
		level++;

		rightCount = 0;
		missCount = 0;
		return true;
	}

	/**
	 * ミスした時の判定処理をします。<br>
	 *
	 * @return true:続行 / false:終了
	 */
	public boolean miss() {
		missCount++;
		// The test acts only on exactly the second miss at a level; both counters are cleared
		// whenever the level changes.
		if (missCount != 2) {
			return true;
		}
		// 最低視力か?
		completes.put(level, false);
		if (level <= 0) {
			return false;
		}
		// Example: after passing level 2 and moving to 3, the second miss at 3 records 3 as
		// failed, finds 2 already recorded, and ends the test.
		if (completes.containsKey(level - 1)) {
			return false;
		}
		// 視力レベルを下げる
		level--;

		rightCount = 0;
		missCount = 0;
		return true;
	}

	public String getResult() {
		// 最高到達レベルを取得
		Integer reach = null;
		// Picks the highest level recorded as passed; failed levels are stored as false and
		// skipped. With {2:true, 3:false}, the result is eyesight label 2.
		for(Integer clear : completes.keySet()) {
			if (completes.get(clear) && (reach == null || reach < clear)) {
				reach = clear;
			}
		}
		// No passed level at all gives null.
		if (reach == null) {
			return null;
		} else {
			String[] values = context.getResources().getStringArray(R.array.eyesight);
			return values[reach];
		}
	}

	/**
	 * 方向を取得します。
	 * @return direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * directionを設定します。
	 * @param direction 設定する direction
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * このモデルを参照している全ての{@link EyeSightChangeListener}にモデル変更通知を発行します。
	 */
	private void fireEyeSightChange() {
		for (EyeSightChangeListener l : eyeSightChangeListeners) {
			l.onEyeSightChanged();
		}
	}

	/**
	 * {@link EyeSightChangeListener}を追加します。
	 */
	public void addEyeSightChangeListener(EyeSightChangeListener l) {
		eyeSightChangeListeners.add(l);
	}

	/**
	 * {@link EyeSightChangeListener}を削除します。
	 */
	public void removeEyeSightChangeListener(EyeSightChangeListener l) {
		eyeSightChangeListeners.remove(l);
	}

	/**
	 * 視力の表示値を取得します。
	 *
	 * @return level
	 */
	public String getEyeSightView() {
		// The level must be a valid index into both arrays.
		return context.getResources().getStringArray(R.array.eyesight)[level];
	}

	/**
	 * 視力値を取得します。
	 *
	 * @return level
	 */
	public double getEyeSightValue() {
		return Double.parseDouble(context.getResources().getStringArray(R.array.eyesight_value)[level]);
	}

	/**
	 * @return the judgeResult
	 */
	public boolean isJudgeResult() {
		return judgeResult;
	}

	/**
	 * @param judgeResult the judgeResult to set
	 */
	public void setJudgeResult(boolean judgeResult) {
		this.judgeResult = judgeResult;
	}
}
