/*
 * A non-instantiable helper whose static toastShow pops a short toast with fixed text in the given
 * context.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    /**
     * コンストラクタ。外部から生成不可のため拒否.
     */
    private MyToast() {

    }


    /**
     * Toastメッセージを出力する.
     *
     * @param context コンテキスト
     */
    public static void toastShow(final Context context) {
        Toast.makeText(context, "Test", Toast.LENGTH_SHORT).show();
    }
}
