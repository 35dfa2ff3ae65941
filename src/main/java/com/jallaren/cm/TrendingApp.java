/*
 * Shows four suggested apps, each with a button that opens the app when it is installed or its
 * market page when not. onResume rescans installed packages and sets one flag per app, and each
 * button's listener reads its flag when clicked, so a click follows the state found at the last
 * resume.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.util.List;

public class TrendingApp extends Activity {
    private Button vaultButton;
    private AppSettings regionSettings;
    private Context context;
    private Button securityButton;
    private Button boosterButton;
    private Button smartBoosterButton;

    /**
     * Set in onResume and read by the click listeners; each flag pairs with one package name.
     */
    Boolean psInstalled = false;
    Boolean antivirusInstalled = false;
    Boolean guardInstalled = false;
    Boolean boosterInstalled = false;

    private View.OnClickListener vaultClickListener = new VaultClickListener(this);
    private View.OnClickListener securityClickListener = new SecurityClickListener(this);
    private View.OnClickListener boosterClickListener = new BoosterClickListener(this);
    private View.OnClickListener smartBoosterClickListener = new SmartBoosterClickListener(this);

    /**
     * Must run after setContentView, since the buttons come from the app_list layout.
     */
    private void bindViews() {
        vaultButton = (Button) findViewById(R.id.vault_download);
        vaultButton.setOnClickListener(vaultClickListener);
        securityButton = (Button) findViewById(R.id.security_download);
        securityButton.setOnClickListener(securityClickListener);
        boosterButton = (Button) findViewById(R.id.booster_download);
        boosterButton.setOnClickListener(boosterClickListener);
        smartBoosterButton = (Button) findViewById(R.id.smart_booster_download);
        smartBoosterButton.setOnClickListener(smartBoosterClickListener);
    }
    
    /**
     * Starts the package's launcher activity as reported by the package manager.
     */
    final void launchApp(String appPackageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                appPackageName);
        startActivity(intent);
    }

    final void openUrl(String uri) {
        Uri url = Uri.parse(uri);
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        startActivity(i);
    }

    /**
     * Scans the full installed package list on every call; onResume calls it four times.
     */
    private Boolean isPackageInstalled(String packagename) {
        List localList = context.getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < localList.size(); i++) {
            // This is an exact match on the package name.
            if (((PackageInfo) localList.get(i)).packageName
                    .equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        getWindow().requestFeature(1);
        setContentView(R.layout.app_list);
        context = this;
        bindViews();
        regionSettings = new AppSettings();
        // Clears the trending-app-new setting each time the page is created.
        regionSettings.setTrendingAppNew(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Flags are reset first, so an app removed while the page is paused counts as not installed.
        // Labels only ever switch to the installed state.
        psInstalled = false;
        antivirusInstalled = false;
        guardInstalled = false;
        boosterInstalled = false;
        if (isPackageInstalled("com.jallaren.ps")) {
            psInstalled = true;
            vaultButton.setText(R.string.trending_app_open);
        }
        
        if (isPackageInstalled("com.nqmobile.antivirus")) {
            antivirusInstalled = true;
            securityButton.setText(R.string.trending_app_open);
        }

        if (isPackageInstalled("com.jallaren.mobileguard")) {
            guardInstalled = true;
            boosterButton.setText(R.string.trending_app_open);
        }

        if (isPackageInstalled("com.jallaren.smrtbst")) {
            boosterInstalled = true;
            smartBoosterButton.setText(R.string.trending_app_open);
        }
    }

    /** Opens the app when installed, else its market page. */
    abstract static class AppClickListener implements View.OnClickListener {
        final TrendingApp a;
        final String pkg;
        AppClickListener(TrendingApp a, String pkg) { this.a = a; this.pkg = pkg; }
        abstract boolean installed();
        public void onClick(View v) {
            if (installed()) {
                a.launchApp(pkg);
            } else {
                a.openUrl("market://details?id=" + pkg);
            }
        }
    }

    /**
     * Each subclass pairs a package name with the flag onResume sets for it; the booster button
     * uses guardInstalled and the smart booster button boosterInstalled, and each package string
     * must match the one checked in onResume.
     */
    static final class VaultClickListener extends AppClickListener {
        VaultClickListener(TrendingApp a) { super(a, "com.jallaren.ps"); }
        boolean installed() { return a.psInstalled; }
    }

    static final class SecurityClickListener extends AppClickListener {
        SecurityClickListener(TrendingApp a) { super(a, "com.nqmobile.antivirus"); }
        boolean installed() { return a.antivirusInstalled; }
    }

    static final class BoosterClickListener extends AppClickListener {
        BoosterClickListener(TrendingApp a) { super(a, "com.jallaren.mobileguard"); }
        boolean installed() { return a.guardInstalled; }
    }

    static final class SmartBoosterClickListener extends AppClickListener {
        SmartBoosterClickListener(TrendingApp a) { super(a, "com.jallaren.smrtbst"); }
        boolean installed() { return a.boosterInstalled; }
    }
}
