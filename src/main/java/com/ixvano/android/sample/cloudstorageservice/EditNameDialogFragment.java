/*
 * Shows a modal text-entry dialog, with its title, hint and starting text taken from the arguments
 * that newInstance stores. It reports either the entered text or a cancel back to whoever opened
 * it. onCreateDialog picks the receiver: a target fragment that implements Callbacks, then the
 * hosting activity, and otherwise a no-op. It also wires one click listener to both buttons. The
 * StorageEntry kept in the arguments is handed back with each result, so the receiver knows which
 * item the text is for.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.gartelor.takami.databox.R;

/**
 * 名前変更画面表示用DialogFragment
 */
public class EditNameDialogFragment extends DialogFragment {
    // ダイアログを表示するActivityに呼び出し可能な、コールバック群
    public static interface Callbacks {
        /**
         * ダイアログの選択実行選択を通知する。
         *
         * @param tag    ダイアログタグ
         * @param entry  対象の情報を保持したストレージエントリ
         * @param input  ダイアログ内の入力値
         */
        public void onEditNameDialogClicked(String tag, StorageEntry entry, String input);

        /**
         * ダイアログの選択実行キャンセルを通知する。
         *
         * @param tag    ダイアログタグ
         * @param entry  対象の情報を保持したストレージエントリ
         */
        public void onEditNameDialogCancelled(String tag, StorageEntry entry);
    }

    //DialogFragmentのコールバック(実体はActivityやFragmentが実装する)
    private Callbacks mCallbacks;
    /**
     * Bound in onCreateDialog; the positive button reads its text at click time.
     */
    private EditText mEditText;   //入力欄

    /**
     * ダイアログ生成メソッド
     * オプションのパラメータ設定を実施すること
     *
     * @param title     ダイアログのタイトル
     * @param hint      ダイアログの入力フォームに表示する説明文
     * @param initInput ダイアログの入力フォームに初期設定されている設定値
     * @param entry     対象のストレージエントリ
     *
     * @return ダイアログインスタンス
     */
    public static EditNameDialogFragment newInstance(String title, String hint, String initInput, StorageEntry entry) {
        //DialogFragmentのコンストラクタはパラメータを持てないので、bundleを介してオプションパラメータを渡す
        EditNameDialogFragment fragment = new EditNameDialogFragment();
        // Title, hint and starting text are always written, even when a value is null. A null
        // entry is left out, so getSerializable later gives the callbacks null.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.Keys.DIALOG_TITLE.toString(), title);
        bundle.putString(Constants.Keys.DIALOG_HINT_MESSAGE.toString(), hint);
        bundle.putString(Constants.Keys.DIALOG_INIT_INPUT.toString(), initInput);
        if (entry != null) {
            bundle.putSerializable(Constants.Keys.DIALOG_STORAGE_ENTRY.toString(), entry);
        }
        // Arguments set here are kept by the framework when it recreates the fragment, so the
        // dialog can be rebuilt with the same values.
        fragment.setArguments(bundle);  //アタッチ
        return fragment;
    }

    /**
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //実装リスナーの設定は、onCreateDialogで行う
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Runs after onCreateView, so ALWAYS_VISIBLE replaces the VISIBLE mode set there. The
        // keyboard is then also shown again whenever the dialog window regains focus.
        super.onResume();
        //ソフトキーボードを常に表示
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * ダイアログ生成処理
     *
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //コールバックを実装したターゲットFragmentがある場合は、Fragmentに通知
        if (getTargetFragment() != null && getTargetFragment() instanceof Callbacks) {
            // A target fragment that implements Callbacks takes precedence over an activity that
            // also implements it.
            mCallbacks = (Callbacks) getTargetFragment();
        }
        //コールバックを実装したActivityの場合は、Activityに通知
        else if (getActivity() instanceof Callbacks) {
            mCallbacks = (Callbacks) getActivity();
        }
        //コールバックが無い場合のダミーインスタンスを作成。エラーを回避するために用意
        else {
            // The no-op receiver lets the listener and onCancel call mCallbacks without null
            // checks when nobody implements Callbacks.
            mCallbacks = new Callbacks() {
                /**
                 * ダイアログの選択実行選択を通知する。
                 *
                 * @param tag    ダイアログタグ
                 * @param entry  対象の情報を保持したストレージエントリ
                 * @param input  ダイアログ内の入力値
                 */
                public void onEditNameDialogClicked(String tag, StorageEntry entry, String input) {
                }

