/*
 * Turns each answer event into one test step. The model judges the direction and counts a hit or a
 * miss, and then the test either continues with a new direction or ends. At the end, the reached
 * level is saved to history and shown in a dialog whose OK and Share buttons both reset the model
 * for a new run. Dialogs and activities are started through the given context, so it must be able
 * to show them.
 */
package org.telnotix.eyesight;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.Date;

import org.telnotix.eyesight.event.AnswerEvent;
import org.telnotix.eyesight.event.listener.AnswerListener;
import org.telnotix.util.DateTimeUtil;

public class EyeSightController implements AnswerListener {

	/**
	 * Context
	 */
	private Context context = null;

	/**
	 * モデル
	 */
	private EyeSightModel model = null;

	/**
	 * 直前の判定結果
	 */
	private boolean judgeResult = false;

	/**
	 * コンストラクタです。
	 * @param context
	 */
	public EyeSightController(final Context context, final EyeSightModel model) {
		this.context = context;
		this.model = model;
	}

	/**
	 * 判定結果に基づいて処理を行う
	 */
	private void showResult() {

		// 測定結果を履歴マネージャに追加
		HistoryManager.getInstance().addHistory(model.getResult());

		// History is saved before the dialog is built, so the entry is kept however the dialog is
		// closed.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.result);

		final String resultMessage = getResultMessage();
		builder.setMessage(resultMessage);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				model.reset();
			}
		});
		builder.setNegativeButton(R.string.share, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final String timestamp = DateTimeUtil.getTimestampString(new Date());
				// The shared text is the timestamp, a space, the result message, then a hashtag
				// with the app name.
				final String text = resultMessage + " #" + EyeSightController.this.context.getString(R.string.app_name);

				// Intentをつくる
				final Intent intent = new Intent(Intent.ACTION_SEND);

				// Intentにパラメタを追加
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, timestamp + " " + text);

				// 書き込めるアプリがない場合例外が発生するのでキャッチ
				try {
					// Intentを発行
					EyeSightController.this.context.startActivity(Intent.createChooser(intent, EyeSightController.this.context
							.getString(R.string.share)));
				} catch (final ActivityNotFoundException e) {
					// 書き込めるアプリなし、と表示
					Toast.makeText(EyeSightController.this.context, EyeSightController.this.context
							.getString(R.string.cant_find_application), Toast.LENGTH_LONG).show();
				}

				// The model is reset whether or not a sharing app was found.
				model.reset();
			}
		});
		builder.show();
	}

	/**
	 * 判定結果メッセージを取得します。
	 * @return メッセージ
	 */
	private String getResultMessage() {
		String result = model.getResult();
		// getResult returns null when no level was passed, and that case gets its own no-result
		// message.
		if (result == null) {
			return context.getResources().getString(R.string.eyesight_noresult);
		}
		return context.getResources().getString(R.string.eyesight_result, result);
	}

	/**
	 * 視力を変更します。
	 * @param level 設定する視力の配列番号
	 */
	public void changeEyeSight(int level) {
		// The model fires a change event here, so the screen redraws at the new level.
		model.reset(level);
	}

	@Override
	public void postAnswer(final AnswerEvent event) {
		// Example: the second correct answer at level 1 makes right() raise the level and return
		// true, so a new direction is drawn. The second miss at level 0 makes miss() return false,
		// and the result dialog is shown.
		if (model.judge(event.getDirection())) {
			judgeResult = model.right();
		} else {
			judgeResult = model.miss();
		}
		if (judgeResult) {
			model.changeDirection();
		} else {
			showResult();
		}
	}

	/**
	 * モデルを取得します。
	 * @return the model
	 */
	public EyeSightModel getModel() {
		return model;
	}

	/**
	 * モデルを設定します。
	 * @param model the model to set
	 */
	public void setModel(EyeSightModel model) {
		this.model = model;
	}
}
