/*
 * Shows a help popup with a title and message in a custom layout and style, dismissed by tapping
 * outside it. The nested Builder stores either a resource id or a string for each text under fixed
 * keys in the argument bundle. onCreateDialog reads those keys back into a MyAlertDialog, which
 * fills the two text views in the inflated layout.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * ヘルプダイアログ表示用クラス
 */
public class MyHelpDialogFragment extends DialogFragment
{
	/**
	 * The dialog exists only after onCreateDialog has run, so the outside-touch setting is applied
	 * here rather than in the constructor.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		MyAlertDialog dialog = new MyAlertDialog(getActivity());
		Bundle args = getArguments();

		// A resource id takes precedence over a string, the same order in which the Builder writes
		// them.
		if (args.containsKey("title_id"))
			dialog.setTitle(args.getInt("title_id"));
		else if (args.containsKey("title"))
			dialog.setTitle(args.getString("title"));

		if (args.containsKey("message_id"))
			dialog.setMessage(args.getInt("message_id"));
		else if (args.containsKey("message"))
			dialog.setMessage(args.getString("message"));

		return dialog;
	}

	/**
	 * Overrides the base onCancel with an empty body, so cancellation has no effect on other
	 * objects.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{}

	/**
	 * Inner, not static, so it can only be created through a fragment instance, as onCreateDialog
	 * does.
	 */
	public class MyAlertDialog extends Dialog
	{
		private TextView mTitle, mMessage;

		/**
		 * The content view must be set before findViewById, or both text view lookups would return
		 * null.
		 */
		public MyAlertDialog(Context context)
		{
			super(context, R.style.PgvHelpDialog);
			setContentView(R.layout.pgv_help_dialog);

			mTitle = (TextView) findViewById(R.id.pgv_help_title);
			mMessage = (TextView) findViewById(R.id.pgv_help_message);
		}

		/**
		 * The title view is made visible only when a title is given; no setter here hides it
		 * again.
		 */
		public void setTitle(String title)
		{
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void setTitle(int titleId)
		{
			mTitle.setText(titleId);
			mTitle.setVisibility(View.VISIBLE);
		}

		public void setMessage(String message)
		{
			mMessage.setText(message);
		}

		public void setMessage(int messageId)
		{
			mMessage.setText(messageId);
		}
	}

	public static class Builder
	{
		private String mTitle;
		private String mMessage;
		private Fragment mTargetFragment;
		private int mRequestCode;

		private int mTitleId = -1;
		private int mMessageId = -1;
		private boolean mCancelable = true;

		public Builder setTitle(String title)
		{
			mTitle = title;
			return this;
		}

		public Builder setTitle(int titleId)
		{
			mTitleId = titleId;
			return this;
		}

		public Builder setMessage(String message)
		{
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId)
		{
			mMessageId = messageId;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			mCancelable = cancelable;
			return this;
		}

		public Builder setTargetFragment(Fragment targetFragment, int requestCode)
		{
			mTargetFragment = targetFragment;
			mRequestCode = requestCode;
			return this;
		}

		/**
		 * Writes at most one key per text and prefers the id when both the id and the string were
		 * set; cancelability goes straight onto the fragment.
		 */
		public MyHelpDialogFragment create()
		{
			MyHelpDialogFragment f = new MyHelpDialogFragment();

			if (mTargetFragment != null)
				f.setTargetFragment(mTargetFragment, mRequestCode);

			Bundle args = new Bundle();

			if (mTitleId != -1)
				args.putInt("title_id", mTitleId);
			else if (mTitle != null)
				args.putString("title", mTitle);

			if (mMessageId != -1)
				args.putInt("message_id", mMessageId);
			else if (mMessage != null)
				args.putString("message", mMessage);

			f.setCancelable(mCancelable);
			f.setArguments(args);

			return f;
		}
	}
}
