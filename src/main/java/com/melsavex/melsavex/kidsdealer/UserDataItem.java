package com.melsavex.melsavex.kidsdealer;

import java.util.Random;

//class UserDataItem
//  class which holds information about each person
public class UserDataItem
{
	private static Random rand = new Random();
	public String IcoName; //name of icon
	public String Name; //name of contact
	public String PhoneNumber; //phone number
	public String ID; //ID number for identification of items in list

	public UserDataItem(String name,String phoneNumber, String icoName)
	{
		IcoName=icoName; 
		Name=name; //assigner to internal
		PhoneNumber=phoneNumber;
		// The ID ranges from 10000 to 1009998 and is not checked for uniqueness. It is not saved
		// to the file, so each load assigns new IDs.
		ID=""+(10000+rand.nextInt(999999));
		//generation ID number
	}

	/**
	 * ID stays null here, and callers set it themselves.
	 */
	public UserDataItem()
	{
		IcoName="";
		Name="";
		PhoneNumber="";
	}
}
