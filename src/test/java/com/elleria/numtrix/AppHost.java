package com.elleria.numtrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part around the activities in the tests: a new process, the game screen with its
 * surface, the Menu key and touches on the field.
 */
final class AppHost {

	/** The process-wide state as a new process starts with it. */
	static void newProcess() {
		NumtrixApplication.Continue = false;
		NumtrixApplication.RandomField = false;
		NumtrixApplication.InfiniteField = false;
		NumtrixApplication.mAsked = false;
		NumtrixApplication.mNoAdvertising = false;
	}

	static DigitsActivity openGame(Intent intent) {
		DigitsActivity game = Robolectric.buildActivity(DigitsActivity.class, intent).setup().get();
		ShadowBitmapSurfaceView.create(game.field);
		return game;
	}

	static void key(Activity activity, int code) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void menu(Activity activity, int id) {
		key(activity, KeyEvent.KEYCODE_MENU);
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	/** Clicks a button of the dialog shown last and lets the main looper run what it posted. */
	static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the dialog shown last, whose view is a TextView. */
	static String dialogText() {
		return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
	}

	/** Empties the field, then puts value v at column x, row y for each triple x, y, v. */
	static void lay(GameField field, int... cells) {
		for (int[] column : field.FieldData) java.util.Arrays.fill(column, GameField.FD_NONE);
		for (int i = 0; i < cells.length; i += 3) field.FieldData[cells[i]][cells[i + 1]] = cells[i + 2];
	}

	static void touch(GameField field, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the centre of the tile in column col of the row'th row on screen. */
	static void tap(GameField field, int col, int row) {
		int x = col * field.TileSize + field.TileSize / 2;
		int y = row * field.TileSize + field.TileSize / 2;
		touch(field, MotionEvent.ACTION_DOWN, x, y);
		touch(field, MotionEvent.ACTION_UP, x, y);
	}
}
