package com.ralbevio.ralbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbevio.stub.StandInServer;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the server stand-in on 127.0.0.1 and launches the app the way its
 * host does, the manifest's launcher activity under Robolectric; prints the first screen's visible
 * texts and saves a picture of it in target/start.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(URI.create(System.getProperty("ralbevio.server")).getPort());
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The launch intent names the activity class as a string, so it is loaded by name and
			// checked to be an Activity.
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() runs create, start and resume, and visible() attaches the window so the
			// views get a size before drawing.
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
			// Runs the work posted during startup, such as replies delivered on the main thread,
			// before the screen is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Started " + launcher.getSimpleName() + ", showing:");
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
			// createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the screen: target/start.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first walk. A hidden view stops the walk for its whole subtree.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint in brackets. "[null]" means there is neither
			// text nor hint, so it is skipped; a text that literally reads "[null]" is skipped as
			// well.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!shown.equals("[null]")) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
