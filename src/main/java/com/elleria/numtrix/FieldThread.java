package com.elleria.numtrix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Draws the scrolled tile grid on the surface in its own loop and turns touches into scrolling or
 * a move on a tile.
 */
class FieldThread extends Thread {
	private SurfaceHolder surfaceHolder;
	private volatile boolean runFlag = false;
	private GameField gameField;
	private Bitmap BackSized;

	
	//координаты ячейки, по которой был удар
	private int lastX=-1;
	private int lastY=-1;
	private int sx=0;
	private int sy=0;
	//стартовые координаты тача, их вертикальное значение и сдвиг в пикселях
	private int mst, msy, tsy, tmove;
	/**
	 * A drag longer than this many pixels in total stops the touch from counting as a tap.
	 */
	private static int MOVE_TRESHOLD=15;
	private int mc;


	public FieldThread(SurfaceHolder surfaceHolder, Resources resources, GameField g) {
		// получаем хендлер канвы, 
		// с которой будем работать, и задаем плитки
		this.surfaceHolder = surfaceHolder;
		gameField=g;
		Bitmap BackOriginal =
		BitmapFactory.decodeResource(resources, R.drawable.back);
		int width = BackOriginal.getWidth();
		int height = BackOriginal.getHeight();
		// Sized to the whole field width, and to the screen height plus one tile for the partly
		// shown top row. With TileSize 40 and FieldWidth 9 it is 360 px wide.
		float scaleWidth = ((float) gameField.TileSize * GameField.FieldWidth) / width;
		float scaleHeight = ((float) gameField.ScreenHeight+gameField.TileSize) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		BackSized = 
			Bitmap.createBitmap(BackOriginal, 0, 0, width, height, matrix, false);
	}

	public void setRunning(boolean run) {
		runFlag = run;
	}

	public void ShowScore(Canvas canvas)
	{
		Paint mText=new Paint();
		mText.setStrokeWidth(0);
		mText.setARGB(150, 255, 0, 0);
		mText.setTextAlign(Paint.Align.RIGHT);
		mText.setTextSize(gameField.TileSize*2);
		mText.setAntiAlias(true);
		canvas.drawText(Integer.toString(gameField.Score), gameField.TileSize*GameField.FieldWidth, gameField.TileSize*2, mText);
	}
	
	public void ShowTile(Canvas canvas, int x, int y)
	{
		//зная плитку, нужно найти ее координаты на экране
	int xp=x*gameField.TileSize;
	// sy is the scroll offset of the current frame, so the tiles move up as it grows.
	int yp=y*gameField.TileSize-sy;
		Paint mPaint=new Paint();
		mPaint.setARGB(255, 96, 96, 96);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		Paint mText=new Paint();
		mText.setStrokeWidth(0);
		mText.setARGB(255, 96, 96, 96);
		mText.setTextAlign(Paint.Align.CENTER);
		mText.setTextSize(gameField.TileSize*6/8);
		mText.setAntiAlias(true);
		
		canvas.drawRect(xp, yp, gameField.TileSize+xp, gameField.TileSize+yp, mPaint);
		int t=gameField.FieldData[x][y];
		// FD_TOUCHED marks the selected tile, drawn with a red fill. The low four bits hold its value.
		if ((t & GameField.FD_TOUCHED)>0) {
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(xp+1, yp+1, gameField.TileSize+xp, gameField.TileSize+yp, mPaint);
		}
		t=t & 15;
		
		// 1 to 9 are drawn as digits and 10 as ">". 0 and 11 to 15 draw no text.
		if (t>0 && t<10)
		canvas.drawText(Integer.toString(t), gameField.TileSize/2+xp, gameField.TileSize*6/8+yp, mText);
		if (t==GameField.FD_ARROW) canvas.drawText(">", gameField.TileSize/2+xp, gameField.TileSize*6/8+yp, mText);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		//ставим координату плитки, по которой был удар
		int x=(int) event.getX();
		int y=(int) event.getY();
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			// The anchor moves only when the scroll hits an edge, so a reversed drag starts moving
			// at once from there.
			if (moveField(mst-(int)event.getY(0))) mst=(int) event.getY(0);
		}
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			//при начальном касании по экрану
			mst=y;
			msy=tsy;
			tmove=0;
			lastX=x;
			lastY=y;
			}
		else if (event.getAction()==MotionEvent.ACTION_UP){
			//при конечном
			if (lastX>=0 && lastY>=0) {
				// Screen pixels become tile indices by adding the scroll offset. With TileSize 40,
				// tsy 100 and a touch at y 30, the row is 3.
				gameField.MakeMove(lastX/gameField.TileSize, (lastY+tsy)/gameField.TileSize);
				lastX=-1;
				lastY=-1;
			}
		} else return false;
		return true;
	}
	
	boolean moveField(int move)
	{
	//перемещаемся на move пикселей вниз
	//знак минус означает вверх
		boolean result=false;
		// Adds the absolute move of every event, so drags in both directions count toward the tap
		// threshold.
		tmove=tmove+Math.abs(move);
		if (move<0) {
			//вверх
			if (msy+move>0) {
				tsy=msy+move;
			} else
			{
				//в пределах первой строки
				tsy=0;
				msy=0;
				result=true;
			}
		} 
		else{
			//вниз
			if (msy+move<gameField.LastSy) {
				//в пределах LastSy
				tsy=msy+move;
			} else 
			{
				tsy=gameField.LastSy;
				msy=gameField.LastSy;
				result=true;
			}
		}
		
		if (tmove>MOVE_TRESHOLD) {lastX=-1;lastY=-1;} 
		return result;
	}
	
	void onScrollChanged(int x, int y){
		// Any scroll cancels a pending tap.
		lastX=-1;lastY=-1;sx=x;sy=y;
	}
	
	void upField(){
		lastX=-1;lastY=-1;sx=0;sy=0;
		mst=0;msy=0; tsy=0;
	}
	
	@Override
	public void run() {
		
		while (runFlag) {
			Canvas canvas = null;
			try {
				//получаем канвас для рисования
				canvas = surfaceHolder.lockCanvas(null);

				if (canvas != null) {
					// делаем перерисовку окна в синхронном режиме
					synchronized (surfaceHolder) {
						// рисуем фон
						
						canvas.drawBitmap(BackSized,0,0,null);
						// Reads tsy once per frame, because touch events change it while the frame
						// is drawn.
						sy=tsy;
						int dy;
						for (int x=0; x<GameField.FieldWidth; x++){
							for(int y=0;y<GameField.FieldHeight;y++)
							{
							
								dy=y*gameField.TileSize;
								// Draws only the rows from one tile above the offset to
								// VisibleHeight rows below it.
								if (dy>=sy-gameField.TileSize && dy<sy+GameField.VisibleHeight*gameField.TileSize) ShowTile(canvas, x, y);
									
							}
						}
						ShowScore(canvas);
						
					}
				}
			} finally {
				// после окончания всех действий снимаем блокировку с Canvas
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	

}