                /**
                 * ダイアログの選択実行キャンセルを通知する。
                 *
                 * @param tag    ダイアログタグ
                 * @param entry  対象の情報を保持したストレージエントリ
                 */
                public void onEditNameDialogCancelled(String tag, StorageEntry entry) {
                }
            };
        }

        //ボタンクリック時に呼び出されるリスナー
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            /**
             * 押されたボタンに応じて、結果をコールバックに通知する。
             *
             * @param dialog ダイアログ
             * @param which ボタンの番号
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and which tells them apart. The entry is read
                // back from the arguments on each click and is null if newInstance received none.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //選択された事を結果を通知。
                    mCallbacks.onEditNameDialogClicked(getTag(),
                                                       (StorageEntry) getArguments().getSerializable(
                                                       Constants.Keys.DIALOG_STORAGE_ENTRY
                                                       .toString()), mEditText.getText().toString());
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    //キャンセルされた事を結果を通知。
                    mCallbacks.onEditNameDialogCancelled(getTag(),
                                                       (StorageEntry) getArguments().getSerializable(
                                                       Constants.Keys.DIALOG_STORAGE_ENTRY
                                                       .toString()));
                }
            }
        };

        //EditTextを追加するための構文
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated without a parent because setView on the builder attaches it to the dialog.
        View editline = layoutInflater.inflate(R.layout.dialog_edit_name, null, false);
        mEditText = (EditText) editline.findViewById(R.id.dialog_edit_name_edit_text);

        //bundleからパラメータを取り出して設定
        Bundle bundle = getArguments();
        // An empty hint leaves the hint unset here.
        if (bundle.containsKey(Constants.Keys.DIALOG_HINT_MESSAGE.toString())) {
            String message = bundle.getString(Constants.Keys.DIALOG_HINT_MESSAGE.toString());
            if (!message.isEmpty()) {
                mEditText.setHint(message);
            }
        }
        if (bundle.containsKey(Constants.Keys.DIALOG_INIT_INPUT.toString())) {
            String message = bundle.getString(Constants.Keys.DIALOG_INIT_INPUT.toString());
            if (!message.isEmpty()) {
                mEditText.setText(message);
                // Selecting the pre-filled name means the first keystroke replaces it rather than
                // appending to it.
                mEditText.selectAll();
            }
        }

        //ダイアログビルダー：Buttonのレイアウトを設定
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (bundle.containsKey(Constants.Keys.DIALOG_TITLE.toString())) {
            String title = bundle.getString(Constants.Keys.DIALOG_TITLE.toString());
            // An empty title leaves the dialog without a title.
            if (!title.isEmpty()) {
                builder.setTitle(title);
            }
        }
        // A button click dismisses an AlertDialog without going through its cancel listener, so
        // the negative button notifies the receiver once, through the listener, and onCancel does
        // not repeat it.
        builder.setPositiveButton(R.string.dialog_button_label_ok, listener);
        builder.setNegativeButton(R.string.dialog_button_label_cancel, listener);

        //EditTextをsetViewで設定
        builder.setView(editline);

        //ダイアログの生成
        AlertDialog alertDialog = builder.create();
        // Touching outside the dialog no longer cancels it, but the back key still does, and that
        // reaches onCancel.
        alertDialog.setCanceledOnTouchOutside(false);

        //ボタンのフォントサイズを修正
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // ボタンの文字サイズを18dpに調整
                Button btnNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                // The buttons are looked up once the dialog is shown, and each is null-checked in
                // case it is absent. DIP units scale with screen density.
                if (btnNegative != null) {
                    btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.GENERAL_TEXT_SIZE_DP);
                }
                Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnPositive != null) {
                    btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.GENERAL_TEXT_SIZE_DP);
                }
            }
        });

        return alertDialog;
    }

    /**
     * Fragment表示時に呼び出されるメソッド
     *
     * @param inflater           Inflaterインスタンス
     * @param container          ContainerViewのインスタンス
     * @param savedInstanceState 保存したインスタンス
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog built in onCreateDialog already exists here. VISIBLE asks for the keyboard
        // when the window first appears; onResume later widens this.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 状態保存後でも表示できるよう、commitAllowingStateLossでダイアログを追加する。
     *
     * @param fragmentManager FragmentManager
     * @param tag             ダイアログタグ
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss avoids the exception that commit throws once the activity has
        // saved its state. The cost is that this add can be lost if the activity is later restored
        // from that saved state.
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * ダイアログがキャンセルされた時の処理
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Only real cancels, such as the back key, land here. mCallbacks is already set, because
        // onCreateDialog ran before the dialog could be shown.
        super.onCancel(dialog);
        //キャンセルされた事を結果を通知。
        mCallbacks.onEditNameDialogCancelled(getTag(),
                                           (StorageEntry) getArguments().getSerializable(
                                           Constants.Keys.DIALOG_STORAGE_ENTRY
                                           .toString()));
    }

    /**
     * ダイアログ廃棄時の処理
     *
     * @param dialog ダイアログ
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
