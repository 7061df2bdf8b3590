package com.elleria.numtrix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the window system's part for a SurfaceView, which Robolectric never gives a surface: the
 * holder draws into a Bitmap the size of the view, and create/destroy call the holder's callbacks.
 */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	static class BitmapHolder extends FakeSurfaceHolder {
		Bitmap bitmap;
		final Semaphore frames = new Semaphore(0);

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames.release();
		}
	}

	static BitmapHolder holderOf(SurfaceView view) {
		return ((ShadowBitmapSurfaceView) Shadow.extract(view)).holder;
	}

	/** Gives the view its surface: the field starts drawing on it. */
	static void create(SurfaceView view) {
		BitmapHolder holder = holderOf(view);
		holder.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	/** Takes the surface away again; the drawing has ended when this returns. */
	static void destroy(SurfaceView view) {
		BitmapHolder holder = holderOf(view);
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
	}

	/** Waits for a whole frame begun after this call, then destroys the surface and returns the frame. */
	static Bitmap frame(SurfaceView view) throws InterruptedException {
		BitmapHolder holder = holderOf(view);
		holder.frames.drainPermits();
		holder.frames.acquire(2);
		destroy(view);
		return holder.bitmap;
	}
}
