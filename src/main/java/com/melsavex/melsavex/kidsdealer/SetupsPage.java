package com.melsavex.melsavex.kidsdealer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

//SetupsPage
//  this is the settings page
public class SetupsPage extends ActionBarActivity
{
	public SetupsPage thisPointer;
	public ContactListAdapter adapter;
/**
 * The same request code is used for both create and edit. onActivityResult ignores it and rebuilds
 * the list for any result.
 */
private static int CREATE_EDIT_CONTACT=0;

 	private View.OnClickListener mCorkyListener = new View.OnClickListener() //ClickListener for add new contact
    {
        public void onClick(View v)
		{
			// Set even when the limit refuses the request. It only matters once CreateEditContact
			// opens.
			DataControll.I.create=true; //saving status to datacontroll
			// At most 6 contacts can be created from this page.
			if(DataControll.I.Contacts.size()>=6) //if its too much contacts
			{
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(thisPointer, "You can not create more than 6 contacts", duration);
				toast.show(); //showing tooltip
			}
			else { //if its less than 6
				Intent i = new Intent(thisPointer, CreateEditContact.class); //changing activity to adding new contact class
				startActivityForResult(i, CREATE_EDIT_CONTACT);
			}
        }
    };
 	private View.OnClickListener PinnButtonListener = new View.OnClickListener() //PIN listener
    {
        public void onClick(View v)
		{
			final EditText input = new EditText(thisPointer); //getting new edittext
			input.setInputType(InputType.TYPE_CLASS_NUMBER); //setting as a number-only type
			
			AlertDialog.Builder alert=new AlertDialog.Builder(thisPointer); //creating alertbuilder
			alert.setTitle("Change PIN"); //alert title to change PIN
			alert.setMessage("Enter new 4 digits number"); //message of requirements
			
			alert.setView(input); //adding edittext to the alert
			
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString(); //getting string from edittext
						boolean ok=true; int duration=Toast.LENGTH_LONG;
						// The PIN must be exactly 4 characters, each of which parses as a digit.
						if(value.length()==4) //length must be equal 4 symbols
						{
							for (int i=0;i<4;i++) //cycling throw all 4 symbols checking if it is number
							{
								try {
									Integer.parseInt("" + value.charAt(i));
								}
								catch (Exception ex) {
									ok = false; //if its not then it is not valid
								}	
							}
							if(ok) //if it is valid
							   {
								DataControll.I.PIN=value; //update data to the datacontrol
								DataControll.I.SaveContent(); //save changes
								Button PinButton = (Button)findViewById(R.id.pinbutton);
								// Re-attaches the same listener; the visible change is the button
								// text.
								PinButton.setOnClickListener(PinnButtonListener); //update to the main page
								PinButton.setText("PIN: "+DataControll.I.PIN); //update text
								Toast.makeText(thisPointer, "Pin changed", duration).show(); //show tooltip
							}
							else
							{
								Toast.makeText(thisPointer, "Pin is not valid!", duration).show(); //error
							}
						}
						else {
							Toast.makeText(thisPointer, "Pin is not valid!", duration).show(); //error if length is not 4
						}
					}
				});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //cancel button
						public void onClick(DialogInterface dialog, int whichButton) { } //does nothing
					});

			alert.show(); //show alert to the user
        }
    };
   private View.OnClickListener mCorkyListenerBack = new View.OnClickListener()
    {
        public void onClick(View v)
        {
			finish(); //finishing activity with auto return to the previous
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle("Settings");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setups_page);
		Button button = (Button) findViewById(R.id.AddNewContact);
		button.setOnClickListener(mCorkyListener);
		Button BackButton = (Button) findViewById(R.id.BackButton);
		BackButton.setOnClickListener(mCorkyListenerBack);

		Button PinButton = (Button)findViewById(R.id.pinbutton);
		PinButton.setOnClickListener(PinnButtonListener);
		PinButton.setText("PIN: "+DataControll.I.PIN);

		ListView lvMain = (ListView) findViewById(R.id.ContactsList);
		lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id){
				DataControll.I.create=false; //editing, not creating
				// The edit target is rebuilt from the row's views, not taken from Contacts. Its ID
				// is what links it back to the stored item.
				DataControll.I.ItemToEdit=new UserDataItem(); //creating new contact
				DataControll.I.ItemToEdit.Name=((TextView)itemClicked.findViewById(R.id.Text1)).getText().toString(); //setting name from GUI
				DataControll.I.ItemToEdit.PhoneNumber=((TextView)itemClicked.findViewById(R.id.Text2)).getText().toString(); //getting phone number from GUI
				DataControll.I.ItemToEdit.ID=((TextView)itemClicked.findViewById(R.id.IDnum)).getText().toString(); //getting ID from GUI
				try {
					// The tag may be an Integer drawable ID or a String icon name. Casting a
					// String fails, so the catch reads it as a name instead. A null tag leaves
					// IcoName null.
					int idtemp = (int) itemClicked.findViewById(R.id.Image).getTag(); //getting ico ID from GUI
					DataControll.I.ItemToEdit.IcoName = DataControll.I.GetNameByIcoID(idtemp); //Converting ICOID to named ico
				}
				catch(Exception ex)
				{
					DataControll.I.ItemToEdit.IcoName = (String) itemClicked.findViewById(R.id.Image).getTag(); //tag holds the icon name instead
				}
				Intent i = new Intent(thisPointer, CreateEditContact.class); //opening for editing contact
				startActivityForResult(i, CREATE_EDIT_CONTACT);
			}
		});
		lvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemClicked, int position, long id) { //if userholds the item for a second showing menu to delete it
				// Only the ID is needed to find the contact to delete.
				DataControll.I.ItemToEdit=new UserDataItem();
				DataControll.I.ItemToEdit.ID=((TextView)itemClicked.findViewById(R.id.IDnum)).getText().toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(thisPointer); //creating alertbuilder

				builder.setTitle("Deleting a Contact")
					.setMessage("Are you sure you want to delete this contact?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() { //yes button
						public void onClick(DialogInterface dialog, int which) {
							// Removes the first contact with a matching ID, then rebuilds the list
							// and saves. With no match, nothing changes and nothing is saved.
							for(int i=0;i<DataControll.I.Contacts.size();i++) //checking which item has same ID
							{
								if(!DataControll.I.ItemToEdit.ID.equals(DataControll.I.Contacts.get(i).ID)) continue; //if no skip
								DataControll.I.Contacts.remove(i); //if it is then remove
								adapter = new ContactListAdapter(thisPointer, DataControll.I.Contacts); //update GUI
								ListView lvMain = (ListView) findViewById(R.id.ContactsList);
								lvMain.setAdapter(adapter);
								DataControll.I.SaveContent(); //save changes
								break;
							}
						}   }).setNegativeButton("No", new DialogInterface.OnClickListener() { //no button
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}});

				AlertDialog alert = builder.create(); //create alert
				alert.show(); //show alert
				return true;
			}
		});
		
		// Set before the adapter is built, since the adapter is created with it.
		thisPointer = this; //making this and pointer the same
		adapter = new ContactListAdapter(thisPointer, DataControll.I.Contacts); //preparing adapter
		lvMain.setAdapter(adapter); //setting adapter

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) //activity result taking
	{
		super.onActivityResult(requestCode, resultCode, data);
		ListView lvMain = (ListView) findViewById(R.id.ContactsList); //updating GUI
		// A new adapter picks up any contacts added or edited by CreateEditContact.
		adapter = new ContactListAdapter(thisPointer, DataControll.I.Contacts);
		lvMain.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like the Back button and just closes the page.
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setups_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	
}
