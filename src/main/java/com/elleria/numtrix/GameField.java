package com.elleria.numtrix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

// Game Field class
public class GameField extends SurfaceView implements SurfaceHolder.Callback {
	
	public int TileSize; // tile size
	public static int VisibleHeight; // height of field is visible on screen
	public int[][] FieldData; // Tiles matrix
	public int[][] FieldDataPrev; // Previous Tiles matrix
	public static final int FieldHeightMax = 1000; // maximum field height
	public static int FieldWidth = 9; // field width
	public static int FieldHeight = FieldHeightMax; // field height
	public int Score; // score field
	public int ScorePrev; // previous score value
	public static int Moves; // available moves counter
	public static int MovesPrev; // previous moves counter
	public static final int SC_DIGIT = 10; // digit score
	public static final int SC_LINE = 100; // line score
	public static final int SC_FIELD = 1000; // field score
	public static final int IDD_GAMEOVER = 100; // GameOver id
	public static final int IDD_ABOUT = 101;// Help id
	public static final int IDD_GAMEEXIT = 102;// GameExit id
	public static final int IDD_MOVES = 103;// Moves id
	private FieldThread fieldThread; // drawing thread
	private Activity mainActivity; // link to main activity
	public int ScreenHeight;// Screen height in pixels
	public int LastSy; // screen position for draw target area
	private Context cont; // context used for string resources
	private boolean Hints;// show hints bool flag
		
	// game tile type
	public static final int FD_NONE = 0;
	public static final int FD_ARROW = 10;
	/**
	 * Bit flag ORed onto a tile to mark the selected digit; the low four bits (mask 0x0F) keep the
	 * tile value, 1..9 for digits and FD_ARROW for the arrow.
	 */
	public static final int FD_TOUCHED = 16;
	
	private Random mRnd = new Random();
	
	public GameField(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Tiles arrays init
		FieldData = new int[FieldWidth][FieldHeightMax];
		FieldDataPrev = new int[FieldWidth][FieldHeightMax];
		cont = context;
		// implements the SurfaceHolder callback
		getHolder().addCallback(this);
		// init first game field
		InitFieldData();
	}
	
