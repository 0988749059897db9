/*
 * Child-facing home screen with six fixed slots showing the first six contacts of DataControll.I.
 * Tapping a slot places a call straight away. The settings button and the back key both open
 * PinEnterView, and onActivityResult uses the request code and DataControll.I.PINRight to leave
 * for the home screen, open SetupsPage, or reload the slots after settings close. A call-state
 * listener brings the app back to the front when a call placed from this page ends.
 */
package com.melsavex.melsavex.kidsdealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ContactsListPage extends Activity {

	private AdView adView;
	
	private String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private String TEST_DEVICE_ID = "";
	/**
	 * Application context stored by onCreate and returned by getAppContext; it is null until the
	 * first onCreate.
	 */
	private static Context context;
	
	public int[] slotImageIds;
	public int[] slotHeaderIds;
	public int[] slotLayoutIds;
	
	/**
	 * These request codes tell apart the PIN asked on exit, the PIN asked before settings, and the
	 * return from settings.
	 */
	private static int PinOnExit = 10;
	private static int PinOnSetups = 20;
	private static int SetupGo = 30;
	public ContactsListPage thisPointer;	
	/**
	 * Set by Call and cleared by PhoneCallListener, so only calls placed from this page trigger
	 * the relaunch.
	 */
	public static boolean CallWasDone;
	private PhoneCallListener phoneListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle("Kids Dialer");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list_page);
		this.context = getApplicationContext();
		
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.LogoLay1);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    adView.setLayoutParams(params);
	    layout.addView(adView);

	    AdRequest adRequest = new AdRequest.Builder().build();

	    adView.loadAd(adRequest);
		
		CreateListeners();
		
		// A fresh DataControll replaces the shared one on every onCreate, and it must exist before
		// reloadList reads its Contacts.
		DataControll.I = new DataControll();
		
		slotImageIds = new int[] { R.id.imageView1,R.id.imageView2,R.id.imageView3,R.id.imageView4,R.id.imageView5,R.id.imageView6};
		slotHeaderIds = new int[] { R.id.Header1,R.id.Header2,R.id.Header3,R.id.Header4,R.id.Header5,R.id.Header6};
		slotLayoutIds = new int[] { R.id.LayOutMain1, R.id.LayOutMain2, R.id.LayOutMain3, R.id.LayOutMain4, R.id.LayOutMain5, R.id.LayOutMain6};
	    
	    // The slot listeners must already exist here; before CreateListeners the array holds
	    // nulls.
	    for(int i=0;i<6;i++)
	    {
	    	CircularImageView temp = (CircularImageView)findViewById(slotImageIds[i]);
	    	temp.setOnClickListener(mCorkyListeners[i]);
	    }
		
		ImageButton button = (ImageButton) findViewById(R.id.GoToSettingsButton);
		button.setOnClickListener(mCorkyListener);
		
		reloadList();
		
		// The anonymous listeners use this as the Context for their Intents.
		thisPointer = this;
		 phoneListener = new PhoneCallListener();
		 TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		 // Registration is undone in onDestroy with LISTEN_NONE.
		 telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
	    
	}
	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	        adView.resume();
	    }
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
	    if (adView != null) {
	        adView.destroy();
	    }
	    // The page made in its place listens from its own onCreate.
	    ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    super.onDestroy();
	}
	
	public void reloadList()
	{
		// Contacts are placed in list order, one per slot, and any beyond the sixth are ignored.
		int i=0;
		for(UserDataItem p : DataControll.I.Contacts)
		{
			int IcoID = DataControll.I.GetIcoIDByName(p.IcoName);
		    if(IcoID != -1)
		    {
			    ((CircularImageView)findViewById(slotImageIds[i])).setImageResource(IcoID);
			}
		    else
		    {
		    	CircularImageView img = (CircularImageView)findViewById(slotImageIds[i]);
		       img.setImageBitmap(DataControll.loadImage(p.IcoName));
		    }
			
			((TextView)findViewById(slotHeaderIds[i])).setText(p.Name);
			i++;
			
			if(i>=6)
				break;
		}
		// clear the slots that have no contact
		for(;i<6;i++)
		{
			((TextView)findViewById(slotHeaderIds[i])).setText("");
			// An emptied slot has its header cleared and its image removed, so a deleted contact's
			// picture does not linger.
			CircularImageView temp = (CircularImageView)findViewById(slotImageIds[i]);
			temp.setBackgroundColor(Color.TRANSPARENT);
			temp.setImageBitmap(null);
			temp.setImageResource(0);
		}
		
		// An empty list shows a hint pointing to settings; otherwise the hint is cleared.
		if(DataControll.I.Contacts.size() == 0)
		{
			((TextView)findViewById(R.id.EmptyList)).setText("Nothing to show, you should add contact on setting page");
		}
		else
		{
			((TextView)findViewById(R.id.EmptyList)).setText("");
		}
	}
	
	public static Context getAppContext() {
	       return ContactsListPage.context;
	    }
	
	/**
	 * The listener copies this shared counter into slot when it is constructed. That copy is why
	 * each listener keeps its own slot.
	 */
	static int indexer = 0;
	private View.OnClickListener[] mCorkyListeners = new View.OnClickListener[6];
	
	public void CreateListeners()
	{
		indexer = 0;
		// Builds exactly six listeners, one per slot index 0 to 5.
		while(indexer < 6)
		{
			// each listener keeps the slot index it was created for
			mCorkyListeners[indexer] = new View.OnClickListener() {
			    int slot = indexer;
			    public void onClick(View v) {
			    	// A slot with no contact does nothing. Example: with 3 contacts, slot 3 needs
			    	// a size of at least 4, so tapping it places no call.
			    	if(DataControll.I.Contacts.size() >= slot+1)
			    		Call(DataControll.I.Contacts.get(slot).PhoneNumber);
			    }
			  };
			  
			  indexer++;
		}
	}
	
	private void Call(String Number)
	{
		// ACTION_CALL with a tel: URI dials directly instead of opening the dialer, which needs
		// the CALL_PHONE permission.
		Uri number = Uri.parse("tel:" + Number);
		Intent callIntent = new Intent(Intent.ACTION_CALL, number);
		
		startActivity(callIntent);
		// Marked after starting the call so the listener knows the call came from this page.
		CallWasDone = true;
	}
	
