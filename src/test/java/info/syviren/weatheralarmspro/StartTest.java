/*
 * Tests the first start with no saved state: the three tab titles, a background on the main image,
 * the no-place message and the intro dialog that follows it. The test pages through the intro,
 * ticks its do-not-show box on the last page and checks that closing the intro saves that choice.
 */
package info.syviren.weatheralarmspro;

import android.app.Dialog;
import android.support.v7.d2.MainActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.support.v7.d2.R;

import info.syviren.weatheralarmspro.ui.IntroDialog;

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

        // The first start also finds no place to download for, says so and opens Options
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.noHayLocalidadSeleccionada), ((TextView) message.findViewById(R.id.tvMensaje)).getText().toString());
        // Tapping OK on the no-place message opens the intro.
        message.findViewById(R.id.btOk).performClick();
        Dialog intro = null;
        // The intro is looked for among all the dialogs shown, since the latest dialog may be a
        // different one.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof IntroDialog)
                intro = shown;
        assertTrue(intro.isShowing());
        // Five clicks of the next button move from the first page to the sixth.
        for (int page = 0; page < 5; page++) {
            intro.findViewById(R.id.btSiguiente).performClick();
            idle();
        }
        assertEquals(activity.getString(R.string.pantallaComienzo6), ((TextView) intro.findViewById(R.id.tvMensaje)).getText().toString());
        ((CheckBox) intro.findViewById(R.id.cbNoMostrar)).setChecked(true);
        // Next on the sixth page closes the intro and, with the box ticked, stores false.
        intro.findViewById(R.id.btSiguiente).performClick();
        assertFalse(intro.isShowing());
        assertFalse(app.getSharedPreferences("fichero_preferencias", 0).getBoolean("mostrarPresentacion", true));
    }

    private static String tabTitle(int index) {
        // The cast takes the tab layout's child at this index to be a TextView.
        return ((TextView) MainActivity.tabLayout.getChildAt(index)).getText().toString();
    }
}
