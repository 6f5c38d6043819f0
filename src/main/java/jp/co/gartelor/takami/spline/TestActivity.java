/*
 * Test screen. It applies MyActionBarTheme before super.onCreate so that the inflated layout uses
 * it, then gives the layout's drop-down spinner a DropDownLibraryAdapter.
 */
package jp.co.gartelor.takami.spline;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.co.gartelor.takami.spline.widget.DropDownLibraryAdapter;
import jp.co.gartelor.takami.spline.widget.DropDownSpinner;

public class TestActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.MyActionBarTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        DropDownSpinner s=(DropDownSpinner) findViewById(R.id.dropDownSpinner1);
        s.setAdapter(new DropDownLibraryAdapter(getApplicationContext()));
    }

}
