/*
 * Feeds a list of UserDataItem to a list widget. Each row is inflated from custum_list_layout, or
 * reused, and filled with the contact's name, phone, ID and avatar. The avatar is a built-in icon
 * when DataControll.I.GetIcoIDByName finds the IcoName; otherwise the IcoName is handed to
 * DataControll.loadImage.
 */
package com.melsavex.melsavex.kidsdealer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	public Context ctx;
	public LayoutInflater lInflater;
	/**
	 * The constructor keeps the caller's list itself, so later changes to that list are seen by
	 * getCount and getView.
	 */
	public ArrayList<UserDataItem> objects;
 
	public ContactListAdapter(Context context, ArrayList<UserDataItem> contacts) {
		ctx = context;
		objects = contacts;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
 
	// кол-во элементов
	@Override
	public int getCount() {
		return objects.size();
	}
 
	// элемент по позиции
	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}
 
	// id по позиции
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items before a row are removed.
		return position;
	}
 
	// пункт списка
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// используем созданные, но не используемые view
		View view = convertView;
		// A recycled row is refilled as it is; a new row is inflated with attachToRoot false so
		// the list widget can add it itself.
		if (view == null) {			
			view = lInflater.inflate(R.layout.custum_list_layout, parent,false);
		}
	    	UserDataItem p = getContact(position);

		// заполняем View в пункте списка данными контакта: имя, телефон, ID
		// и картинка
		((TextView) view.findViewById(R.id.Text1)).setText(p.Name);
		((TextView) view.findViewById(R.id.Text2)).
		setText(p.PhoneNumber);
		((TextView) view.findViewById(R.id.IDnum)).
		setText(p.ID);
		
		// A result of -1 means the name is not a built-in icon.
		int IcoID = DataControll.I.GetIcoIDByName(p.IcoName);
		
		ImageView img = (ImageView)view.findViewById(R.id.Image);
		if(IcoID != -1)
		{
		img.setImageResource(IcoID);
		// The tag holds an Integer resource id here but the String name in the other branch, so
		// readers must check its type.
		img.setTag(IcoID);
		}
		else
		{
		   img.setImageBitmap(DataControll.loadImage(p.IcoName));
		   img.setTag(p.IcoName);
		}
		
		return view;
	}
 
	// контакт по позиции
	public UserDataItem getContact(int position) {
		return ((UserDataItem) getItem(position));
	}

	static class ViewHolder {
		protected ImageView ico;
		protected TextView text1;
		protected TextView text2;
	}	
}
