/*
 * Stand-in host for the app: Robolectric plays the Android device. It starts the stub web
 * services of stubserver, launches MainActivity as the launcher does, prints the texts on the
 * screen and writes a picture of it to target/screen.png. Run through Maven (see README):
 *   mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dtab=0|1|2]
 */
package apphost;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.d2.MainActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        try (StubServer server = StubServer.startDefaultAndPoint()) {
            System.out.println("Stub web services at " + server.baseUrl());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Robolectric's device clock starts near 0: set it to the wall clock, as on a device
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (Integer.getInteger("tab") != null)
                MainActivity.tabLayout.a(Integer.getInteger("tab")).e();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View screen = activity.getWindow().getDecorView();
            System.out.println("--- screen ---");
            printTexts(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing())
                    continue;
                View dialogView = dialog.getWindow().getDecorView();
                // lay the window out at the screen's width, as the device's window manager does
                dialogView.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() - 32, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
                dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
                System.out.println("--- dialog ---");
                printTexts(dialogView);
                // the tutorial sits at the bottom of the screen, 30 pixels up; others in the middle
                boolean bottom = dialog.getWindow().getAttributes().gravity == Gravity.BOTTOM;
                float left = (screen.getWidth() - dialogView.getWidth()) / 2f;
                float top = bottom ? screen.getHeight() - dialogView.getHeight() - 30 : (screen.getHeight() - dialogView.getHeight()) / 2f;
                canvas.save();
                canvas.translate(left, top);
                dialogView.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/screen.png");
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
