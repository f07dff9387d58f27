/*
 * Checks that the About button starts InfoActivity and that this screen shows the name and
 * version. The started intent is only recorded by the shadow application, so the test builds the
 * activity from that intent itself.
 */
package info.syviren.weatheralarmspro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.d2.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import info.syviren.weatheralarmspro.info.InfoActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the About screen, opened from the options tab. */
public class AboutTest extends ForecastTestBase {

    @Test
    public void aboutButtonOpensNameAndVersion() {
        View screen = start();
        tab(2);
        click(screen, R.id.btAbout);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        // The content root's first child is the TextView the activity passed to setContentView.
        TextView content = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        // The expected text is the app name, a newline, then "Version" and the versionName.
        assertEquals("Weather alarms\nVersion 1.0", content.getText().toString());
    }
}
