/*
 * Returns an Intent that starts the named package's app when the package manager has a launch
 * intent for it. Otherwise it returns one that views the package's page through a market: URI.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 他社パッケージ存在問合せツール
 */
public class PackageInquiry {

	/**
	 * 他社アプリのリンク問合せ
	 * 
	 * 存在しているのであれば、直接遷移 存在していないのであれば、ストアにリンクする
	 * 
	 * @param con
	 *            コンテキスト
	 * @param packageNm
	 *            他社パッケージ名称
	 * @return 遷移intent
	 */
	public static Intent inquiryIntent(Context con, String packageNm) {
		Intent intent;
		try {
			PackageManager pm = con.getPackageManager();
			intent = pm.getLaunchIntentForPackage(packageNm);

			if (intent == null) {
				// Sends the no-launch-intent case into the same fallback as a lookup failure.
				throw new Exception();
			}

		} catch (Exception e) {
			Uri uri = Uri.parse("market://details?id=" + packageNm);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}

		return intent;

	}

}
