/*
 * Shows storage capacity as a two-layer bar with a text summary and a two-row legend. The
 * secondary legend row can be hidden, and an optional bottom line is made of inflated layouts.
 * Subclasses call `setCapacity` with byte counts, and set the title, legend names and bottom-line
 * layouts after `onCreate` has set the content view.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

public class BaseCapacityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capacity);

		// Legend swatches: the primary bar is filled only with primary progress and the secondary
		// bar only with secondary progress, so each shows one layer's colour.
		ProgressBar primary = (ProgressBar)findViewById(R.id.activity_capacity_usage_explanation_chart_primary);
		primary.setProgress(100);
		primary.setSecondaryProgress(0);
		ProgressBar secondary = (ProgressBar)findViewById(R.id.activity_capacity_usage_explanation_chart_secondary);
		secondary.setProgress(0);
		secondary.setSecondaryProgress(100);
	}

	/**
	 * The secondary progress is cumulative, so the secondary layer starts where the primary ends.
	 * For example, maxByte 1000, primaryByte 250 and secondaryByte 250 give progress 25 and
	 * secondary progress 50, with 500 shown as used.
	 */
	protected void setCapacity(long maxByte, long primaryByte, long secondaryByte) {
		ProgressBar chart = (ProgressBar)findViewById(R.id.activity_capacity_usage_chart);
		TextView usage = (TextView)findViewById(R.id.activity_capacity_usage_text);
		TextView primarySize = (TextView)findViewById(R.id.activity_capacity_usage_explanation_size_primary);
		TextView secondarySize = (TextView)findViewById(R.id.activity_capacity_usage_explanation_size_secondary);

		// A zero or negative maximum would divide by zero or give nonsense percentages, so
		// everything is shown as empty.
		if (maxByte <= 0) {
			chart.setProgress(0);
			chart.setSecondaryProgress(0);

			usage.setText(getString(R.string.activity_capacity_usage_text,
					FileInfoFormatter.formatFileSize(0),
					FileInfoFormatter.formatFileSize(0)));

			primarySize.setText(FileInfoFormatter.formatFileSize(0));
			secondarySize.setText(FileInfoFormatter.formatFileSize(0));
		} else {
			chart.setProgress((int)(primaryByte * 100 / maxByte));
			chart.setSecondaryProgress((int)((primaryByte + secondaryByte) * 100 / maxByte));

			usage.setText(getString(R.string.activity_capacity_usage_text,
					FileInfoFormatter.formatFileSize(primaryByte + secondaryByte),
					FileInfoFormatter.formatFileSize(maxByte)));

			primarySize.setText(FileInfoFormatter.formatFileSize(primaryByte));
			secondarySize.setText(FileInfoFormatter.formatFileSize(secondaryByte));
		}
	}

	protected void setCapacityTitle(String titleText) {
		TextView title = (TextView)findViewById(R.id.activity_capacity_title);
		title.setText(titleText);
	}

	protected void setExplanation(String primaryText, String secondaryText) {
		TextView primary = (TextView)findViewById(R.id.activity_capacity_usage_explanation_name_primary);
		primary.setText(primaryText);
		
		TextView secondary = (TextView)findViewById(R.id.activity_capacity_usage_explanation_name_secondary);
		secondary.setText(secondaryText);
	}

	protected void validateSecondary() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_capacity_usage_explanation_secondary);
		ll.setVisibility(View.VISIBLE);
	}

	/**
	 * `GONE`, unlike `INVISIBLE`, also gives up the row's space.
	 */
	protected void invalidateSecondary() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_capacity_usage_explanation_secondary);
		ll.setVisibility(View.GONE);
	}

	public void setClickableBottomLine(boolean clickable) {
	}

	/**
	 * Each child is tagged with its layout ID so that `invalidateBottomLine(int)` can later remove
	 * just that layout.
	 */
	protected void validateBottomLine(int layout) {
		LinearLayout parent = (LinearLayout)findViewById(R.id.activity_capacity_bottom_line);
		LinearLayout child = (LinearLayout)getLayoutInflater().inflate(layout, null);
		child.setTag(layout);
		parent.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected void invalidateBottomLine() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_capacity_bottom_line);
		ll.removeAllViews();
	}

	protected void invalidateBottomLine(int layout) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_capacity_bottom_line);
		// Walks backwards so that removing a child does not shift the children still to be
		// checked. With children tagged [A, B, A] and A removed, indices 2 and then 0 are removed,
		// leaving [B].
		for (int i = ll.getChildCount() - 1; i >= 0; i--) {
			if (Integer.valueOf(layout).equals(ll.getChildAt(i).getTag())) {
				ll.removeViewAt(i);
			}
		}
	}
}
