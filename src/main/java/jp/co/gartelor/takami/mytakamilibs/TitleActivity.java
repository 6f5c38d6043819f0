/*
 * On creation, fetches a key from KeyAccess through the application context and logs it when
 * present, then generates a new key and logs that too.
 */
package jp.co.gartelor.takami.mytakamilibs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.security.Key;

import jp.co.gartelor.takami.mytakamilibs.utils.KeyAccess;

public class TitleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //自身のアプリから秘密鍵を取得
        Key key = KeyAccess.getKey(getApplicationContext());
        // Only the fetched key is checked for null before logging; the generated key is logged
        // directly.
        if (key != null) {
            Log.d("TAG", key.toString());
        }
        
        //新しい鍵キーを作成
        key = KeyAccess.generateKey();
        Log.d("TAG", key.toString());
        
    }
}
