package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyteria.ibedflex.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * HOST'S PART, not the app: starts the app locally, in Robolectric, with its two stand-ins. The
 * base (AppTestBase) starts the backend stand-in (stubs/backend) on a free port and points the
 * app's backend setting (system property backend.url) at it, and puts the bed stand-in
 * (stubs/bedsim) in range. This launches the manifest's launcher activity (SplashActivity),
 * following the activities it starts (login when no user is stored), prints the texts the screen
 * shows and draws it, with Robolectric's native graphics, into &lt;build dir&gt;/start.png
 * (target/start.png by default). Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + backend.baseUrl() + "   Bed stand-in: " + MAC);
        Activity screen = launch();
        later(2000);   // the splash's delay, if a user were stored
        screen = current();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts()) System.out.println("  " + text);

        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File(System.getProperty("build.dir", "target"), "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
