/*
 * Hosts the game screen: it shows a full-screen layout, hands itself to the GameField view and
 * sets up its data, then drives play through an options menu, the back key and three dialogs. It
 * also loads a banner ad and decides whether to hide it. Closing the ad stores the day in
 * preferences, and each onCreate compares that day plus NoAdDays with today to set the shared
 * NumtrixApplication.HideAd flag, which onResume reads. showDialog reuses a dialog once
 * onCreateDialog has built it for an id, except the hint dialog, which is removed first so its
 * text is rebuilt.
 */
package com.elleria.numtrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DigitsActivity extends Activity {
    
	/**
	 * Game view taken from the layout; every menu item and dialog button acts on it, so onCreate
	 * must set it before any of them can run.
	 */
	GameField field;
	/**
	 * Menu item ids; IDM_EXIT and IDM_MOVES double as dialog ids and share one switch with
	 * GameField.IDD_GAMEOVER in onCreateDialog.
	 */
	public static final int IDM_NEW = 100;
	public static final int IDM_BACK = 101;
	public static final int IDM_EXIT = 102;
	public static final int IDM_MOVES = 103;
	/**
	 * Used both to write and to read the stored ad date, in the default locale and date style, so
	 * only the day survives. Text saved under another locale may fail to parse and falls into the
	 * catch below.
	 */
	private DateFormat df=DateFormat.getDateInstance();
	private AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        
        field = (GameField) findViewById(R.id.GameField);
        field.setActivity(this);
        field.InitFieldData();
        
        
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
        	public void onAdFailedToLoad(int errorcode){
        	}
        	// Closing the ad hides it for the rest of this run and stores today's day for the
        	// check in the next onCreate.
        	public void onAdClosed(){
        		NumtrixApplication.HideAd=true;
        		Date curDate=new Date();
                NumtrixApplication.lastCal.setTime(curDate);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor=prefs.edit();
                editor.putString("AdDate", df.format(curDate));
                editor.commit();
        	}
        });
        
        String AdDate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AdDate = prefs.getString("AdDate", "");
        // An empty string means the ad was never closed, so it is shown.
        if(!AdDate.equals("")) {
        	Date curDate=new Date();
        	Calendar curCal=Calendar.getInstance();
            Date lastDate=new Date();
            
            try {
            	// If parsing fails, lastDate becomes the same instant as curDate, so the ad is
            	// hidden exactly when NoAdDays is above zero.
            	lastDate = df.parse(AdDate);
			} catch (ParseException e) {
				// don't worry if something wrong
				lastDate=curDate;
			}
            
        	curCal.setTime(curDate);
			NumtrixApplication.lastCal.setTime(lastDate);
            
            // A stored day later than today means the clock went back, so the ad is shown rather
            // than trusting the date.
            if (curCal.before(NumtrixApplication.lastCal) ) {
            	// some error in system dates
            	NumtrixApplication.HideAd=false;
            } else {
            	// The parsed date is midnight of the stored day, so with NoAdDays 3 and an ad
            	// closed on day D, lastCal becomes midnight of D+3. The ad stays hidden through
            	// day D+2 and shows again from the start of D+3.
            	NumtrixApplication.lastCal.add(Calendar.DATE, NumtrixApplication.NoAdDays);
            	if (curCal.before(NumtrixApplication.lastCal)) {
            		// we are in the time zone when Ad gives nothing
            		NumtrixApplication.HideAd=true;
            	} else {
            		// time to show this ad again
            		NumtrixApplication.HideAd=false;
            	}
            }
        } else {
        	// shown for 1st time, no date set
        	NumtrixApplication.HideAd=false;
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {

    	// Stays null for an id not in the switch, and that null is returned.
    	Dialog dialog=null;
    	
    	switch (id) {
    	case GameField.IDD_GAMEOVER: {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		TextView myMsg = new TextView(this);
    		myMsg.setText(getString(R.string.you_win));
    		myMsg.setTextSize(20);
    		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    		builder.setView(myMsg);
    		// The dialog cannot be cancelled, so OK is its only way out, and OK starts a fresh
    		// field.
    		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				field.InitFieldData();
    			}
    		});
    		
    		builder.setCancelable(false);
			dialog = builder.create();
    	}
		break;
    	case IDM_EXIT: {
    		// create alert dialog
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		TextView myMsg = new TextView(this);
    		myMsg.setText(getString(R.string.sure_exit));
    		myMsg.setTextSize(20);
    		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    		builder.setView(myMsg);
    		builder.setPositiveButton(getString(R.string.sure_yes), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// The field is saved and the view stopped before the activity finishes.
    				field.SaveField();
    				field.Stop();
    				finish();
    			}
    		});
    		builder.setNegativeButton(getString(R.string.sure_no), null);
    		
    		builder.setCancelable(false);
			dialog = builder.create();
    	}
    		break;
    	case IDM_MOVES:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		TextView myMsg = new TextView(this);
    		// Reads the static GameField.Moves only when the dialog is built, which is why the
    		// menu removes this dialog before each show.
    		if (GameField.Moves>0) myMsg.setText(getString(R.string.hint)+" "+Integer.toString(GameField.Moves)); else myMsg.setText(getString(R.string.nomoves));
    		myMsg.setTextSize(20);
    		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
    		builder.setView(myMsg);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		builder.setCancelable(false);
			dialog = builder.create();
    	}
		return dialog;
    }
    
    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, IDM_NEW, 0, getString(R.string.mn_new)).setIcon(R.drawable.ic_menu_refresh);
    	menu.add(0, IDM_BACK, 0, getString(R.string.mn_back)).setIcon(R.drawable.ic_menu_back);
    	menu.add(0, IDM_MOVES, 0, getString(R.string.mn_hint)).setIcon(R.drawable.ic_menu_help);
    	menu.add(0, IDM_EXIT, 0, getString(R.string.mn_exit)).setIcon(R.drawable.ic_menu_exit);

     return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case IDM_NEW:
    			field.UpField(); 
    			field.InitFieldData();
    			break;
    		case IDM_BACK: 
    			field.PrevField();
    			break;
    		case IDM_EXIT: showDialog(IDM_EXIT); break;
    		case IDM_MOVES:
    			// Drops the cached dialog so onCreateDialog runs again with the current move
    			// count.
    			removeDialog(IDM_MOVES);
				showDialog(IDM_MOVES);
				break;
    		// Unhandled items return false so the framework can process them.
    		default: return false;
    	}
		return true;
    }
    
    @Override
	 public void onPause() {
    	super.onPause();
    }
    @Override
    public void onResume(){
    	super.onResume();
    	// Either condition hides the ad area; neither branch makes it visible.
    	if (NumtrixApplication.HideAd){
    		LinearLayout t=(LinearLayout) findViewById(R.id.Ad_main);
    		t.setVisibility(View.GONE);
    	}
    	if (NumtrixApplication.mAsked && NumtrixApplication.mNoAdvertising) {
    		LinearLayout t=(LinearLayout) findViewById(R.id.Ad_main);
    		t.setVisibility(View.GONE);
    	}
    }
    
     @Override 
     
     public boolean onKeyDown(int keyCode, KeyEvent msg) {
     boolean res = false;
        switch (keyCode) {
           // Back does not finish the activity directly; it opens the exit dialog, whose Yes
           // button saves the field first.
           case KeyEvent.KEYCODE_BACK:
        	   showDialog(IDM_EXIT);
               res = true;
               break;
           default:
               res = super.onKeyDown(keyCode, msg);
               break;
        }
        return res;
     };
    
   
}
