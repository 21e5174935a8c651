/*
 * Minimal activity skeleton: launch opens it, and onCreate calls initWidgets and then initData,
 * both of which are empty.
 */
package com.drarito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class _TemplateActivity extends Activity implements View.OnClickListener {
    
    /**
     * Starts this screen from the given activity, with no extras.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, _TemplateActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initWidgets();
        initData();
    }
    
    private void initWidgets() {
        
    }
    
    private void initData() {
    }
    
    @Override
    public void onClick(View v) {
    }

}
