/*
 * Activity base that applies the language saved in UserProfileManager before the parent's
 * preparation runs, then, after the parent's widget setup, hooks an optional back-button view to
 * onBackPressed.
 */
package com.milavia.video.base;

import android.view.View;

import com.video.yoha.R;
import com.syvano.storage.UserProfileManager;

public class BaseActionBarActivity extends VideoBaseActivity {

    private View backButton;

    @Override
    protected void prepareActivity() {
        applyLanguage(UserProfileManager.getInstance().getLanguage());
        super.prepareActivity();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        backButton = findViewById(R.id.btn_back);
        // Layouts without btn_back are allowed; the null lookup result simply leaves no click
        // listener set.
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
