package info.syviren.weatheralarmspro;

import android.app.Dialog;
import android.support.v7.d2.MainActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.d2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the start, with its three tabs, background and first-start tutorial. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTabsBackgroundAndTutorialThatCanBeTurnedOff() {
        MainActivity activity = startApp();
        assertEquals("Weather", tabTitle(0));
        assertEquals("Alarms", tabTitle(1));
        assertEquals("Options", tabTitle(2));
        assertNotNull(activity.findViewById(R.id.ivBackground).getBackground());

        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        for (int page = 0; page < 5; page++) {
            intro.findViewById(R.id.btSiguiente).performClick();
            idle();
        }
        assertEquals(activity.getString(R.string.pantallaComienzo6), ((TextView) intro.findViewById(R.id.tvMensaje)).getText().toString());
        ((CheckBox) intro.findViewById(R.id.cbNoMostrar)).setChecked(true);
        intro.findViewById(R.id.btSiguiente).performClick();
        assertFalse(intro.isShowing());
        assertFalse(app.getSharedPreferences("fichero_preferencias", 0).getBoolean("mostrarPresentacion", true));
    }

    private static String tabTitle(int index) {
        return ((TextView) MainActivity.tabLayout.getChildAt(index)).getText().toString();
    }
}
