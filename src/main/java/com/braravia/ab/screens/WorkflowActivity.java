/*
 * Hosts the app's screens in workflow_content_frame, starting with the home screen, and holds the
 * right drawer that the single action-bar item opens and closes. On a fresh start it also
 * refreshes the country and counts the launch for the rating prompt. On every resume it asks
 * ObsidianModel to detect the device. Permission results are passed on: the Bluetooth result goes
 * to the connection-type screen whatever the outcome, while the call-phone and location results
 * act only when granted.
 */
package com.braravia.ab.screens;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braravia.ab.banner.Constants;
import com.braravia.ab.banner.helper.CountryHelper;
import com.braravia.ab.banner.interfaces.CollPhone;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.ab.banner.storage.SettingsStorageData;
import com.braravia.ab.banner.view.BannerView;
import com.braravia.ab.rateapp.RateAppDialog;
import com.braravia.ab.views.CustomDrawerAdapterRight;
import com.braravia.ab.views.DrawerItem;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.R;

import java.util.Arrays;

/**
 * The launcher: hosts the screens in workflow_content_frame starting with the home screen, detects
 * the device on every resume, and holds the right drawer (rate app, support e-mail).
 */
public class WorkflowActivity extends AppCompatActivity {
    /**
     * Id of the only item that onCreateOptionsMenu adds; onOptionsItemSelected matches it to
     * toggle the drawer.
     */
    private static final int MENU_DRAWER = 1;
    /**
     * Milliseconds per hour (3,600,000). Being long, it also makes the hours-until-prompt product
     * long.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private ListView rightDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);

        rightDrawer = findViewById(R.id.right_drawer);
        // The rows' order matters: the click listener treats position 0 as rate app and any other
        // position as support e-mail.
        rightDrawer.setAdapter(new CustomDrawerAdapterRight(this, R.layout.drawer_list_item, Arrays.asList(
                new DrawerItem(getString(R.string.drawer_rate_app), true),
                new DrawerItem(getString(R.string.drawer_support_email), true))));
        rightDrawer.setOnItemClickListener((parent, view, position, id) -> {
            // The drawer is hidden before the dialog or e-mail opens, so it is not left open
            // behind them.
            rightDrawer.setVisibility(View.GONE);
            if (position == 0) {
                new RateAppDialog(this).showRatingDialog();
            } else {
                new RateAppDialog(this).sendEmail();
            }
        });

        // The state is null only on a first creation. After a rotation the fragment manager
        // restores the home screen itself, so adding it here again would stack a second copy and
        // count a second launch.
        if (savedInstanceState == null) {
            CountryHelper.updateCountry(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.workflow_content_frame, new FragSelectActionScreen(), AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE)
                    .commit();
            countLaunch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the device is looked for again after the user
        // switches Wi-Fi or apps.
        ObsidianModel.getInstance().detect(this);
    }

    /** Shows the rating prompt once enough launches and hours have passed, unless it is disabled. */
    private void countLaunch() {
        // The launch is counted only while rating is enabled. Once disabled, the method returns
        // before saving and nothing changes.
        SettingsStorageData settings = SettingsStorage.getSettings();
        if (settings.getRateDisable()) return;
        long now = System.currentTimeMillis();
        settings.setRateLaunch(settings.getRateLaunch() + 1);
        // Zero means the clock was never started, so the first counted launch starts the hours
        // wait from now.
        if (settings.getRateLastPrompt() == 0) settings.setRateLastPrompt(now);
        // Both the launch count and the time must have passed. For example, with a two-hour limit,
        // a last prompt at time T needs now >= T + 7,200,000 ms.
        if (settings.getRateLaunch() >= Constants.APP_RATE_LAUNCHES_UNTIL_PROMPT
                && now >= settings.getRateLastPrompt() + Constants.APP_RATE_HOURS_UNTIL_PROMPT * HOUR) {
            // Only the time is reset, not the launch count, so after the threshold each later
            // launch prompts again once another full interval has passed.
            settings.setRateLastPrompt(now);
            new RateAppDialog(this).showRatingDialog();
        }
        // Saved once after all the changes above, including the launch count when no prompt was
        // shown.
        SettingsStorage.saveSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DRAWER, Menu.NONE, R.string.drawer_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == MENU_DRAWER) {
            // Each press flips the drawer between shown and gone.
            rightDrawer.setVisibility(rightDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handled before the grant check, so the connection-type screen hears a refusal as well as
        // a grant.
        if (requestCode == Constants.KEY_PERMISSION_BLUETOOTH) {
            // Granted or refused: the connection-type screen scans or tells the user.
            Fragment selection = getSupportFragmentManager().findFragmentByTag(AppConfig.EXTRA_FRAG_CONNECTION_TYPE);
            // The screen under this tag is cast to FragBleWiFiSelection. It is reached only if it
            // is still in the fragment manager.
            if (selection != null) ((FragBleWiFiSelection) selection).onPermissionResult();
        }
        // An empty result (the request was cancelled) counts as a refusal. Only the first
        // permission's result is checked.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        if (requestCode == Constants.KEY_PERMISSION_CALL_PHONE) {
            CollPhone.onPermissionGranted();
        } else if (requestCode == Constants.KEY_PERMISSION_LOCATION) {
            // With location granted, the country is read again. The banner is added only if the
            // home screen exists and its view is built.
            CountryHelper.updateCountry(this);
            Fragment home = getSupportFragmentManager().findFragmentByTag(AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE);
            if (home != null && home.getView() != null) new BannerView(this, home.getView()).addBanner();
        }
    }
}
