package com.melsavex.melsavex.kidsdealer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

//DataControll
//  a singleton class which packs all the input from user and holds it during purposeful time
public class DataControll
{
	/**
	 * Shared instance that the pages read and write as DataControll.I.
	 */
	public static DataControll I; //@singleton

	/**
	 * Decoded bitmaps keyed by file path. Nothing is ever removed, so each path is decoded at most
	 * once per process.
	 */
	private static Map<String, Bitmap> pics = new TreeMap<String, Bitmap>() ;
	public UserDataItem ItemToEdit; //item which is selected to edit
	public boolean PINRight=false;
	public String PIN="0000";
	public String LastIco="noavatar"; //used for communication between activities
	public boolean create=false; //if it opens to create new contact or to edit item
	public ArrayList<UserDataItem> Contacts=new ArrayList<UserDataItem>(); //datacontrol list of contacts

	/**
	 * File format: records "name:phone:icon;" followed by the PIN with no trailing ';'. In the
	 * fields '%', ':' and ';' are written as %25, %3A and %3B.
	 */
	private String FILENAME="DataFile.nfc"; //name of file for saving data

	public DataControll()
	{
		LoadContacts(); //loading data
		// Writes back straight after loading. If the file was missing, this creates one holding
		// only the PIN, which is "0000" by default.
		SaveContent(); //save updated data
	}

	/**
	 * Unknown resource IDs fall back to "noavatar", so the stored name always maps back to a
	 * drawable.
	 */
	public String GetNameByIcoID(int ID) //converts resources in icons to simple names to store
	{
		switch(ID)
		{
			case R.drawable.noavatar:  return "noavatar";
			case R.drawable.fire:      return "fire";
			case R.drawable.home:      return "home";
			case R.drawable.medicine:  return "medicine";
			case R.drawable.mama:      return "mama";
			case R.drawable.papa:      return "papa";
			case R.drawable.police:    return "police";

		}
		return "noavatar";
	}

	/**
	 * The cases must list the same names as GetNameByIcoID and the icon page. An unknown name
	 * gives -1.
	 */
	public int GetIcoIDByName(String ID) //reversive process of converting
	{
		switch(ID)
		{
			case "noavatar":  return R.drawable.noavatar;
			case "fire": return R.drawable.fire;
			case "home": return R.drawable.home;
			case "medicine": return R.drawable.medicine;
			case "mama": return R.drawable.mama;
			case "papa": return R.drawable.papa;
			case "police": return R.drawable.police;
		}
		return -1;
	}

	public void LoadContacts()//Loading contacts from file
	{
		// Depends on ContactsListPage having its context ready before the first load.
		Context context=ContactsListPage.getAppContext();  //getting app context from another activity
		StringBuilder text = new StringBuilder();
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(new File(context.getFilesDir(), FILENAME)));
			String line;
			while ((line = br.readLine()) != null)
			{
				// Line breaks are dropped, so records may span lines or share one.
				text.append(line);
			}
			br.close();
		}
		catch (IOException e) {}
		String TEXT=text.toString(); //makes everything to string
		String[] separated;
		// Fields hold ':' and ';' only escaped, so these splits meet the separators alone.
		separated = TEXT.split(";"); //splitting records
		for(String data: separated) //cycling through every record
		{
			// An empty file gives a single empty record, so nothing is loaded and PIN keeps its
			// default.
			if(data.length()<=0) break; //check length of data
			String[] Datas;
			Datas=data.split(":");
			// A record with three fields is a contact. Any other record is taken as the PIN, using
			// only its first field.
			if(Datas.length==3) //if its not a PIN
				Contacts.add(new UserDataItem(unescape(Datas[0]),unescape(Datas[1]),unescape(Datas[2]))); //adding item to the list from file
			else PIN=Datas[0];
		}
	}

	public void SaveContent()  //Saving contacts into file
	{

		Context context=ContactsListPage.getAppContext(); //getting app context from another activity
		try
		{
			FileWriter fos = new FileWriter(new File(context.getFilesDir(), FILENAME));
			for(UserDataItem item: Contacts) //cycle through every record
			{
				String data=escape(item.Name)+":"+escape(item.PhoneNumber)+":"+escape(item.IcoName)+";"; //correct format
				fos.write(data);
			}
			// The PIN goes last with no ';' so it is read back as the final one-field record.
			fos.write(PIN); //saving user PIN
			fos.close();
		}
		catch(IOException ex) {}
	}

	private static String escape(String field) //keeps separators inside a field
	{
		return field.replace("%", "%25").replace(":", "%3A").replace(";", "%3B");
	}

	private static String unescape(String field) //reverse of escape
	{
		return field.replace("%3B", ";").replace("%3A", ":").replace("%25", "%");
	}

	/**
	 * Example: a 1000x800 image with 200x200 requested gives halves 500x400. The loop stops at 2,
	 * because 400/2=200 is not above 200, so the result is 500x400.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		final int height = options.outHeight; //height of original image
		final int width = options.outWidth; //width of original image
		int inSampleSize = 1; //sample size for future fitting

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap loadImage(String imgPath) //loading images
	{
		Bitmap temp=null; //bitmap
		int reqWidth=200; //maximum width
		int reqHeight=200; //maximum height

		// A failed decode also stores null, so the same path returns null afterwards without
		// retrying.
		if(pics.containsKey(imgPath)) //if this images was already loaded earlier
				temp=pics.get(imgPath); //getting it from predownloaded list
		else {
			try {
				// Decode bitmap with inSampleSize set
				final BitmapFactory.Options options = new BitmapFactory.Options(); //making options
				// The first pass only fills outWidth and outHeight and allocates no pixels.
				options.inJustDecodeBounds = true; //decoding
				BitmapFactory.decodeFile(imgPath, options);  //fitting

				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); //finding smaple size

				// The second pass decodes the real pixels at 1/inSampleSize of the size.
				options.inJustDecodeBounds = false; //decoding file
				temp = BitmapFactory.decodeFile(imgPath, options); //getting file

				pics.put(imgPath, temp);  //adding to predownloaded list
			}
			catch(Exception e)
			{
				e.printStackTrace();
				temp=null;
			}
		}

		
		return temp;
	}

}
