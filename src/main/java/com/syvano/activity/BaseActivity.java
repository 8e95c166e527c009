package com.syvano.activity;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.syvano.statusbar.StatusBarHelper;
import com.video.yoha.R;

import java.util.Locale;

/**
 * Base of all screens. onCreate runs the hooks in this order:
 * prepareActivity (before the layout exists, e.g. the language), setContentView(getLayoutId()),
 * initWidgets -> initView -> initViews (the layout is inflated), onPostInitViews -> onViewReady ->
 * applyStatusBar. setupSeekBar runs on every resume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected FragmentManager fragmentManager;
    protected final SeekBarHelper seekBarHelper = new SeekBarHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the framework FragmentManager (android.app), not the support library one.
        fragmentManager = getFragmentManager();
        // Runs before setContentView, so a language applied here affects the inflated layout.
        prepareActivity();
        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView. The init hooks still run, so findViewById returns
        // null in them.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initWidgets();
        onPostInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so whatever it attaches must be safe to attach again.
        setupSeekBar();
    }

    protected abstract int getLayoutId();

    /**
     * Runs before the layout is set.
     */
    protected void prepareActivity() {
    }

    /**
     * Runs once the layout is set; initView and initViews are the same step under other names.
     */
    protected void initWidgets() {
        // A subclass that overrides this without calling super skips initView and initViews.
        initView();
    }

    protected void initView() {
        initViews();
    }

    protected void initViews() {
    }

    /**
     * Runs after all view set-up; onViewReady is the same step under another name.
     */
    protected void onPostInitViews() {
        onViewReady();
    }

    /**
     * Applies the status bar colour unless a screen overrides it.
     */
    protected void onViewReady() {
        applyStatusBar();
    }

    protected void applyStatusBar() {
        StatusBarHelper.setColor(this, getResources().getColor(R.color.status_bar_color));
    }

    /**
     * Makes a Toolbar with id toolbar the action bar, without its own title (layouts show theirs
     * in title_view). Layouts without a Toolbar are left as they are.
     */
    protected void initTitleBar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
            // setSupportActionBar has just set a Toolbar, so getSupportActionBar is not null here.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Hook for screens that attach the shared player's seek bar to seekBarHelper.
     */
    protected void setupSeekBar() {
    }

    /**
     * Switches this activity's and the application's resources to the language code, e.g. "hi"
     * or "pt_BR"; an empty code changes nothing.
     */
    protected void applyLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // "pt_BR" or "pt-BR" gives language "pt" and country "BR". Any parts after the second are
        // ignored.
        String[] parts = language.split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        updateLocale(getResources(), locale);
        // The application's resources are switched too, so strings loaded through the application
        // context match.
        updateLocale(getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        // Changes the configuration object taken from these resources, then hands it back.
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
