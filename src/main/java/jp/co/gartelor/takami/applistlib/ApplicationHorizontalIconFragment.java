/*
 * Shows the app catalogue as a row of clickable icons. onCreateView inflates the layout and starts
 * a worker thread that fetches the list through AppListConnect. It then posts back to the UI
 * thread, which hides the progress bar and adds one ImageView per app, skipping the host app.
 * Tapping an icon opens the store page for that package.
 */
package jp.co.gartelor.takami.applistlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import jp.co.dalnenex.takami.tkm_applist.R;

/**
 * 横スクロールアイコンリスト用
 */
public class ApplicationHorizontalIconFragment extends Fragment {
	/** アプリを表示するレイアウト */
	private LinearLayout ll;
	/** 読み込み中のプログレスバー */
	private ProgressBar pg;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lib_app_horizontal_icon_fragment, container, false);
		ll = (LinearLayout) v.findViewById(R.id._app_list_hScrollView);
		// プログレスバー
		pg = (ProgressBar) v.findViewById(R.id._app_list_progress_bar);

		new Thread(new Runnable() {
			@Override
			public void run() {
				AppListConnect connect = new AppListConnect(getActivity());
				final List<ApplicationData> list = connect.connectApplicationData();
				// The activity is read again after the slow fetch; if the fragment was detached in
				// the meantime, the results are dropped.
				final FragmentActivity fa = getActivity();
				if (fa != null) {
					fa.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The activity captured before posting is used, so a detach between
							// posting and running does not leave it null.
							LayoutInflater inf = fa.getLayoutInflater();
							pg.setVisibility(View.GONE);
							for (final ApplicationData data : list) {
								//自分自身は表示しない
								if (fa.getPackageName().equals(data.packageName)) {
									continue;
								}
								// Inflating with ll as parent supplies its layout params, but the
								// false flag leaves the view unattached until addView below.
								ImageView iv = (ImageView) inf.inflate(R.layout.lib_app_hlist_item, ll, false);
								iv.setImageBitmap(data.iconImage);
								// The package name is stored in the view tag so the click listener
								// can read it back from the clicked view.
								iv.setTag(data.packageName);
								iv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Uri uri = Uri.parse("market://details?id=" + (String) v.getTag());
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								});
								ll.addView(iv);
							}
						}
					});
				}
			}
		}).start();

		return v;
	}
}
