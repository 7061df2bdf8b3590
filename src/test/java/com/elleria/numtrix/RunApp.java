package com.elleria.numtrix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. It opens the start screen, presses New game, opens
 * the game screen, gives its field a surface as the window system would, and saves both screens as
 * PNGs in target/screens/. Run it with: mvn -B -ntp test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		save(picture(start.getWindow().getDecorView()), "start.png");
		start.findViewById(R.id.bNew).performClick();
		DigitsActivity game = AppHost.openGame(shadowOf(start).getNextStartedActivity());
		Bitmap frame = ShadowBitmapSurfaceView.frame(game.field);
		Bitmap screen = picture(game.getWindow().getDecorView());
		new Canvas(screen).drawBitmap(frame, game.field.getLeft(), game.field.getTop(), null);
		save(screen, "game.png");
	}

	static Bitmap picture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
