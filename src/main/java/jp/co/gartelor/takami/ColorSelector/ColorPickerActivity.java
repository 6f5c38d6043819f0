/*
 * Hosts the color and brush pickers as action-bar tabs and edits the BrushSet passed in the
 * launching intent under INTENT_KEY. The fragments report choices through the listener callbacks,
 * which write straight into that BrushSet, and the Up button returns it as the result and closes.
 * The first tab shown is the brush tab when BRUSH_KEY is true, otherwise the tab stored in a
 * preference when a color was last chosen.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import jp.co.gartelor.takami.spline.BrushSet;
import jp.co.gartelor.takami.spline.R;

public class ColorPickerActivity extends SherlockFragmentActivity implements AbsColorFragment.OnColorSelectListener, BrushSelectFragment.OnBrushSelectListener{
  
  public static final String INTENT_KEY = "colors";
  public static final String BRUSH_KEY = "brush";
  private static final String KEY_INDEX = "index";
  private static final String PREF = "colorSelector";
  private BrushSet mBrushSet;
  private int colorTab;
  private int brushTabIndex;
  private int selectTab;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.colorpicker);
    // The callbacks below write into this object without a null check, so the caller needs to
    // supply a BrushSet under INTENT_KEY.
    mBrushSet = (BrushSet)getIntent().getSerializableExtra(INTENT_KEY);
    ActionBar mActionBar = getSupportActionBar();
    mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    mActionBar.setHomeButtonEnabled(true);
    
    String[] colorTabs = getResources().getStringArray(R.array.colorpickers);
    mActionBar.addTab(mActionBar.newTab().setText(colorTabs[0]).setTabListener(new ColorTabListener<ColorPalletFragment>(this, colorTabs[0], ColorPalletFragment.class)));
    mActionBar.addTab(mActionBar.newTab().setText(colorTabs[2]).setTabListener(new ColorTabListener<HsvColorFragment>(this, colorTabs[2], HsvColorFragment.class)));
    mActionBar.addTab(mActionBar.newTab().setText(colorTabs[3]).setTabListener(new ColorTabListener<BrushSelectFragment>(this, colorTabs[3], BrushSelectFragment.class)));
    // The brush tab is added last, so with the three tabs above its index is 2.
    brushTabIndex = mActionBar.getTabCount() - 1;
    
    if(getIntent().getBooleanExtra(BRUSH_KEY, false)) {
    	selectTab = brushTabIndex;
    } else {
    	// Restores the tab index saved by writePref, defaulting to 0, the palette tab.
    	readPref();
    }
    mActionBar.setSelectedNavigationItem(selectTab);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setTitle(null);
  }
  
  public void setSelectTabIndex(int index) {
    selectTab = index; 
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
  private void writePref() {
    SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    // Saves colorTab, the tab that was current when a color was last picked, not necessarily the
    // tab open now.
    editor.putInt(KEY_INDEX, colorTab).commit();
  }
  
  private void readPref() {
    SharedPreferences pref = getSharedPreferences(PREF, MODE_PRIVATE);
    selectTab = pref.getInt(KEY_INDEX, 0);
  }
  
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        sendColors();
      break;
    }
    return true;
  }
  
  public void sendColors() {
    writePref();
    Intent intent = new Intent();
    intent.putExtra(INTENT_KEY, mBrushSet);
    this.setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onColorSelectClick(int color) {
    mBrushSet.color = color;
    // Remembers the active tab alongside the color so the next launch can reopen the tab the color
    // came from.
    colorTab = selectTab;
  }

  @Override
  public void onBrushSizeSelect(int size) {
    mBrushSet.brushSize = size;
  }

  @Override
  public void onAlphaSelect(int alpha) {
    mBrushSet.alpha = alpha;
  }

  @Override
  public void onBrushSelect(int num) {
	  mBrushSet.brushNum = num;
  }
  
  public BrushSet getBurshSet() {
    return mBrushSet;
  }
  
}
