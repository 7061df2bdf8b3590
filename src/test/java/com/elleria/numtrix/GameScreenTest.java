package com.elleria.numtrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class GameScreenTest {
	private DigitsActivity game;

	@Before
	public void open() {
		AppHost.newProcess();
		game = AppHost.openGame(null);
	}

	@After
	public void close() {
		ShadowBitmapSurfaceView.destroy(game.field);
	}

	@Test
	public void frameShowsBackgroundTilesSelectionAndScore() throws Exception {
		AppHost.tap(game.field, 0, 2);
		Bitmap frame = ShadowBitmapSurfaceView.frame(game.field);
		int t = game.field.TileSize;
		assertEquals(Color.rgb(0xF2, 0xEC, 0xD8), frame.getPixel(t / 2, 6 * t + t / 2));
		assertEquals(Color.RED, frame.getPixel(t / 4, 2 * t + t / 4));
		int digitPixels = 0, scorePixels = 0;
		for (int x = 0; x < 9 * t; x++)
			for (int y = 0; y < 2 * t; y++) {
				int p = frame.getPixel(x, y);
				if (x < t && Color.red(p) < 150) digitPixels++;
				if (x > 7 * t && Color.red(p) > Color.green(p) + 80) scorePixels++;
			}
		assertTrue(digitPixels > 0);
		assertTrue(scorePixels > 0);
	}

	@Test
	public void exitSavesContinueLoadsItAndNewThenStartsAFreshGame() throws Exception {
		AppHost.tap(game.field, 0, 1);
		AppHost.tap(game.field, 1, 1);
		assertEquals(10, game.field.Score);
		AppHost.key(game, KeyEvent.KEYCODE_BACK);
		AppHost.click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		ShadowBitmapSurfaceView.destroy(game.field);

		Numtrix start = Robolectric.setupActivity(Numtrix.class);
		start.findViewById(R.id.bContinue).performClick();
		game = AppHost.openGame(shadowOf(start).getNextStartedActivity());
		assertEquals(10, game.field.Score);
		assertEquals(GameField.FD_NONE, game.field.FieldData[0][1]);
		AppHost.menu(game, DigitsActivity.IDM_NEW);
		assertEquals(0, game.field.Score);
		assertEquals(1, game.field.FieldData[0][1]);
	}
}
