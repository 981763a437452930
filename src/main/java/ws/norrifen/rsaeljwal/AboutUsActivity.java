/*
 * Shows an about screen built in code after the user's language setting is loaded. A single padded
 * text view is filled from a format string with the application name, the installed version name
 * and a support address.
 */
package ws.norrifen.rsaeljwal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import ws.norrifen.rsaeljwal.util.Utility;

/**
 * A plain about screen: the application's name, version and support address.
 */
public class AboutUsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any string resource is read.
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setPadding(32, 32, 32, 32);
        try {
            about.setText(getString(R.string.about_text, getString(R.string.app_name),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                    "support@sms-service.example"));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own info cannot be found, no text is set and the screen shows
            // empty.
            e.printStackTrace();
        }
        setContentView(about);
    }
}
