package org.telnotix.eyesight.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of a Landolt ring, with the same maths as LandoltView.
 */
public final class LandoltUtil {

	private LandoltUtil() {
	}

	/**
	 * 切れ目の幅(インチ)を計算します。
	 * @param eyeSightValue 視力
	 * @param distance 距離(mm)
	 * @return 切れ目の幅(インチ)
	 */
	public static double getOpenRange(Context context, double eyeSightValue, int distance) {
		double radius = distance * 0.0393700787;
		return Math.tan(1 / (60 * eyeSightValue * 2) * Math.PI / 180) * radius * 2;
	}

	/**
	 * インチをピクセルに変換
	 * @param size インチ
	 * @return ピクセル数
	 */
	public static int inchToPixel(Context context, double size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (size * (DisplayMetrics.DENSITY_DEFAULT * dm.density) + 0.5);
	}
}
