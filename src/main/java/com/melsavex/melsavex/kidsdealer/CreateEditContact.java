/*
 * Form for creating or editing one contact. DataControll.I.create picks the mode, and in edit mode
 * DataControll.I.ItemToEdit supplies the starting values and the ID to match on save. The chosen
 * avatar lives in DataControll.I.LastIco: it is reset when the form opens and replaced by a
 * gallery pick, and onActivityResult redraws the preview from it after either picker returns. The
 * Create/Save button and Enter or Done in the phone field both add or update the contact, call
 * SaveContent and finish; only the keyboard path warns about empty fields.
 */
package com.melsavex.melsavex.kidsdealer;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class CreateEditContact extends ActionBarActivity {

	public CreateEditContact thisPointer;	
	/**
	 * Context menu item ids, added in onCreateContextMenu and told apart in onContextItemSelected.
	 */
	final int Icons = 1;
	final int Galery = 2;
	
	/**
	 * RESULT_SELECT_ICON is 0 and RESULT_LOAD_IMAGE is 101; onActivityResult checks only the
	 * gallery code by value.
	 */
	private static final int RESULT_LOAD_IMAGE = 101;
	
	private static int RESULT_SELECT_ICON = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LastIco is set before the layout exists, from the edited item's icon or "noavatar", so a
		// save without a new pick keeps it.
		if(!DataControll.I.create)
		{
			setTitle("Edit contact");
			DataControll.I.LastIco = DataControll.I.ItemToEdit.IcoName;
		}
		else
		{
			setTitle("Create contact");
			DataControll.I.LastIco = "noavatar";
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_edit_contact);		
		
		thisPointer = this;
		
		if(!DataControll.I.create)
		{
			((Button)findViewById(R.id.CreateButoon)).setText("Save");
			((TextView)thisPointer.findViewById(R.id.NameEdit)).setText(DataControll.I.ItemToEdit.Name);
			((TextView)thisPointer.findViewById(R.id.PhoneEdit)).setText(DataControll.I.ItemToEdit.PhoneNumber);
			
			// The preview uses the same rule as the lists: a built-in icon id, or else loadImage
			// on the name.
			ImageView img = (ImageView)findViewById(R.id.imageView);			
			int IcoID = DataControll.I.GetIcoIDByName(DataControll.I.ItemToEdit.IcoName);
			if(IcoID != -1)
			img.setImageResource(IcoID);
			else
			img.setImageBitmap(DataControll.loadImage(DataControll.I.ItemToEdit.IcoName));
		}
		else
		{
			((Button)findViewById(R.id.CreateButoon)).setText("Create");
		}
		
		// A tap opens the same context menu that registerForContextMenu offers on a long press.
		findViewById(R.id.imageView).setOnClickListener(mCorkyListener2);
		
		((TextView)thisPointer.findViewById(R.id.PhoneEdit)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		    	
		    	// IME actions may come with a null event, so Done is checked through actionId
		    	// alone.
		    	if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
		    		String name = ((TextView)thisPointer.findViewById(R.id.NameEdit)).getText().toString();
		    		String number = ((TextView)thisPointer.findViewById(R.id.PhoneEdit)).getText().toString();
		    		String ico = DataControll.I.LastIco;
		    		
		    		if(name.length() > 0 && number.length() > 0)
		    		{
		    			if(DataControll.I.create)
		    		      DataControll.I.Contacts.add( new UserDataItem(name, number, ico));
		    			else
		    			{
		    				for(int i=0;i<DataControll.I.Contacts.size();i++)
		    				{
		    					// The loop does not stop at a match, so every item with that ID is
		    					// updated.
		    					if(DataControll.I.Contacts.get(i).ID == DataControll.I.ItemToEdit.ID)
		    					{
		    						DataControll.I.Contacts.get(i).Name = name;
		    						DataControll.I.Contacts.get(i).PhoneNumber = number;
		    						DataControll.I.Contacts.get(i).IcoName = ico;
		    					}
		    				}
		    			}
		    		    
		    			// The contacts are saved before finish, so the list page sees the change
		    			// when it reloads after the settings page returns.
		    			DataControll.I.SaveContent();
		    			
		    			thisPointer.finish();
		    		}
		    		else
		    		{
		    			// Both fields are checked separately, so two toasts appear when both are
		    			// empty.
		    			if(name.length() <= 0)
		    			{
		    				int duration = Toast.LENGTH_SHORT;
		    				Toast toast = Toast.makeText(thisPointer, "Name field is empty", duration);
		    				toast.show();
		    			}
		    			
		    			if(number.length() <= 0)
		    			{
		    				int duration = Toast.LENGTH_SHORT;
		    				Toast toast = Toast.makeText(thisPointer, "Phone field is empty", duration);
		    				toast.show();
		    			}
		    		}
		    	}
		    	// Returning false in every case leaves the key event to its default handling.
		    	return false;
		    }
		});
		
		Button button = (Button) findViewById(R.id.CreateButoon);
		button.setOnClickListener(mCorkyListener);
		
		registerForContextMenu(thisPointer.findViewById(R.id.imageView));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, Icons, 0, "Select from Icon Set");
		menu.add(0, Galery, 0, "Select from Gallery");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		    switch (item.getItemId())
		    {
		        case Icons:
		        	
		        	Intent i = new Intent(thisPointer, IconSelectPage.class);
			        // The icon page returns under request code 0.
			        startActivityForResult(i, RESULT_SELECT_ICON);
		            break;
		        case Galery:
		        	// ACTION_PICK on the external image store returns a content URI, which
		        	// onActivityResult resolves to a file path.
		        	Intent ii = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(ii, RESULT_LOAD_IMAGE);
		            break;
		    }
		    // The base result is returned after either choice is handled.
		    return super.onContextItemSelected(item);
	}
	
	/**
	 * Same save steps as the keyboard path, but empty fields just do nothing, with no toast.
	 */
	private View.OnClickListener mCorkyListener = new View.OnClickListener() {
	    
	    public void onClick(View v) {
    		String name = ((TextView)thisPointer.findViewById(R.id.NameEdit)).getText().toString();
    		String number = ((TextView)thisPointer.findViewById(R.id.PhoneEdit)).getText().toString();
    		String ico = DataControll.I.LastIco;
    		
    		if(name.length() > 0 && number.length() > 0)
    		{
    			if(DataControll.I.create)
    		      DataControll.I.Contacts.add( new UserDataItem(name, number, ico));
    			else
    			{
    				for(int i=0;i<DataControll.I.Contacts.size();i++)
    				{
    					if(DataControll.I.Contacts.get(i).ID == DataControll.I.ItemToEdit.ID)
    					{
    						DataControll.I.Contacts.get(i).Name = name;
    						DataControll.I.Contacts.get(i).PhoneNumber = number;
    						DataControll.I.Contacts.get(i).IcoName = ico;
    					}
    				}
    			}
    		    
    			DataControll.I.SaveContent();
    			
    			thisPointer.finish();
    		}
	    }
	  };

	  private View.OnClickListener mCorkyListener2 = new View.OnClickListener() {
		    
		    public void onClick(View v) {
		    	// Opens the context menu registered in onCreate for this view.
		    	thisPointer.openContextMenu(v);
		    }
		  };
		  
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			String picturePath="";
				// A gallery pick replaces LastIco with the file path from the MediaStore DATA
				// column. An empty or missing path keeps the previous choice.
				if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
				{
	            Uri selectedImage = data.getData();
	            String[] filePathColumn = {MediaStore.Images.Media.DATA};

	            // Reads the DATA column of the first row to turn the content URI into a file path.
	            Cursor cursor = getContentResolver().query(selectedImage,
	                    filePathColumn, null, null, null);
	            cursor.moveToFirst();

	            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	            picturePath = cursor.getString(columnIndex);
	            cursor.close();
	                 
	                if(picturePath != null && picturePath.length()>0)
	                	DataControll.I.LastIco = picturePath;
				}

			    // Runs for every result, including cancels and icon picks, so the preview always
			    // matches LastIco.
			    int IcoID = DataControll.I.GetIcoIDByName(DataControll.I.LastIco);
			    
			    ImageView img = (ImageView)findViewById(R.id.imageView);
			    if(IcoID != -1)
			    img.setImageResource(IcoID);
			    else
			    {
			    	try{
			       img.setImageBitmap(DataControll.loadImage(DataControll.I.LastIco));
			    	}
			    	catch(Exception e)
			    	{
			    		// If loading the file throws, the default avatar is shown, but LastIco
			    		// keeps the path.
			    		img.setImageResource(R.drawable.noavatar);
			    	}
			    }
		    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_create_edit_contact, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
