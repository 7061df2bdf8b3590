/*
 * Start screen of the game. It sets up in-app billing through OpenIab and checks whether the
 * ad-removal item is owned, loads a banner ad, restores the hint setting and the ad-free window
 * from default shared preferences, and launches the game or help screen. All state shared with
 * other screens lives in static fields of NumtrixApplication, which DigitsActivity and this class
 * read and write. onCreate starts billing setup asynchronously; a successful setup queries
 * inventory unless mAsked is already set, and a purchase started from the bAbout button returns
 * through onActivityResult into mPurchaseFinishedListener. onResume then hides the ad area from
 * the resulting flags.
 */
package com.elleria.numtrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class Numtrix extends Activity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener{

	/**
	 * Date-only formatter in the default locale, used both to write AdDate and to parse it back in
	 * onCreate; if the two stop matching, the parse fails and the saved date is treated as today.
	 */
	private DateFormat df = DateFormat.getDateInstance();
	private RadioButton bNSt;
	private RadioButton bNRn;
	private RadioButton bFFin;
	private RadioButton bFInf;
	private CheckBox chkHints;
	private AdView adView;
	private LinearLayout mAdLayout;
	private Button bnAbout;	
	private OpenIabHelper mIABHelper;
	private Context context;	
	/**
	 * Becomes true only in a successful setup callback while the helper still exists; the purchase
	 * button does nothing until then.
	 */
	private boolean isIABHelperSetup = false;
	/**
	 * The same SKU is looked up in inventory and compared in markPurchaseAsConfirmed, so both
	 * checks see the same item.
	 */
	static final String SKU_NOADVERTISING = "com.elleria.numtrix.noadver";			
	/**
	 * Runs when a purchase flow started from the bAbout button finishes. Failures, and purchases
	 * whose developer payload differs from the one built for the current account, are logged and
	 * ignored; otherwise the SKU goes to markPurchaseAsConfirmed.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	       public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	       {
	          if (result.isFailure()) {
	        	  Log.d("----------------", "Error purchasing: " + result);                        
	              return;
	           }      
	          else
	          {
	        	  if (!UserEmailFetcher.verifyDeveloperPayload(context, purchase)) {
	        		  Log.d("----------------", "Error purchasing: payload does not match");
	        		  return;
	        	  }
	        	  String purchaseName = purchase.getSku();                        
	              markPurchaseAsConfirmed(purchaseName);
	          }
	       }
	    }; 
	    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		    	Log.d("----------------", "Query inventory finished.");

		    	// Returning here leaves mAsked false, so the next creation of this activity
		    	// queries again.
		    	if (result.isFailure()) {
		    		Log.d("----------------", "Failed to query inventory: " + result);
		    	   return;
		    	}

		    	Log.d("----------------", "Query inventory was successful.");
	    	    
		    	Purchase premiumPurchase = inventory.getPurchase(SKU_NOADVERTISING);		    	
		    	// Ad removal counts as owned only when the SKU is in the inventory and its payload
		    	// matches getPayload for the current account.
		    	NumtrixApplication.mNoAdvertising = (premiumPurchase != null && 
		    			UserEmailFetcher.verifyDeveloperPayload(context, premiumPurchase));
		    	Log.d("----------------", "User is " + (NumtrixApplication.mNoAdvertising ? "YES" : "NO"));		    	
		    	
		    	Log.d("----------------", "Initial inventory query finished; enabling main UI.");
		    	// Once set, onResume trusts mNoAdvertising and later setups in the same process
		    	// skip the query.
		    	NumtrixApplication.mAsked = true;
		    	LinearLayout adStartLayout = (LinearLayout)findViewById(R.id.Ad_start);
		    	// Hides the ad area and the purchase button at once, because onResume may already
		    	// have run before this callback arrives.
		    	if(NumtrixApplication.mNoAdvertising) {
		        	adStartLayout.setVisibility(View.GONE);
		            bnAbout.setVisibility(View.GONE);		        	
		    	}
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this order is required.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	    
	    setContentView(R.layout.main);
	    setContentView(R.layout.start);
	    // Kept for the listeners, which need a Context for the payload checks.
	    context = this;
	    bnAbout = (Button)findViewById(R.id.bAbout);
	        	// Public keys are keyed by store name, and the name given to addPreferredStoreName
	        	// matches one of these keys.
	        	Map<String,String> StoreKeys = new HashMap<String,String>();
	        	StoreKeys.put("com.yandex.store", UserEmailFetcher.getYandexPublicKey());
	        	StoreKeys.put("com.google.play", UserEmailFetcher.getEncodedPublicKey());
	        	OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
                .setStoreSearchStrategy(2)
                .setCheckInventory(true)
                .addPreferredStoreName("com.google.play")
                .setVerifyMode(0)
                .addStoreKeys(StoreKeys);
         
	        	mIABHelper = new OpenIabHelper(this, builder.build());
	            // Setup is asynchronous. On failure mAsked is set with mNoAdvertising false, so
	            // onResume keeps the ads and the purchase button.
	            mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	    			public void onIabSetupFinished(IabResult result) {	    				
	    				if (!result.isSuccess()) {
	    					// There was a problem setting up billing.
	    					isIABHelperSetup = false;
	    					NumtrixApplication.mAsked = true;
	    					NumtrixApplication.mNoAdvertising = false;
	    					Log.d("----------------", "Problem setting up In-app Billing: " + result);
	    				} else {
	    					// IAB is fully set up.
	    					Log.d("----------------", "Connection with  In-app Billing: SET " + result);
    						// The helper may already have been disposed.
	    					if(mIABHelper!=null){
								isIABHelperSetup = true;	 
								// The inventory is queried at most once per process after a
								// successful answer, because mAsked then stays true for new
								// instances of this activity.
								if(!NumtrixApplication.mAsked){
	    						mIABHelper.queryInventoryAsync(mGotInventoryListener);
								}							
							}
	    				}
	    			}
	    		});
	    	adView = (AdView)this.findViewById(R.id.adView_start);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);    
	        // Closing the ad starts the ad-free period: HideAd is set now and the date is saved as
	        // AdDate so the next onCreate can recompute the window.
	        adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	            	NumtrixApplication.HideAd = true;
	            	Date curDate = new Date();
			        // lastCal holds the closing time until onCreate overwrites it with the parsed
			        // date.
			        NumtrixApplication.lastCal.setTime(curDate);
			        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("AdDate",df.format(curDate));
			    	editor.commit();
	            }

	            @Override
	            public void onAdFailedToLoad(int errorcode) {
	        }
	    });	    
		    Button NewButton = (Button) this.findViewById(R.id.bNew);
		    NewButton.setOnClickListener(this);
		    Button ContButton = (Button) this.findViewById(R.id.bContinue);
		    ContButton.setOnClickListener(this);
		    Button RulesButton = (Button) this.findViewById(R.id.bRules);
		    RulesButton.setOnClickListener(this);
		    bnAbout.setOnClickListener(this);		    
		    bNSt = (RadioButton)findViewById(R.id.bNSt);
		    bNRn = (RadioButton)findViewById(R.id.bNRn);
		    bFFin = (RadioButton)findViewById(R.id.bFFin);
		    bFInf = (RadioButton)findViewById(R.id.bFInf);
		    chkHints = (CheckBox)findViewById(R.id.chints);
		    chkHints.setOnCheckedChangeListener(this);

		    // Hints default to on when the setting has never been saved.
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    String AdDate = prefs.getString("AdDate", "");
		    NumtrixApplication.ShowHints = prefs.getBoolean("Hints", true);
		    chkHints.setChecked(NumtrixApplication.ShowHints);
		    // With no saved AdDate the ad has never been closed, so ads are shown.
		    if(!AdDate.equals("")){
		    	Date curDate = new Date();
		        Date lastDate = new Date();
		        Calendar curCal = Calendar.getInstance();	        
		        try{
		        	lastDate = df.parse(AdDate);
		        }
		        catch(ParseException e){
		        	lastDate = curDate;	            
		        }
		        curCal.setTime(curDate);
		        NumtrixApplication.lastCal.setTime(lastDate);
		        // A saved date after the current time turns suppression off rather than extending
		        // it.
		        if(curCal.before(NumtrixApplication.lastCal)){
		        	// date in future
		        	NumtrixApplication.HideAd = false;
		        }
		        else {
		        	// The saved date is date-only, so it parses to midnight. With NoAdDays 3, an
		        	// ad closed on the 10th hides ads up to midnight of the 13th: on the 12th
		        	// curCal is before that, so HideAd is true; on the 13th at 09:00 it is not.
		        	// This add changes the shared lastCal itself.
		        	NumtrixApplication.lastCal.add(Calendar.DATE, NumtrixApplication.NoAdDays);		        
		        	if (curCal.before(NumtrixApplication.lastCal)){
		        		NumtrixApplication.HideAd = true;
		        	}
		        	else {
		        		NumtrixApplication.HideAd = false;
		        	}
		        }
		    }
		    else
		    {
		    	NumtrixApplication.HideAd = false;
		    }
	}
	
	
	@Override
	public void onClick(View v) {
		// DigitsActivity reads its options from NumtrixApplication statics, so they are set before
		// startActivity.
		switch (v.getId()) {
		// If neither button of a pair is checked, the previous static value is kept.
		case (R.id.bNew) : {
			if(bNSt.isChecked()) NumtrixApplication.RandomField = false;
			if(bNRn.isChecked()) NumtrixApplication.RandomField = true;
			if(bFFin.isChecked()) NumtrixApplication.InfiniteField = false;
			if(bFInf.isChecked()) NumtrixApplication.InfiniteField = true;
			NumtrixApplication.Continue = false;
			Intent intent = new Intent();
			intent.setClass(this, DigitsActivity.class);			
			startActivity(intent);
	        break;		
		}
		case (R.id.bContinue) : {
			// Continuing keeps whatever RandomField and InfiniteField were last set.
			NumtrixApplication.Continue = true;
			Intent intent = new Intent();
			intent.setClass(this, DigitsActivity.class);			
			startActivity(intent);
	        break;		
		}
		case (R.id.bRules) : {    
			Intent intent = new Intent();
			intent.setClass(this, HelpActivity.class);			
			startActivity(intent);
	        break;		
		}
		case (R.id.bAbout) : {
			// Start the purchase of ad removal
			if(mIABHelper!=null && isIABHelperSetup) {							
				mIABHelper.launchPurchaseFlow(this,SKU_NOADVERTISING, 10001,   
						mPurchaseFinishedListener,UserEmailFetcher.getPayload(context)); 
			}			
			break;		
		}
		}		
	}
	
	/**
	 * Only the ad-removal SKU changes state. The ad area and the button are hidden later by
	 * onResume, not here.
	 */
	private void markPurchaseAsConfirmed(String purchase) {		
		if(purchase.equals(SKU_NOADVERTISING))
		{
			NumtrixApplication.mAsked = true;		
			NumtrixApplication.mNoAdvertising = true;			
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The value is saved at once with a synchronous commit under the key Hints, which onCreate
		// reads back.
		if(isChecked) NumtrixApplication.ShowHints = true;
		else NumtrixApplication.ShowHints = false;			
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("Hints", NumtrixApplication.ShowHints);
    	editor.commit();
	}
	
	/**
	 * IDD_ABOUT builds the about box: nm_about followed by the version name, or "0.00" when the
	 * package lookup fails. Any other id yields null.
	 */
	@Override 
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
        case GameField.IDD_ABOUT:
        	String sVer = getString(R.string.nm_about);
        	try {
        	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);        	
        	sVer = sVer + pinfo.versionName;
        	}
        	catch (PackageManager.NameNotFoundException e) {
        		sVer = sVer + "0.00";
			}
        	LayoutInflater inflater = getLayoutInflater();
        	View layout = inflater.inflate(R.layout.about,
        			(ViewGroup) findViewById(R.id.about));
        	TextView ver = (TextView) layout.findViewById(R.id.ver);
        	ver.setText(sVer);     	
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setView(layout);
        	// The button has no action of its own. Since the dialog is not cancelable, tapping it,
        	// which dismisses the dialog, is the only way to close it.
        	builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
        	}
        	});
        	builder.setCancelable(false);
        	dialog = builder.create();
            break;		
        default:
            break;
        }
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id equals the dialog id, so onOptionsItemSelected can pass it straight to
		// showDialog.
		menu.add(0, GameField.IDD_ABOUT, 0, getString(R.string.mn_about));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// showDialog calls onCreateDialog only the first time; after that the built dialog is
			// reused.
			case GameField.IDD_ABOUT: showDialog(GameField.IDD_ABOUT); break;
			default: return false;
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LinearLayout adStartLayout = (LinearLayout)findViewById(R.id.Ad_start);					        
		// HideAd takes precedence. During the ad-free window only the ad area is hidden and the
		// purchase button stays; the button disappears only once a purchase is confirmed.
		if(NumtrixApplication.HideAd){
        	adStartLayout.setVisibility(View.GONE);
		} else {
			if(NumtrixApplication.mAsked){
				if(NumtrixApplication.mNoAdvertising){
					adStartLayout.setVisibility(View.GONE);
		            bnAbout.setVisibility(View.GONE);
				}
			}
		}
	}	

	@Override    
    public void onDestroy() {
        super.onDestroy();
        // A null helper makes late setup callbacks and onActivityResult skip billing.
        if(mIABHelper != null)
        	mIABHelper.dispose();
        mIABHelper = null;
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper consumes the result of its own purchase flow; anything it does not handle
        // gets the default handling.
        if (!(mIABHelper != null && mIABHelper.handleActivityResult(requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
