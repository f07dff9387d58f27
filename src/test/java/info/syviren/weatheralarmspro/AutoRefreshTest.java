/*
 * Checks that returning to MainActivity downloads the forecast again only when the last update is
 * over ten minutes old. The stub server's clock moves three hours ahead, so a new download shows
 * as a changed "Updated" time. A stop and resume right away keeps 10:30:00. Backdating
 * lastUpdateTime by 660,000 ms (eleven minutes) makes the next resume fetch and show 13:30:00.
 */
package info.syviren.weatheralarmspro;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Job 5: coming back to the app downloads the forecast again once the last one is over 10 minutes old. */
public class AutoRefreshTest extends ForecastTestBase {

    @Test
    public void backInForegroundRefreshesOnlyAfterTenMinutes() {
        savePlace("Madrid", "40.4168", "-3.7038");
        ActivityController<MainActivity> controller = launch();
        View screen = controller.get().getWindow().getDecorView();
        assertEquals("Updated: 10:30:00", text(screen, R.id.tvHoraActualizacion));
        server.setClock(() -> NOW + 3 * 3600);

        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Updated: 10:30:00", text(screen, R.id.tvHoraActualizacion));

        MainActivity.lastUpdateTime = System.currentTimeMillis() - 660_000;
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("Updated: 13:30:00", text(screen, R.id.tvHoraActualizacion));
    }
}
