/*
 * Runs the main eye test screen. It wires a model, a controller and the Landolt ring view flipper
 * together: answers from the flipper go to the controller, the controller updates the model, and
 * model change events redraw both the flipper and the level label. Settings for measuring distance
 * and voice answering live in the default shared preferences and are read again on each use. A
 * quick-action menu on the setting button opens the level and distance pickers, the voice toggle,
 * history and help. Speech recognition results come back through onActivityResult and are handed
 * to the flipper.
 */
package org.telnotix.eyesight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import org.telnotix.eyesight.constants.EyeSightConstants;
import org.telnotix.eyesight.event.listener.EyeSightChangeListener;
import org.telnotix.widget.action.ActionItem;
import org.telnotix.widget.action.QuickAction;

/**
 * Listens to model changes to refresh the level label, and handles clicks on the label and on both
 * buttons.
 */
public class EyeSightActivity extends Activity
		implements
			EyeSightChangeListener,
			View.OnClickListener,
			EyeSightConstants {

	/**
	 * コントローラ
	 */
	private EyeSightController controller;

	/**
	 * モデル
	 */
	private EyeSightModel model;

	/**
	 * ビューフリッパー
	 */
	private LandoltViewFlipper viewFlipper;

	/**
	 * 視力表示
	 */
	private TextView sightLevelLabel;

	/**
	 * 設定ボタン
	 */
	private Button settingButton;

	/**
	 * 見えないボタン
	 */
	private Button cantSeeButton;

	private AdView mAdView;
	/**
	 * Kept as a field so its check icon can be switched both from the menu handler and from the
	 * dialog shown when no recognizer is installed. It is assigned only when createOptionMenu
	 * runs.
	 */
	ActionItem voiceAnswerItem;

	/**
	 * 音声認識
	 */
	public final int REQUEST_VOICE_SEARCH = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// 履歴マネージャを初期化
		HistoryManager.getInstance().init(this);

		// コンポーネントを取得
		viewFlipper = findViewById(R.id.switcher);
		sightLevelLabel = findViewById(R.id.sight_level_label);
		settingButton = findViewById(R.id.setting_button);
		cantSeeButton = findViewById(R.id.cant_see_button);

		// モデルを作成
		model = new EyeSightModel(this);

		// 設定から最大視力値を取得しモデルに設定
		model.setMaxLevel(getDistance());

		// ビューフリッパーにモデルを設定
		viewFlipper.setModel(model);

		// コントローラを作成
		controller = new EyeSightController(this, model);

		// リスナを設定
		model.addEyeSightChangeListener(viewFlipper);
		// Both listeners must be registered before model.reset() below, because reset fires the
		// change event that draws the first ring and fills the level label.
		model.addEyeSightChangeListener(this);
		// Answers produced by the flipper go to the controller, which judges them against the
		// model.
		viewFlipper.addAnswerListener(controller);
		sightLevelLabel.setOnClickListener(this);
		cantSeeButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);

		// モデルと画面を初期化
		model.reset();
		// Repeats setMaxLevel with the same stored distance and also passes that distance to the
		// flipper, so the first screen already matches the saved setting.
		onDistanceChanged();

		// Admob用コード
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			// The completion callback does nothing, and the banner request below is sent without
			// waiting for it.
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Loads a banner into the layout's ad view using a default request.
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check guards against viewFlipper not having been assigned yet.
		if (viewFlipper != null) {
			viewFlipper.stopTimer();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.sight_level_label :
				selectEyesight();
				break;
			case R.id.cant_see_button :
				// Sends -1 as the answered direction. changeDirection only produces 0 to 3, so
				// when this reaches model.judge it never matches and counts as a miss.
				viewFlipper.fireAnswerEvent(-1);
				break;
			case R.id.setting_button :
				createOptionMenu();
				break;
			default :
				break;
		}
	}

	private void createOptionMenu() {
		// A new popup anchored to the setting button is built on every press, so each item's icon
		// reflects the current preferences.
		final QuickAction qa = new QuickAction(settingButton);

		// 視力選択
		ActionItem eyesightItem = new ActionItem();
		eyesightItem.setTitle(getString(R.string.select_eyesight_label));
		eyesightItem.setIcon(getResources().getDrawable(R.drawable.alpha));
		eyesightItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.dismiss();
				selectEyesight();
			}
		});
		qa.addActionItem(eyesightItem);

		// 視力測定距離選択
		ActionItem distanceItem = new ActionItem();
		distanceItem.setTitle(getString(R.string.distance_label));
		distanceItem.setIcon(getResources().getDrawable(R.drawable.alpha));
		distanceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.dismiss();
				selectDistance();
			}
		});
		qa.addActionItem(distanceItem);

		// 音声回答
		voiceAnswerItem = new ActionItem();
		voiceAnswerItem.setTitle(getString(R.string.voice_answer_label));
		// The check icon marks voice answering as on; the alpha drawable is used for unchecked and
		// plain items.
		if (isVoiceAnswer()) {
			voiceAnswerItem
					.setIcon(getResources().getDrawable(R.drawable.ic_check));
		} else {
			voiceAnswerItem
					.setIcon(getResources().getDrawable(R.drawable.alpha));
		}
		voiceAnswerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.dismiss();
				// Flips the stored voice_answer preference and swaps the icon to match the new
				// state.
				if (isVoiceAnswer()) {
					setVoiceAnswer(false);
					voiceAnswerItem.setIcon(getResources().getDrawable(
							R.drawable.alpha));
				} else {
					setVoiceAnswer(true);
					voiceAnswerItem.setIcon(getResources().getDrawable(
							R.drawable.ic_check));
				}
				if (viewFlipper.isFireEvent()) {
					viewFlipper.setFireEvent(true);
				}
			}
		});
		qa.addActionItem(voiceAnswerItem);

		// 履歴
		ActionItem historyItem = new ActionItem();
		historyItem.setTitle(getString(R.string.history_label));
		historyItem.setIcon(getResources().getDrawable(R.drawable.alpha));
		historyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.dismiss();
				// getHistory rereads the stored entries, so an empty list means nothing has been
				// saved yet, and HistoryActivity is not opened.
				if (HistoryManager.getInstance().getHistory().isEmpty()) {
					Toast.makeText(EyeSightActivity.this,
							R.string.history_not_exist, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(EyeSightActivity.this,
							HistoryActivity.class);
					startActivity(intent);
				}
			}
		});
		qa.addActionItem(historyItem);

		// ヘルプ
		ActionItem helpItem = new ActionItem();
		helpItem.setTitle(getString(R.string.help_label));
		helpItem.setIcon(getResources().getDrawable(R.drawable.alpha));
		helpItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qa.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EyeSightActivity.this);
				builder.setMessage(R.string.help_message);
				// OK has no listener, so it only closes the dialog.
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
		});
		qa.addActionItem(helpItem);

		qa.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 視力を選択するダイアログを表示します。
	 */
	private void selectEyesight() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_eyesight_label);
		// 最大視力値を取得
		int maxLevel = model.getMaxLevel(getDistance());

		// 選択肢を作成
		String[] items = new String[maxLevel + 1];
		// The eyesight label array is indexed by level, so it must hold at least maxLevel + 1
		// entries. With maxLevel 3, the dialog lists labels 0 to 3.
		String[] eyesight = getResources().getStringArray(R.array.eyesight);
		for (int i = 0; i <= maxLevel; i++) {
			items[i] = eyesight[i];
		}

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				viewFlipper.setFireEvent(false);
				// The chosen position is a level index. changeEyeSight restarts the test at that
				// level with cleared counts and a new direction.
				controller.changeEyeSight(position);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onEyeSightChanged() {
		// Runs after every direction change, so the label always shows the label of the current
		// level.
		sightLevelLabel.setText(model.getEyeSightView());
	}

	/**
	 * 距離を選択するダイアログを表示します。
	 */
	private void selectDistance() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.distance_label);
		// The visible distance labels and the distance_value array are read at the same position,
		// so the two arrays must line up entry for entry.
		builder.setItems(getResources().getStringArray(R.array.distance),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(EyeSightActivity.this);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(
								"distance",
								getResources().getStringArray(
										R.array.distance_value)[position]);
						// commit writes synchronously, so onDistanceChanged reads the new value
						// straight away.
						editor.commit();
						onDistanceChanged();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public String getDistance() {
		String defaultValue = getResources().getString(R.string.default_distance);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(EyeSightActivity.this);
		// The value is stored as a string and parsed as an int in EyeSightModel.getMaxLevel, so
		// both the stored value and default_distance must be whole numbers. A missing key falls
		// back to the resource default.
		String value = prefs.getString("distance", null);
		return value != null ? value : defaultValue;
	}

	private void onDistanceChanged() {
		String distance = getDistance();
		// Recomputes the highest selectable level for the new distance and passes the same
		// distance on to the flipper.
		model.setMaxLevel(distance);
		viewFlipper.onSettingsChanged(distance);
	}

	public boolean isVoiceAnswer() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Voice answering stays off until the user turns it on.
		return prefs.getBoolean("voice_answer", false);
	}

	private void setVoiceAnswer(boolean isVoice) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("voice_answer", isVoice);
		editor.commit();
	}

	/**
	 * 音声認識を起動します
	 */
	public void startVoiceSearch() {

		try {

			// Asks an installed recognizer for free-form speech with a prompt. The result arrives
			// in onActivityResult under REQUEST_VOICE_SEARCH.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getString(R.string.voice_answer));

			startActivityForResult(intent, REQUEST_VOICE_SEARCH);

		} catch (ActivityNotFoundException e) {
			// Marketへ誘導
			new AlertDialog.Builder(EyeSightActivity.this)
					.setMessage(R.string.voice_answer_error)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reached only when no recognizer is installed: OK opens the
									// store page for a voice search app.
									Uri uri = Uri
											.parse("market://details?id=com.google.android.voicesearch");
									Intent intent = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel turns voice answering off and resets the menu icon to
									// unchecked.
									setVoiceAnswer(false);
									voiceAnswerItem
											.setIcon(getResources()
													.getDrawable(
															R.drawable.alpha));
								}
							}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Only a successful result for this request is used. The recognizer's candidate phrases
		// are handed to the flipper as a list.
		if (requestCode == REQUEST_VOICE_SEARCH
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> values = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			viewFlipper.onVoiceAnswer(values);
		}
	}
}