	// surface changes need no handling
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	// start the thread after surface is created
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time because a finished Thread cannot be started again.
		fieldThread = new FieldThread(getHolder(), getResources(), this);
		fieldThread.setRunning(true);
		fieldThread.start();
	}

	// stop thread if surface is destroyed
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Keeps joining through interrupts so the drawing thread has ended before the surface is
		// gone.
		boolean retry = true;
		fieldThread.setRunning(false);
		while (retry) {
			try {
				fieldThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	// set the surface dimensions
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int fitWidth = measureWidth(widthMeasureSpec); 
		 
		if (fitWidth > 0) {
			TileSize = fitWidth / FieldWidth; 
			int fitHeight = measureHeight(heightMeasureSpec); 
			if (fitHeight > 0) {
				// correct tile size if necessary
				if(TileSize*FieldWidth+1>fitWidth) TileSize--; 
				setMeasuredDimension(TileSize*FieldWidth+1, fitHeight); 
				// Pixel offset of the top of the last screen of the field.
				LastSy = TileSize*FieldHeight-fitHeight;				
				// One extra row covers a partly visible row at the bottom.
				VisibleHeight = fitHeight / TileSize + 1;
			} else
				Toast.makeText(getContext(), "Can not to size field!", //$NON-NLS-1$
					 Toast.LENGTH_LONG).show(); 

		} else {
			Toast.makeText(getContext(), "Can not to size field!", //$NON-NLS-1$
					Toast.LENGTH_LONG).show();
		}

	}
	
	// measure the height 
	private int measureHeight(int measureSpec) { 
		int fitHeight = 0; 		
		DisplayMetrics metrics = getResources().getDisplayMetrics();		
		ScreenHeight = metrics.heightPixels;

		// screen size for choose Width and Height
		int specMode = MeasureSpec.getMode(measureSpec); 
		int specSize = MeasureSpec.getSize(measureSpec); 
		 
		 
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// An unconstrained height takes the whole field. AT_MOST returns 0, which triggers the
			// size toast.
			fitHeight = TileSize*FieldHeight; 
		} else if (specMode == MeasureSpec.EXACTLY) { 
			fitHeight = specSize; 
		}
		else
			fitHeight = 0;

		 return fitHeight; 
	 } 
	 
	 // measure the width 
	 private int measureWidth(int measureSpec) { 
		 int fitWidth = 0; 
		 
		 int specMode = MeasureSpec.getMode(measureSpec); 
		 int specSize = MeasureSpec.getSize(measureSpec); 
		 
		 
		 // Only an exact width is accepted; any other mode returns 0.
		 if (specMode == MeasureSpec.EXACTLY) { 
			 fitWidth = specSize; 
		 } else 
			 fitWidth = 0;

		 return fitWidth; 
	 }
	 
	 
	 // INIT GAME FIELD DATA
	 public void InitFieldData() {
		 int x,y;
		 
		 // if new game
		 if (!NumtrixApplication.Continue) {
			 // select the field size by options
			 if (NumtrixApplication.InfiniteField) FieldHeight = FieldHeightMax;
			 else FieldHeight = 25;

			 // clear the whole field
			 for(x=0;x<FieldWidth;x++) {
				 // Only the first FieldHeight rows are cleared.
				 for(y=0;y<FieldHeight;y++)
					 FieldData[x][y]=FD_NONE;						
			 }
			 // init default field values
			 FieldData[0][0]=1;
			 FieldData[1][0]=2;
			 FieldData[2][0]=3;
			 FieldData[3][0]=4;
			 FieldData[4][0]=5;
			 FieldData[5][0]=6;
			 FieldData[6][0]=7;
			 FieldData[7][0]=8;
			 FieldData[8][0]=9;			 
			 FieldData[0][1]=1;
			 FieldData[1][1]=1;
			 FieldData[2][1]=1;
			 FieldData[3][1]=2;
			 FieldData[4][1]=1;
			 FieldData[5][1]=3;
			 FieldData[6][1]=1;
			 FieldData[7][1]=4;
			 FieldData[8][1]=1;
			 FieldData[0][2]=5;
			 FieldData[1][2]=1;
			 FieldData[2][2]=6;
			 FieldData[3][2]=1;
			 FieldData[4][2]=7;
			 FieldData[5][2]=1;
			 FieldData[6][2]=8;
			 FieldData[7][2]=1;
			 FieldData[8][2]=9;
			 // Random field
			 if(NumtrixApplication.RandomField) {
				 for(x=0;x<FieldWidth;x++)
					 for(y=0;y<3;y++) {
						 int xr = mRnd.nextInt(FieldWidth);
						 int yr = mRnd.nextInt(3);
						 int temp = FieldData[x][y];
						 FieldData[x][y] = FieldData[xr][yr];
						 FieldData[xr][yr] = temp;	 
					 }		 
			 }
			 // set the arrow
			 FieldData[0][3] = FD_ARROW;	 		 
		 
			 // init another score variables
			 Score = 0;
			 Moves = CalcMoves();
			 Hints = NumtrixApplication.ShowHints;
			 // set the backup field for Undo options
			 BackUpField();
		 }
		 // if you want to continue it
		 else {
			// LoadField does nothing while mainActivity is null, which is the case when called
			// from the constructor.
			LoadField();
		 }
	 }
	 public void UpField() {
		 fieldThread.upField();
	 }
	 public void Stop() {
		 fieldThread.setRunning(false);
	 }
	 
	 public void Start() {
		 fieldThread.setRunning(true);
	 }
	 // backup the field and store score for Undo options
	 public void BackUpField() {
			for (int x = 0; x < FieldWidth; x++)
				for (int y = 0; y < FieldHeight; y++)
					FieldDataPrev[x][y] = FieldData[x][y];
			ScorePrev = Score;		
			MovesPrev = Moves;
		}
	 
	 // undo the previous field and score values
	 public void PrevField() {
		for (int x = 0; x < FieldWidth; x++)
			for (int y = 0; y < FieldHeight; y++) {
				// The selection flag is stripped so the restored field has nothing selected.
				FieldData[x][y] = FieldDataPrev[x][y] & (~FD_TOUCHED);
			}		 
		Score = ScorePrev;
		Moves = MovesPrev;
	 }
	 
	 // check whether no digits are left on the field
	 public boolean CheckEmpty() {
		 int x,y,busy=0;
		 for(y=0;y<FieldHeight;y++) {
			 for(x=0;x<FieldWidth;x++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT)
					 busy++;
			 }			 
		 }
		 if (busy==0) return true;
		 else return false;
	 }
	 
	 // add arrow tile after the last digit if there is room to extend the field
	 public void AddArrow() {
		 int x,y,busy=0;
		 int lastx = 0;
		 int lasty = 0;
		 for(y=0;y<FieldHeight;y++) {
			 for(x=0;x<FieldWidth;x++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT) {
					 busy++;
					 lastx = x;
					 lasty = y;
				 }
			 }			 
		 }
		 // Cells after the last digit in reading order. Example: 25 rows, last digit at x=8, y=2
		 // gives (25-1-2)*9 + 0 = 198. The arrow is placed only if every digit could be copied
		 // there.
		 int empty = (FieldHeight -1-lasty)*FieldWidth+(FieldWidth -1-lastx);
		 if(empty >= busy) {
			 if(lasty<FieldHeight-1) {
				 FieldData[0][lasty+1] = FD_ARROW;
				 // No digits lie below lasty, so this only removes stale arrows left in column 0.
				 for(int i=lasty+2; i<FieldHeight;i++) FieldData[0][i] = FD_NONE;
			 }
			 else if(lastx<FieldWidth-1) FieldData[lastx+1][lasty] = FD_ARROW;
		 }
	 }
	 
	 
	 // check for empty line and shift all digits down
	 public void CheckEmptyLine() {
		 int x,y,lasty;
		 boolean cleared = false;		 
		 // find the last line with digits
		 lasty = FieldHeight-1;		 
		 for(y=0;y<FieldHeight;y++) {
			 for(x=0;x<FieldWidth;x++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT)
					 lasty = y;
			 }			 
		 }		 
		 for(y=0;y<lasty;y++) {
			 boolean empty = true;
			 for(x=0;x<FieldWidth;x++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT)
					 empty = false;				 				 
			 }
			 // if we find empty line shift down tiles
			 if(empty) {
				 for(int dy=y;dy<FieldHeight-1;dy++) 
					 for(int dx=0;dx<FieldWidth;dx++)
						 FieldData[dx][dy] = FieldData[dx][dy+1]&0x0F;
				 for(int dx=0;dx<FieldWidth;dx++)
					 FieldData[dx][FieldHeight-1]=FD_NONE;	
				 cleared = true;
				 break;
			 }
		 }
		 // score add for empty line
		 if(cleared){
			 Score+=SC_LINE;
			// bonus check for all field cleared
			 if(CheckEmpty()) {
				 Score+=SC_FIELD;
				 // A cleared field returns without placing an arrow.
				 return;
			 }
			 // recursive calling for more than 1 empty lines
			 else CheckEmptyLine();
		 }	
		 // place the arrow tile
		 AddArrow();
	 }
	 
	 public void ExtendField() {
		 int x,y,busy=0;
		 int lastx = 0;
		 int lasty = 0;
		 
		 // find last digit and make sure we have empty tile for result
		 for(y=0;y<FieldHeight;y++) {
			 for(x=0;x<FieldWidth;x++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT) {
					 busy++;
					 lastx = x;
					 lasty = y;
				 }
			 }			 
		 }
		 int empty = (FieldHeight -1-lasty)*FieldWidth+(FieldWidth -1-lastx);
		 // Copies run in reading order and stop at the original last digit, so freshly appended
		 // copies are never copied again. The copies overwrite the arrow tile.
		 if(empty >= busy) {
			 int tx = lastx;
			 int ty = lasty;
			 // append copies of the remaining digits after the last one
			 for(y=0;y<FieldHeight;y++) {
				 for(x=0;x<FieldWidth;x++) {
					 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT) {
						 tx++;
						 if(tx>=FieldWidth ){
							 tx=0;
							 ty++;
							 if(ty>=FieldHeight) {
								 // Setting x and y to their bounds ends the outer loop as well as
								 // the inner one.
								 x=FieldWidth;
								 y=FieldHeight;
								 break;
							 }
						 }
						 FieldData[tx][ty] = FieldData[x][y]&0x0F;
					 }
					 if(lastx == x && lasty==y){
						 x=FieldWidth;
						 y=FieldHeight;
						 break;					 
					 }					 
				 }			 
			 }
		 }		
		 AddArrow();		 
	 }
	 public boolean AnalizeMove(int sx, int sy, int dx, int dy) {
		 int tempx,tempy;
		 // Swap so the source comes before the destination in reading order (row by row, left to
		 // right); the scans below only walk forward.
		 if(sy>dy) {
			 tempx = dx;
			 tempy = dy;
			 dx = sx;
			 dy = sy;
			 sx = tempx;
			 sy = tempy;
		 }
		 if(sy==dy&&sx>dx) {
			 tempx = dx;
			 tempy = dy;
			 dx = sx;
			 dy = sy;
			 sx = tempx;
			 sy = tempy;			 
		 }		 
		 tempx = sx;
		 tempy = sy;
		 // if no other numbers between sources and destination
		 while ((tempx!=dx)||(tempy!=dy)) {
			 tempx++;
			 if(tempx>=FieldWidth) {
				tempx=0;
				tempy++;
				if(tempy>=FieldHeight) break;
			}			 			 
			 if((FieldData[tempx][tempy]&0x0F)>0) break;	
		 }
		 //we found second number
		 if(tempx==dx&&tempy==dy) {
			 if((FieldData[sx][sy]&0x0F)==(FieldData[dx][dy]&0x0F)) {
				 // Back up before clearing so Undo restores the pair.
				 BackUpField();
				 FieldData[sx][sy] = FD_NONE;
				 FieldData[dx][dy] = FD_NONE;
				 return true;
			 }
			 else if((FieldData[sx][sy]&0x0F)+(FieldData[dx][dy]&0x0F)==SC_DIGIT) {
				 BackUpField();
				 FieldData[sx][sy] = FD_NONE;
				 FieldData[dx][dy] = FD_NONE;
				 return true;
			 }
		 }
		 if(sx==dx) {		 			 		 
			 tempy = sy;
			 while (tempy!=dy) {			 
				 tempy++;
				 if(tempy>=FieldHeight) break;
				 if((FieldData[sx][tempy]&0x0F)>0) break;	
			 }
			 if(tempy==dy) {
				 if((FieldData[sx][sy]&0x0F)==(FieldData[dx][dy]&0x0F)) {
					 BackUpField();
					 FieldData[sx][sy] = FD_NONE;
					 FieldData[dx][dy] = FD_NONE;
					 return true;
				 }else if((FieldData[sx][sy]&0x0F)+(FieldData[dx][dy]&0x0F)==SC_DIGIT) {
					 BackUpField();
					 FieldData[sx][sy] = FD_NONE;
					 FieldData[dx][dy] = FD_NONE;
					 return true;
				 }				 
			 }
		 }
		 return false;
	 }
	 public int CalcMoves() {
		 int x,y;
		 int result = 0;
		 int tempx,tempy,ty;
		 for(x=0;x<FieldWidth;x++)
			 for(y=0;y<FieldHeight;y++) {
				 if((FieldData[x][y]&0x0F)>0&&(FieldData[x][y]&0x0F)<SC_DIGIT) {
					 tempx = x;
					 tempy = y;
						 // if no other numbers between sources and destination
						 while (true) {
							 tempx++;
							 if(tempx>=FieldWidth) {
								tempx=0;
								tempy++;
								if(tempy>=FieldHeight) break;
							}			 			 
							 if((FieldData[tempx][tempy]&0x0F)>0) break;	
						 }
						 //we found second number
						 if(tempy<FieldHeight) {
						 // A partner that is the arrow never counts: no digit equals 10, and digit
						 // plus 10 cannot make SC_DIGIT.
						 if((FieldData[x][y]&0x0F)==(FieldData[tempx][tempy]&0x0F)) {
							 result++;
						 }
						 else if((FieldData[x][y]&0x0F)+(FieldData[tempx][tempy]&0x0F)==SC_DIGIT) {
							 result++;
						 }
						 }
						 // test for vertical moves
						 ty = y;
						 while (true) {			 
							 ty++;
							 if(ty>=FieldHeight) break;
							 if((FieldData[x][ty]&0x0F)>0) break;	
						 }
						 // skip the pair already counted as the next digit in order
						 if(ty<FieldHeight && !((tempy==ty)&&(tempx==x))) {
							 if((FieldData[x][y]&0x0F)==(FieldData[x][ty]&0x0F)) {
								 result++;
							 }else if((FieldData[x][y]&0x0F)+(FieldData[x][ty]&0x0F)==SC_DIGIT) {
								 result++;
							 }				 
						 }				 					 
				 }
			 }			 
		 return result;
	 }
	 // analize "touch" and modify the field tiles
	 public void MakeMove(int dx,int dy) {
		 if ((dx<FieldWidth)&&(dy<FieldHeight)) {		 			 
		 int curx = -1;
		 int cury = -1;
		 // if we press to Arrow
		 if((FieldData[dx][dy]&0x0F)==FD_ARROW) {
			 // Back up before extending so Undo removes the appended digits.
			 BackUpField();
			 ExtendField();
			 Moves = CalcMoves();
			 if(Hints&&Moves==0)
				 Toast.makeText(getContext(), cont.getString(R.string.nomoves),Toast.LENGTH_LONG).show();
		 } else {
			 // find the selected digit
		 for(int x=0;x<FieldWidth;x++)
			 for(int y=0;y<FieldHeight;y++) {
				 // If several tiles carry the flag, the last one in scan order is used.
				 if((FieldData[x][y]&FD_TOUCHED)>0) {
					 curx = x;
					 cury = y;
				 }
			 }
		 // it was a previously selected digit
		 if((curx>=0)&&(cury>=0)) {
			 // cancel the previous touch
			 if((curx==dx)&&(cury==dy)) FieldData[dx][dy]&=~FD_TOUCHED;
			 // new touch and analisys by matrix
			 else if((FieldData[dx][dy]&0x0F)>0) {
				 // if the pair can be removed
				 if(AnalizeMove(curx,cury,dx,dy)){
					// Each removed pair scores SC_DIGIT.
					Score+=SC_DIGIT;
				 } else {
					 // A pair that cannot be removed moves the selection to the newly touched
					 // digit.
					 FieldData[curx][cury]&=~FD_TOUCHED;
					 FieldData[dx][dy]|=FD_TOUCHED;
				 }
				 // after all moves - check for empty line
				 CheckEmptyLine();
				 
				 // An empty field ends the game. The dialog is removed first so it is rebuilt with
				 // the current score.
				 if(CheckEmpty()) { 
					 mainActivity.removeDialog(IDD_GAMEOVER);
					 mainActivity.showDialog(IDD_GAMEOVER);
					 return;
				 }
			 }
			 
		 } 
		 // this is first touched digit - make the touched mark
		 else 
			 if((FieldData[dx][dy]&0x0F)>0) FieldData[dx][dy]|=FD_TOUCHED;
		 int TMoves=Moves;
		 Moves = CalcMoves();
		 // The hint shows only when the count has just dropped to zero, not on every later tap.
		 if(Hints&&TMoves!=Moves&&Moves==0)
		 Toast.makeText(getContext(), cont.getString(R.string.nomoves),Toast.LENGTH_LONG).show();
		 }
		 }
	}
	 
	 public boolean onTouchEvent(MotionEvent e) {
		return fieldThread.onTouchEvent(e);
	 	};
	 
	 public void setActivity(Activity activity) {
		 mainActivity = activity;
	 }
	 public void SaveField() {
		 try (FileOutputStream fos = mainActivity.openFileOutput("field.dat", Context.MODE_PRIVATE)) { //$NON-NLS-1$
			  ObjectOutputStream oos = new ObjectOutputStream (fos); 
			  // The write order here must match the read order in LoadField. Moves is not saved;
			  // it is recomputed on load.
			  oos.writeObject(FieldHeight);
			  oos.writeObject(Score);
			  oos.writeObject(Hints);
			  oos.writeObject(FieldData);
		} catch (IOException e) {
			Log.e("File IO Error -------------->", e.getMessage()+e.getLocalizedMessage()+e.getCause());			 //$NON-NLS-1$
		}
	 }
	 public void LoadField() {
		 try {
			 if (mainActivity != null) {
			FileInputStream fis = mainActivity.openFileInput("field.dat"); //$NON-NLS-1$
			 
				try {
					ObjectInputStream ois = new ObjectInputStream (fis);
					FieldHeight = (Integer) ois.readObject();
					Score = (Integer) ois.readObject();
				    Hints = (Boolean) ois.readObject();
					FieldData = (int[][])ois.readObject();					
					Moves = CalcMoves();
					// set the backup field for Undo options
					BackUpField();
					// The save is loaded once; later InitFieldData calls start new games.
					NumtrixApplication.Continue = false;
				} catch (ClassNotFoundException e) {
					Log.e("Load object Error -------------->", e.getMessage()+e.getLocalizedMessage()+e.getCause());			 //$NON-NLS-1$
					// Continue is cleared before InitFieldData, otherwise it would call LoadField
					// again and repeat the failure.
					NumtrixApplication.Continue = false;
					InitFieldData();	
				} finally {
					fis.close();
				}
				
			 }
		} catch (IOException e) {
			Log.e("File IO Error -------------->", e.getMessage()+e.getLocalizedMessage()+e.getCause());			 //$NON-NLS-1$
			NumtrixApplication.Continue = false;
			InitFieldData();	
		}
	 }
}
