/*
 * Shows seven icon images; tapping one writes that icon's name into the shared
 * DataControll.I.LastIco and closes the page. onCreate binds each ImageView to its own listener
 * and then sets thisPointer, which every listener uses to finish the activity. DataControll.I must
 * already be set before any tap, or the listeners throw.
 */
package com.melsavex.melsavex.kidsdealer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

//IconSelectPage
//  This page asks the user to select icon for future contact 
public class IconSelectPage extends ActionBarActivity
{

	/**
	 * Assigned at the end of onCreate; clicks are only delivered after onCreate returns, so the
	 * listeners never see it null.
	 */
	public IconSelectPage thisPointer;

 	/**
 	 * Each listener stores one of the seven names that DataControll.GetIcoIDByName maps back to a
 	 * drawable; "noavatar" is also the fallback GetNameByIcoID gives for an unknown ID.
 	 */
 	private View.OnClickListener mCorkyListener1 = new View.OnClickListener() //clickLisneter 1 (with different options)
    {
        public void onClick (View v)
		{
			DataControll.I.LastIco="noavatar"; //saving name to datatcontrol
			thisPointer.finish(); //finishing page job
        }
    };
    private View.OnClickListener mCorkyListener2 = new View.OnClickListener()
    {
        public void onClick (View v)
		{
			DataControll.I.LastIco="fire";
			thisPointer.finish();
        }
		};
    private View.OnClickListener mCorkyListener3 = new View.OnClickListener()
    {
        public void onClick (View v)
        {
			DataControll.I.LastIco="home";
			thisPointer.finish();
        }
    };
    private View.OnClickListener mCorkyListener4 = new View.OnClickListener()
    {
        public void onClick (View v)
        {
			DataControll.I.LastIco="medicine";
			thisPointer.finish();
        }
    };
    private View.OnClickListener mCorkyListener5 = new View.OnClickListener()
    {
        public void onClick (View v)
        {
			DataControll.I.LastIco="mama";
			thisPointer.finish();
        }
    };
    private View.OnClickListener mCorkyListener6 = new View.OnClickListener()
    {
        public void onClick (View v)
        {
			DataControll.I.LastIco="papa";
			thisPointer.finish();
        }
    };
    private View.OnClickListener mCorkyListener7 = new View.OnClickListener()
    {
        public void onClick (View v)
        {
			DataControll.I.LastIco="police";
			thisPointer.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        setTitle("Icons"); //setting title name
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_select_page);
		// imageViewN is paired with mCorkyListenerN, so the layout decides which picture stores
		// which name; if an ID is missing from the layout, findViewById returns null and
		// setOnClickListener throws.
		ImageView button1 = (ImageView) findViewById(R.id.imageView1); //finding button
		button1.setOnClickListener(mCorkyListener1); //buttonlistener
		ImageView button2 = (ImageView) findViewById(R.id.imageView2);
		button2.setOnClickListener(mCorkyListener2);
		ImageView button3 = (ImageView) findViewById(R.id.imageView3);
		button3.setOnClickListener(mCorkyListener3);
		ImageView button4 = (ImageView) findViewById(R.id.imageView4);
		button4.setOnClickListener(mCorkyListener4);
		ImageView button5 = (ImageView) findViewById(R.id.imageView5);
		button5.setOnClickListener(mCorkyListener5);
		ImageView button6 = (ImageView) findViewById(R.id.imageView6);
		button6.setOnClickListener(mCorkyListener6);
		ImageView button7 = (ImageView) findViewById(R.id.imageView7);
		button7.setOnClickListener(mCorkyListener7);
		thisPointer=this; 
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_icon_select_page, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		// No item is handled here, so every selection goes to the default ActionBarActivity
		// handling.
		return super.onOptionsItemSelected(item);
    }
}
