package com.jallaren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/** The system contacts: counts, names by number, phone rows and photos; tells a handler when they change. */
public class ContactCounter
{
	/** Sent (what) to the handler given to init when the system contacts change. */
	public static final int MSG_CONTACTS_CHANGED = 702;
	public static Uri contentUri = Contacts.CONTENT_URI;
	public static Uri contactUri = Phone.CONTENT_URI;

	private final Context context = android.app.ActivityThread.currentApplication();
	private static ContentObserver observer;
	private static ContentResolver observerResolver;

	private ContentResolver resolver() { return context.getContentResolver(); }

	public Cursor queryContacts()
	{
		return resolver().query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	public int getContactCount()
	{
		Cursor c = resolver().query(Contacts.CONTENT_URI, new String[] { Contacts._ID }, null, null, null);
		if (c == null) return 0;
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The phone rows (column data1) of one contact. */
	public Cursor getContactCursor(long contactId)
	{
		return resolver().query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
	}

	/** One contact (column display_name), empty when it is gone. */
	public Cursor queryContact(long contactId)
	{
		return resolver().query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
	}

	/** The name of the contact with this number, null when there is none. */
	public String getContactName(String number)
	{
		if (number == null || number.length() == 0) return null;
		Cursor c = resolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c == null) return null;
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	public String lookupName(String number) { return getContactName(number); }

	public Drawable getPhoto(int photoId)
	{
		if (photoId <= 0) return null;
		Cursor c = resolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				ContactsContract.Data._ID + "=?", new String[] { String.valueOf(photoId) }, null);
		if (c == null) return null;
		byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		return data == null ? null : new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public void init(Context ctx, final Handler handler)
	{
		if (observer != null) observerResolver.unregisterContentObserver(observer);
		observerResolver = ctx.getContentResolver();
		observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				handler.sendEmptyMessage(MSG_CONTACTS_CHANGED);
			}
		};
		observerResolver.registerContentObserver(Contacts.CONTENT_URI, true, observer);
	}
}
