/*
 * Builds ContactInfo objects from the contacts provider's Data table in a single query, grouping
 * the rows by contact id. Each row adds a phone or email entry to its contact, or sets its
 * organisation or region fields. Contacts with no phone are dropped at the end.
 */
package com.garvazo.qtim.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.garvazo.qtim.bean.ContactInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's contacts.
 */
public class ContactUtils {

	/**
	 * Each contact that has a phone number, with its name, phones, emails, company, job and region.
	 */
	public static List<ContactInfo> getContactInfo(Context context) {
		// Keyed by contact id. A LinkedHashMap keeps contacts in the order of their first row,
		// which the sort by CONTACT_ID makes ascending id order.
		LinkedHashMap<Long, ContactInfo> contacts = new LinkedHashMap<Long, ContactInfo>();
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME, Data.DATA1,
						Data.DATA2, Organization.TITLE, StructuredPostal.REGION },
				null, null, Data.CONTACT_ID);
		// A null cursor leaves the map empty, so the method returns an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Only a contact's first row creates it and sets its name.
				ContactInfo contact = contacts.get(cursor.getLong(0));
				if (contact == null) {
					contact = new ContactInfo();
					contact.setName(cursor.getString(2));
					contacts.put(cursor.getLong(0), contact);
				}
				String mimetype = cursor.getString(1);
				if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
					ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
					// For phone and email rows, DATA2 is the type code and DATA1 is the number or
					// address.
					phone.type = cursor.getInt(4);
					phone.number = cursor.getString(3);
					contact.getPhoneList().add(phone);
				} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					ContactInfo.EmailInfo email = new ContactInfo.EmailInfo();
					email.type = cursor.getInt(4);
					email.email = cursor.getString(3);
					contact.getEmail().add(email);
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
					contact.setCompany(cursor.getString(3));
					// Organization.TITLE names the DATA4 column, so job gets the title, while
					// company comes from DATA1.
					contact.setJob(cursor.getString(5));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
					// A contact with several postal rows keeps the region of the last one read.
					contact.setRegion(cursor.getString(6));
				}
			}
			cursor.close();
		}
		List<ContactInfo> result = new ArrayList<ContactInfo>();
		for (ContactInfo contact : contacts.values()) {
			if (contact.getPhoneList().size() > 0) {
				result.add(contact);
			}
		}
		return result;
	}
}
