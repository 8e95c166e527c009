/*
 * Activity base that, during widget setup, installs the layout's toolbar as the support action
 * bar, hides its title and sends navigation clicks to onBackPressed.
 */
package com.milavia.video.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.video.yoha.R;

public class BaseToolBarActivity extends VideoBaseActivity {

    protected void initToolbar() {
        // The layout must contain R.id.toolbar, because both the view and the resulting action bar
        // are dereferenced below.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        initToolbar();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
