/*
 * Draws a Landolt ring, centred, sized so its gap covers the visual angle for the set acuity value
 * at the set viewing distance. onDraw paints white, then drawLandoltRing stacks a black disk, a
 * smaller white disk and a white gap bar, and a black_filter layer covers everything when
 * backLight is false. The setters only store values, so the view must be invalidated to show a
 * change.
 */
package org.telnotix.eyesight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class LandoltView extends View {

	/** 距離 */
	private int distance;
	/** 視力 */
	private double eyeSightValue;
	/** LandoltViewの向き */
	private int direction;
	/** 背景フラグ */
	private boolean backLight = true;

	public LandoltView(Context context) {
		this(context, null);
	}
	public LandoltView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int w = getWidth();
		int h = getHeight();

		// 背景描画
		paint.setColor(getResources().getColor(R.color.white));
		canvas.drawRect(0, 0, w, h, paint);

		// ランドルト環の描画
		drawLandoltRing(paint, canvas, this.eyeSightValue, this.direction);

		if (!this.backLight) {
			// バックライトOFFで背景を黒くする
			paint.setColor(getResources().getColor(R.color.black_filter));
			canvas.drawRect(0, 0, w, h, paint);
		}
	}

	/**
	 * ランドルト環の描画
	 * @param paint Paintオブジェクト
	 * @param canvas Canvasオブジェクト
	 * @param s 視力
	 * @param d ランドルト環の向き
	 */
	private void drawLandoltRing(Paint paint, Canvas canvas, double s, int d) {
		// 距離をインチに換算
		double radius = distance * 0.0393700787;
		// 視角から切れ目の幅(インチ)を計算
		double unit = Math.tan(1 / (60 * s * 2) * Math.PI / 180) * radius * 2;
		// unit is the gap width in inches: twice the distance times the tangent of half of
		// 1/(60*s) degrees. The diameters are 5 and 3 units, so the stroke equals the gap.
		// Example: distance 5000 and s 1.0 give unit 0.0573 in, which at density 1 (160 px per
		// inch) gives ringWidth 9, outer 46 and inner 27. With s 0 the tangent is NaN and every
		// size casts to 0.
		int ringWidth = inchToPixel(unit);
		int outer_diam = inchToPixel(unit * 5);
		int inner_diam = inchToPixel(unit * 3);
		// キャンバスの幅と高さ
		int wmid = getWidth();
		int hmid = getHeight();

		// ringWidthとwmid・hmidが偶数/奇数条件が一致しないときは1引く
		if ((ringWidth % 2) != (wmid % 2)) {
			// Matching parity keeps the gap edges (centre ± ringWidth/2) on whole pixels: width
			// 720 with ringWidth 9 becomes 719, centre 359.5, gap 355 to 364.
			wmid = wmid - 1;
		}
		if ((ringWidth % 2) != (hmid % 2)) {
			hmid = hmid - 1;
		}

		// 最初は外側にある黒い円を描く
		drawCircle(paint, canvas, R.color.black, outer_diam, wmid, hmid);

		// その上に白い円を描く
		drawCircle(paint, canvas, R.color.white, inner_diam, wmid, hmid);

		// ランドルト環の向きを計算して四角形を描く
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;

		// Each bar runs from the centre to the canvas edge; the paint is still white from the
		// inner disk, so outside the ring it blends into the background.
		if (d == 0) {
			// 右
			left = wmid / 2;
			top = (float) (((double) hmid / 2) - ((double) ringWidth / 2));
			bottom = (float) (((double) hmid / 2) + ((double) ringWidth / 2));
			right = wmid;
		} else if (d == 1) {
			// 上
			left = (float) (((double) wmid / 2) - ((double) ringWidth / 2));
			top = 0;
			bottom = hmid / 2;
			right = (float) (((double) wmid / 2) + ((double) ringWidth / 2));
		} else if (d == 2) {
			// 左
			left = 0;
			top = (float) (((double) hmid / 2) - ((double) ringWidth / 2));
			bottom = (float) (((double) hmid / 2) + ((double) ringWidth / 2));
			right = wmid / 2;
		} else if (d == 3) {
			// 下
			left = (float) (((double) wmid / 2) - ((double) ringWidth / 2));
			top = hmid / 2;
			bottom = hmid;
			right = (float) (((double) wmid / 2) + ((double) ringWidth / 2));
		}

		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * インチをピクセルに変換
	 * @param size インチ
	 * @return ピクセル数
	 */
	private int inchToPixel(double size) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		double pixel = (size * (DisplayMetrics.DENSITY_DEFAULT * dm.density));
		// DENSITY_DEFAULT (160) × density gives pixels per inch. Adding 0.5 before truncating
		// rounds non-negative sizes to the nearest pixel.
		return (int) (pixel + 0.5);
	}

	/**
	 * 指定した大きさの円の描画
	 * @param paint Paintオブジェクト
	 * @param canvas Canvasオブジェクト
	 * @param color 色(R.color.***)
	 * @param size 大きさ(ピクセル単位)
	 * @param wmid Canvasの幅
	 * @param hmid Canvasの高さ
	 */
	public void drawCircle(Paint paint, Canvas canvas, int color, int size, int wmid, int hmid) {
		paint.setColor(this.getResources().getColor(color));
		// size is a diameter, halved by integer division into the radius.
		canvas.drawCircle(wmid / 2, hmid / 2, size / 2, paint);
	}

	public double getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public double getEyeSightValue() {
		return eyeSightValue;
	}
	public void setEyeSightValue(double eyeSightValue) {
		this.eyeSightValue = eyeSightValue;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public boolean isBackLight() {
		return backLight;
	}
	public void setBackLight(boolean backLight) {
		this.backLight = backLight;
	}
}
