/*
 * Shows the splash layout, then after splashTime ms opens _NorrifenActivity when the "rememberME"
 * preference is "1", or DescriptionImagesIndicator otherwise. On API 23 and above the delay starts
 * only after PermissionHelper reports the contacts and SMS permissions as held or the first
 * permission result is a grant; a denial closes the screen. The local database is initialised on
 * every create, whichever path is taken.
 */
package ws.norrifen.rsaeljwal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import ws.norrifen.rsaeljwal.util.DataBaseInit;
import ws.norrifen.rsaeljwal.util.PermissionHelper;
import ws.norrifen.rsaeljwal.util.Utility;

public class Splash extends Activity {

    protected boolean active = true;
    /**
     * Used as the postDelayed delay in splashScreen, in milliseconds.
     */
    protected int splashTime = 1000; // time to display the splash screen in ms
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;
    private static final String CONTAINER_ID = "GTM-XXXXXX";

    private SharedPreferences mSharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // loading language from preference and init application UI with this language
        Utility.loadUserLang(Splash.this);

        setContentView(R.layout.splash);

        mSharedPreferences = this.getSharedPreferences("userlogin", MODE_PRIVATE);
        /**
         * ask for user permission
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionHelper permissionHelper = new PermissionHelper(this, new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_SMS}, 1);

            if (permissionHelper.checkPermission()) {
                splashScreen();
            } else {
                permissionHelper.requestPermission();
            }
        } else
            splashScreen();

        /**
         * get data base
         */
        DataBaseInit mDataBaseInit = new DataBaseInit(Splash.this);
        // Runs whether or not permission is granted, while any delayed navigation is still
        // pending.
        mDataBaseInit.initDatabase(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void splashScreen() {
        final Handler handler = new Handler();
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // Skips navigation if the splash is already finishing, for example after a
                // permission denial or Back.
                if (!isFinishing()) {
                    checkuser();
                }
            }
        };
        handler.postDelayed(action, splashTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            active = false;
        }
        return true;
    }

    private void checkuser() {
        if (TextUtils.equals(mSharedPreferences.getString(
                "rememberME", null), "1")) {
            Intent intent = new Intent(Splash.this, _NorrifenActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
        } else {
            Intent intent = new Intent(Splash.this, DescriptionImagesIndicator.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
        }
    }

    /**
     * @param requestCode  Request code for permission
     * @param permissions  requested permissions
     * @param grantResults status of permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Splash.this, getString(R.string.permmision_granted), Toast.LENGTH_LONG).show();
                    splashScreen();

                } else {
                    Toast.makeText(Splash.this, getString(R.string.permmision_denied), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }
}
