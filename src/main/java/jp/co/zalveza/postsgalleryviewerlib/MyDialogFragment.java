/*
 * Builds and shows a configurable alert dialog and reports the user's choices to a listener.
 * Builder collects the title, message, button labels, list items and an opaque params bundle, and
 * create() writes them into the fragment's argument bundle under fixed string keys. onCreateDialog
 * reads those same keys back into an AlertDialog.Builder, so both sides must agree on the key
 * names. Clicks and cancellation go to the Callbacks listener chosen in onCreateDialog, together
 * with the fragment's tag and the params bundle.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * カスタムダイアログ表示用クラス
 */
public class MyDialogFragment extends DialogFragment
{
	/**
	 * Resolved in onCreateDialog and never null afterwards, so onCancel relies on onCreateDialog
	 * having run first.
	 */
	private Callbacks mCallbacks;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The listener is chosen in order: target fragment, then hosting activity, then a no-op.
		// This means callers can ignore events without null checks.
		if (getTargetFragment() != null && getTargetFragment() instanceof Callbacks)
			mCallbacks = (Callbacks) getTargetFragment();
		else if (getActivity() instanceof Callbacks)
			mCallbacks = (Callbacks) getActivity();
		else
			mCallbacks = new Callbacks()
			{
				public void onDialogClicked(String tag, Bundle params, int which, boolean checked) {}
				public void onDialogCancelled(String tag, Bundle params) {}
			};

		DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				// Arguments must be set, as Builder.create does; the params bundle may be absent,
				// and then null is passed on.
				mCallbacks.onDialogClicked(getTag(), getArguments().getBundle("params"), which, isChecked);
			}
		};

		// One listener serves the buttons and the plain and single-choice lists, so which is a
		// button constant for buttons and the item index for list rows; checked is always false
		// here.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mCallbacks.onDialogClicked(getTag(), getArguments().getBundle("params"), which, false);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();

		if (args.containsKey("icon"))
			builder.setIcon(args.getInt("icon"));

		// In each pair, the resource id key is tested before the string key, matching the Builder,
		// which stores only one of the two.
		if (args.containsKey("title_id"))
			builder.setTitle(args.getInt("title_id"));
		else if (args.containsKey("title"))
			builder.setTitle(args.getString("title"));

		if (args.containsKey("message_id"))
			builder.setMessage(args.getInt("message_id"));
		else if (args.containsKey("message"))
			builder.setMessage(args.getString("message"));

		if (args.containsKey("positive_text_id"))
			builder.setPositiveButton(args.getInt("positive_text_id"), listener);
		else if (args.containsKey("positive_text"))
			builder.setPositiveButton(args.getString("positive_text"), listener);

		if (args.containsKey("negative_text_id"))
			builder.setNegativeButton(args.getInt("negative_text_id"), listener);
		else if (args.containsKey("negative_text"))
			builder.setNegativeButton(args.getString("negative_text"), listener);

		if (args.containsKey("neutral_text_id"))
			builder.setNeutralButton(args.getInt("neutral_text_id"), listener);
		else if (args.containsKey("neutral_text"))
			builder.setNeutralButton(args.getString("neutral_text"), listener);

		// A multi-choice list wins over a single-choice one; for example, if both checked arrays
		// and a checked index were stored, only the checkboxes appear. The string array is read
		// from "items" even for the choice lists.
		if (args.containsKey("checked_items"))
			builder.setMultiChoiceItems(args.getStringArray("items"), args.getBooleanArray("checked_items"), multiChoiceListener);
		else if (args.containsKey("checked_item"))
			builder.setSingleChoiceItems(args.getStringArray("items"), args.getInt("checked_item"), listener);
		else if (args.containsKey("items_id"))
			builder.setItems(args.getInt("items_id"), listener);
		else if (args.containsKey("items"))
			builder.setItems(args.getStringArray("items"), listener);

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Reports cancellation, such as a back press, separately from button clicks; params is
		// passed again so the listener can tell dialogs apart.
		mCallbacks.onDialogCancelled(getTag(), getArguments().getBundle("params"));
	}

	public interface Callbacks
	{
		void onDialogClicked(String tag, Bundle params, int which, boolean checked);

		void onDialogCancelled(String tag, Bundle params);
	}
	/**
	 * カスタムダイアログ用Buildar内部クラス
	 */
	public static class Builder
	{
		/**
		 * -1 marks "not set" for the icon and every resource id below, so create() writes a key
		 * only for values the caller supplied.
		 */
		private int mIcon = -1;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private String mNeutralText;
		private String[] mItems;
		private Fragment mTargetFragment;
		private int mRequestCode;
		private Bundle mParams;
		/**
		 * Stays -1 unless setSingleChoiceItems is called; passing -1 there yields a plain item
		 * list rather than a single-choice one.
		 */
		private int mCheckedItem = -1;
		private boolean[] mCheckedItems;

		private int mTitleId = -1;
		private int mMessageId = -1;
		private int mPositiveTextId = -1;
		private int mNegativeTextId = -1;
		private int mNeutralTextId = -1;
		private int mItemsId = -1;
		private boolean mCancelable = true;

		public Builder setIcon(int icon)
		{
			mIcon = icon;
			return this;
		}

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

		public Builder setPositiveText(String positiveText)
		{
			mPositiveText = positiveText;
			return this;
		}

		public Builder setPositiveText(int positiveTextId)
		{
			mPositiveTextId = positiveTextId;
			return this;
		}

		public Builder setNegativeText(String negativeText)
		{
			mNegativeText = negativeText;
			return this;
		}

		public Builder setNegativeText(int negativeTextId)
		{
			mNegativeTextId = negativeTextId;
			return this;
		}

		public Builder setNeutralText(String neutralText)
		{
			mNeutralText = neutralText;
			return this;
		}

		public Builder setNeutralText(int neutralTextId)
		{
			mNeutralTextId = neutralTextId;
			return this;
		}

		public Builder setItems(String[] items)
		{
			mItems = items;
			return this;
		}

		public Builder setItems(int itemsId)
		{
			mItemsId = itemsId;
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem)
		{
			mItems = items;
			mCheckedItem = checkedItem;
			return this;
		}

		public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems)
		{
			mItems = items;
			mCheckedItems = checkedItems;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Stores a copy of the caller's bundle, so later changes the caller makes to its own
		 * bundle are not seen when the dialog is built.
		 */
		public Builder setParams(Bundle params)
		{
			mParams = new Bundle(params);
			return this;
		}

		public Builder setTargetFragment(Fragment targetFragment, int requestCode)
		{
			mTargetFragment = targetFragment;
			mRequestCode = requestCode;
			return this;
		}

		/**
		 * Each text field is written under either its id key or its string key, never both, with
		 * the id preferred. Button labels that are null or empty are skipped, so that button is
		 * not shown; a title or message is skipped only when null. Cancelability is applied
		 * directly to the fragment rather than stored in the arguments.
		 */
		public MyDialogFragment create()
		{
			MyDialogFragment f = new MyDialogFragment();

			if (mTargetFragment != null)
				f.setTargetFragment(mTargetFragment, mRequestCode);

			Bundle args = new Bundle();

			if (mIcon != -1)
				args.putInt("icon", mIcon);

			if (mTitleId != -1)
				args.putInt("title_id", mTitleId);
			else if (mTitle != null)
				args.putString("title", mTitle);

			if (mMessageId != -1)
				args.putInt("message_id", mMessageId);
			else if (mMessage != null)
				args.putString("message", mMessage);

			if (mPositiveTextId != -1)
				args.putInt("positive_text_id", mPositiveTextId);
			else if (!TextUtils.isEmpty(mPositiveText))
				args.putString("positive_text", mPositiveText);

			if (mNegativeTextId != -1)
				args.putInt("negative_text_id", mNegativeTextId);
			else if (!TextUtils.isEmpty(mNegativeText))
				args.putString("negative_text", mNegativeText);

			if (mNeutralTextId != -1)
				args.putInt("neutral_text_id", mNeutralTextId);
			else if (!TextUtils.isEmpty(mNeutralText))
				args.putString("neutral_text", mNeutralText);

			if (mItemsId != -1)
				args.putInt("items_id", mItemsId);
			else if (mItems != null)
				args.putStringArray("items", mItems);

			if (mCheckedItem != -1)
				args.putInt("checked_item", mCheckedItem);

			if (mCheckedItems != null)
				args.putBooleanArray("checked_items", mCheckedItems);

			if (mParams != null)
				args.putBundle("params", mParams);

			f.setCancelable(mCancelable);
			f.setArguments(args);

			return f;
		}
	}
}