/**
 * Settings are reached only after a correct PIN; the result comes back with the PinOnSetups code.
 */
private View.OnClickListener mCorkyListener = new View.OnClickListener() {
	    
	    public void onClick(View v) {
	    	Intent i = new Intent(thisPointer, PinEnterView.class);
	        startActivityForResult(i, PinOnSetups);
	    }
	  };

	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if( requestCode ==  PinOnExit)
			{
				// When the PIN was right, the home screen is brought up instead of finishing this
				// activity.
				if(DataControll.I.PINRight)
				{
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			
			if( requestCode ==  PinOnSetups)
			{
				if(DataControll.I.PINRight)
				{
					// PINRight is cleared after opening settings, so the next visit asks for the
					// PIN again.
					Intent i = new Intent(thisPointer, SetupsPage.class);
					startActivityForResult(i, SetupGo);
					DataControll.I.PINRight = false;
				}
			}
			
			// Reloads for any result from settings, because the contacts may have changed there.
			if(requestCode == SetupGo)
			{
				reloadList();
			}
	  }
	  
	  /**
	   * Back does not close the page; it first asks for the PIN, and the result is handled under
	   * PinOnExit.
	   */
	  public void onBackPressed() {
		  Intent i = new Intent(thisPointer, PinEnterView.class);
	      startActivityForResult(i, PinOnExit);
	    }
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contacts_list_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private class PhoneCallListener extends PhoneStateListener {

		private boolean isPhoneCalling = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				// OFFHOOK marks a call in progress; only this lets a later IDLE trigger the
				// relaunch.
				isPhoneCalling = true;
			}

			// IDLE alone does nothing, such as the first state reported on registration. It also
			// needs a call placed from this page and an OFFHOOK seen before.
			if (TelephonyManager.CALL_STATE_IDLE == state && CallWasDone && isPhoneCalling)
			{

				//restart app
				CallWasDone = false;
				
				Intent i = getBaseContext().getPackageManager()
			             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
				// CLEAR_TOP with the app's launch intent brings the app back to the front after
				// the call.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				
				isPhoneCalling = false;
			}
		}
	}
}
