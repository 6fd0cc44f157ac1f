/*
 * Hosts three tabs. The first two both run SDCardActivity, which reads the integer extra under
 * CURRENT_TAB to choose its list: 0 for apps on the phone and 1 for apps on the SD card. The third
 * tab runs UninstallActivity. Each tab's label is its tag, drawn in a TextView inflated from a tab
 * indicator layout. Child activities call back through getCurrentTab and enableProgressBar.
 */
package com.obrofen.sdCardManager.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.obrofen.sdCardManager.R;

public class MainTabActivity extends TabActivity {
    
    public static final String CURRENT_TAB = "currentTab";
    
    private TabHost.TabSpec tab1;
    private TabHost.TabSpec tab2;
    private TabHost.TabSpec tab3;
    private TabHost tabHost;
    
    @Override
    protected void onCreate(Bundle icicle) {
        // Must be requested before setContentView or the platform throws; it is what lets
        // enableProgressBar show a spinner in the title bar.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        super.onCreate(icicle);
        
        setContentView(R.layout.activity_main_tab);
        
        setTitle(R.string.appname);
        
        tabHost = getTabHost();
        tabHost.setPadding(0, 0, 0, 0);
        // Clears the title set just above; SDCardActivity sets it again on this parent when it
        // starts.
        setTitle(null);
        Intent intent;
        
        intent = new Intent(this, SDCardActivity.class);
        intent.putExtra(CURRENT_TAB, 0);
        tab1 = tabHost.newTabSpec("On Phone");
        tab1.setContent(intent);
        tab1.setIndicator(buildIndicator(tab1.getTag()));
        tabHost.addTab(tab1);
        
        
        intent = new Intent(this, SDCardActivity.class);
        intent.putExtra(CURRENT_TAB, 1);
        tab2 = tabHost.newTabSpec("On SD Card");
        tab2.setContent(intent);
        tab2.setIndicator(buildIndicator(tab2.getTag()));
        tabHost.addTab(tab2);
        
        
        //Uninstall
        intent = new Intent(this, UninstallActivity.class);
        tab3 = tabHost.newTabSpec("Uninstall");
        tab3.setContent(intent);
        tab3.setIndicator(buildIndicator(tab3.getTag()));
        tabHost.addTab(tab3);
        
        
    }
    
    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }
    
    private View buildIndicator(String label) {
        // Passing the tab widget as parent with attach false applies its layout params without
        // adding the view, since the TabHost adds it itself.
        TextView tabIndicator = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, getTabWidget(),false);
        tabIndicator.setText(label);
        
        return tabIndicator;
    }    

    /**
     * Called by child tabs to show or hide the indeterminate spinner requested in onCreate.
     */
    public void enableProgressBar(boolean refresh) {
		setProgressBarIndeterminateVisibility(refresh);
    }
    
}
