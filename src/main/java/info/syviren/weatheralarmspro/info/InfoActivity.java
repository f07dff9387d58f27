/*
 * Builds the About screen in code as one centred TextView holding the app name and, on a second
 * line, the word for version followed by the installed versionName.
 */
package info.syviren.weatheralarmspro.info;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import android.support.v7.d2.R;

/**
 * Pantalla "Acerca de": nombre y versión de la aplicación.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the text ends with a bare
            // space.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + " " + version);
        setContentView(text);
    }
}
