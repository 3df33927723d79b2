/*
 * Finds the launcher activity through the package manager, drives it until it is visible and idle,
 * and prints every visible non-empty text in view-tree order. It then draws the decor view into an
 * ARGB bitmap and saves it as a PNG. Native graphics mode and the fixed 360x640 dp xhdpi
 * qualifiers give the drawing real pixels at a fixed size.
 */
package com.mivorio.dev315366.app302322;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the manifest's LAUNCHER activity, prints the texts it
 * shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, which
		// would fail here with a NullPointerException.
		final String launcher = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
		// visible() attaches the window, so the views are measured and laid out before they are
		// drawn.
		final Activity activity = Robolectric
				.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().visible().get();
		// The real sleep gives background work time to post its results, and idle() then runs
		// those posts on the main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		final View root = activity.getWindow().getDecorView().getRootView();
		print(root);
		// The bitmap takes the root view's laid-out size; createBitmap rejects a zero width or
		// height.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target/ must exist; try-with-resources
		// closes the file even if compression fails.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped together with all of its
	 * children, and every TextView subclass with non-empty text is printed.
	 */
	private static void print(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
