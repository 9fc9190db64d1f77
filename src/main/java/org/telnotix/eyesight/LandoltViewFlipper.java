/*
 * Shows one of two Landolt rings, turns a touch or speech result into a direction answer and
 * passes it to the AnswerListeners. fireAnswerEvent accepts one answer, then setFireEvent(false)
 * blocks further answers and dims both rings. onEyeSightChanged fills the hidden ring from the
 * model and animates to it, and BackLightChangeTask waits out the animation before
 * setFireEvent(true) re-lights the rings and, with voice answering on, starts speech recognition
 * three seconds later. setModel must come before onEyeSightChanged, and the context must be an
 * EyeSightActivity.
 */
package org.telnotix.eyesight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.telnotix.eyesight.constants.EyeSightConstants;
import org.telnotix.eyesight.event.AnswerEvent;
import org.telnotix.eyesight.event.listener.AnswerListener;
import org.telnotix.eyesight.event.listener.EyeSightChangeListener;

public class LandoltViewFlipper
	extends ViewFlipper
	implements EyeSightConstants, EyeSightChangeListener {

	/** AnswerListenerのリスト */
	private List<AnswerListener> answerListenerList = new ArrayList<AnswerListener>();
	/** イベントを発火するか表すフラグ */
	private boolean isFireEvent = true;
	/** 音声入力を開始するタイマー */
	private Timer mTimer = null;
	/**
	 * Created on the constructing thread; the timer task posts through it so the voice search runs
	 * there, not on the timer thread.
	 */
	private Handler handler = null;
	/** EyeSightModelのセット */
	private EyeSightModel model;

	public LandoltViewFlipper(Context context) {
		this(context, null);
	}
	public LandoltViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int d = -1;

		// ViewFlipperの対角線の式（y = ax と y = -ax + b）
		final int w = getWidth();
		final int h = getHeight();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// タッチした場所を取得
			float x = event.getX();
			float y = event.getY();

			// 傾き
			double a = (double) h / w;
			// 切片
			double b = h;
			// 閾値（高さの４半分）
			int t = h / 4;

			// y grows downward, so y = a*x runs top-left to bottom-right and y = -a*x + h
			// bottom-left to top-right. A touch counts only when it is more than t from both
			// diagonals. Example: w 400 and h 800 give a 2 and t 200; (200, 100) is up, (380, 400)
			// is right, and the centre (200, 400) matches nothing.
			if (((a * x) - t) >= y && (-a * x + b - t) >= y) {
				// 上
				d = 1;
			} else if (((a * x) + t) <= y && (-a * x + b + t) <= y) {
				// 下
				d = 3;
			} else if (((a * x) - t) >= y && (-a * x + b + t) <= y) {
				// 右
				d = 0;
			} else if (((a * x) + t) <= y && (-a * x + b - t) >= y) {
				// 左
				d = 2;
			}

			if (d != -1) {
				// 回答が有効ならイベントを発行する
				fireAnswerEvent(d);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 音声入力
	 * @param messages 音声認識したメッセージ
	 */
	public void onVoiceAnswer(List<String> messages) {
		int d = -1;

		// The checks run up, down, right, left, so results matching several directions take the
		// first.
		if (voiceJudge(messages, R.array.voice_up)) {
			d = 1;
		} else if (voiceJudge(messages, R.array.voice_down)) {
			d = 3;
		} else if (voiceJudge(messages, R.array.voice_right)) {
			d = 0;
		} else if (voiceJudge(messages, R.array.voice_left)) {
			d = 2;
		}

		// Retry restarts speech recognition; Cancel only closes the dialog and answers stay
		// enabled.
		if (d == -1) {
			// 該当なしの場合はリトライ
			new AlertDialog.Builder(getContext())
				.setIcon(getContext().getResources().getDrawable(R.drawable.ic_alert))
				.setTitle(R.string.not_applicable)
				.setPositiveButton(
					R.string.retry
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((EyeSightActivity) getContext()).startVoiceSearch();
						}
					}
				)
				.setNegativeButton(R.string.cancel, null)
				.show();
		} else {
			fireAnswerEvent(d);
		}
	}
	/**
	 * 音声入力の判定
	 * @param messages 音声認識したメッセージ
	 * @param resid 判定に使う値(valuesのリソースID)
	 */
	private boolean voiceJudge(List<String> messages, int resid) {
		boolean ret = false;

		String[] array = getContext().getResources().getStringArray(resid);

		// A word counts only when it equals a whole recognised message, since List.contains
		// compares entire strings.
		for (String message : array) {
			if (messages.contains(message)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/** AnswerListenerの追加 */
	public void addAnswerListener(AnswerListener answerListener) {
		// A listener already present is not added again, so it hears each event once.
		if (!answerListenerList.contains(answerListener)) {
			answerListenerList.add(answerListener);
		}
	}
	/** AnswerListenerの削除 */
	public void removeAnswerListener(AnswerListener answerListener) {
		answerListenerList.remove(answerListener);
	}

	/** AnswerEventの発火 */
	public void fireAnswerEvent(int direction) {
		// Calls while answers are blocked are dropped, so a second tap before the next ring
		// appears is ignored.
		if (!this.isFireEvent) {
			return;
		}

		AnswerEvent event = new AnswerEvent(this, direction);

		for (AnswerListener listener : answerListenerList) {
			listener.postAnswer(event);
		}

		setFireEvent(false);
	}

	/** isFireEventの取得・設定 */
	public boolean isFireEvent() {
		return isFireEvent;
	}
	public void setFireEvent(boolean isFireEvent) {
		this.isFireEvent = isFireEvent;

		LandoltView view1 = findViewById(R.id.landolt1);
		view1.setBackLight(isFireEvent);
		view1.invalidate();

		LandoltView view2 = findViewById(R.id.landolt2);
		view2.setBackLight(isFireEvent);
		view2.invalidate();

		// タイマー停止＆音声入力が有効かつTrueならTimerを開始し音声認識を開始
		stopTimer();
		// Cancelling first keeps at most one pending voice start; a new daemon timer is scheduled
		// only when re-enabling with voice answering on.
		if (((EyeSightActivity) getContext()).isVoiceAnswer() && isFireEvent) {
			mTimer = new Timer(true);
			mTimer.schedule( new TimerTask() {
				@Override
				public void run() {
					handler.post(
						new Runnable() {
							@Override
							public void run() {
								((EyeSightActivity) getContext()).startVoiceSearch();
								stopTimer();
							}
						}
					);
				}
			}
			, 3000);
		}
	}

	/** Timerを停止 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onEyeSightChanged() {
		// next: 見えないほうのランドルト、current: 見えるほうのランドルト
		LandoltView next = findViewById(R.id.landolt1);
		LandoltView current = findViewById(R.id.landolt2);
		// 次のランドルトが現在表示されているランドルトと一致したら入れ替え
		if (getCurrentView().equals(next)) {
			// next must be the hidden child, so when landolt1 is showing, next becomes landolt2.
			LandoltView temp = next;
			next = current;
			current = temp;
		}

		// パラメータ設定
		next.setDirection(this.model.getDirection());
		// Only next takes the model values; current keeps its old value for the animation choice.
		next.setEyeSightValue(this.model.getEyeSightValue());

		// 自身の視力値と他者の視力値から切り替えアニメーションを変化させる
		if (next.getEyeSightValue() > current.getEyeSightValue()) {
			// 下
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vertical_open_down));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vertical_close_down));
		} else if (next.getEyeSightValue() < current.getEyeSightValue()) {
			// 上
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vertical_open_up));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.vertical_close_up));
		} else if (model.isJudgeResult()) {
			// 左
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_open_left));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_close_left));
		} else {
			// 右
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_open_right));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.horizontal_close_right));
		}
		// The hidden child becomes current here, so the next call fills the other ring; answers
		// stay blocked until the task below finishes.
		showNext();

		// バックライトの消灯・再点灯
		new BackLightChangeTask().execute(getContext().getResources().getString(R.string.animation_duration));
	}

	public void onSettingsChanged(String value) {
		// value must be a decimal integer; otherwise parseInt throws before either ring changes.
		int distance = Integer.parseInt(value);
		
		LandoltView landolt1 = findViewById(R.id.landolt1);
		landolt1.setDistance(distance);

		LandoltView landolt2 = findViewById(R.id.landolt2);
		landolt2.setDistance(distance);

		invalidate();
	}

	/**
	 * Sleeps off the UI thread, then onPostExecute re-enables answers on the UI thread.
	 */
	class BackLightChangeTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			//アニメーション時間だけスリープ
			try {
				// The duration resource is read as milliseconds; an interrupt ends the wait early
				// and answers are still re-enabled.
				Thread.sleep(Integer.valueOf(params[0]));
			} catch (InterruptedException e) {}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			setFireEvent(true);
		}
	}

	public EyeSightModel getModel() {
		return model;
	}
	public void setModel(EyeSightModel model) {
		this.model = model;
		// Only the shown child, which must be a LandoltView, is updated; the hidden one is filled
		// by onEyeSightChanged.
		LandoltView current = (LandoltView) getCurrentView();
		current.setEyeSightValue(model.getEyeSightValue());
		current.setDirection(model.getDirection());
	}
}
