/*
 * Reads and writes the phone's contacts through the contacts content provider. The lookups query
 * existing rows by exact name or number, or by phone lookup. Insertion builds a list of
 * ContentProviderOperation steps: newContact always adds the raw contact first, every data row
 * refers back to it, and apply sends the whole list in one batch.
 */
package com.garratia.mytools;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import reconstruction.controller.main.index.business_card.model.PersonalInfoBean;

/**
 * 手机通讯录：查重、按号码查姓名、新增、删除联系人
 */
public class ManagerContact {

	/** 通讯录中没有以 value 为姓名或号码的联系人时返回 true（可以新增） */
	public boolean getContactPeople(Activity activity, String value) {
		// Matches against any Data row, so a contact matches if its display name equals value or
		// if any of its phone rows has exactly that number string.
		Cursor c = activity.getContentResolver().query(Data.CONTENT_URI, new String[] { Data._ID },
				Data.DISPLAY_NAME + "=? OR " + Phone.NUMBER + "=?", new String[] { value, value }, null);
		// A null cursor is treated as no match, which means adding the contact is allowed.
		if (c == null) {
			return true;
		}
		boolean none = c.getCount() == 0;
		c.close();
		return none;
	}

	/** 号码对应的联系人姓名，没有时为 null */
	public static String getContactNameByPhoneNumber(Activity activity, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		// PhoneLookup compares phone numbers rather than exact strings, so differently formatted
		// numbers can still match; only the first match is used.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = activity.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/** 删除姓名为 name 的联系人 */
	public void delContact(Activity activity, String name) {
		// Every raw contact whose primary display name equals name is removed, so duplicates with
		// the same name are all deleted.
		activity.getContentResolver().delete(RawContacts.CONTENT_URI, RawContacts.DISPLAY_NAME_PRIMARY + "=?",
				new String[] { name });
	}

	/** 新增联系人（姓名、手机），写入失败时返回 false */
	public boolean InsertContact(Activity activity, String name, String number) {
		ArrayList<ContentProviderOperation> ops = newContact(name);
		addPhone(ops, number, Phone.TYPE_MOBILE);
		return apply(activity, ops);
	}

	/** 按个人名片新增联系人，head 为头像（可为 null），写入失败时返回 false */
	public boolean InsertContact(Activity activity, PersonalInfoBean bean, Bitmap head) {
		ArrayList<ContentProviderOperation> ops = newContact(bean.getRealName());
		addPhone(ops, bean.getRegTelePhone(), Phone.TYPE_MOBILE);
		addPhone(ops, bean.getTelePhone1(), Phone.TYPE_WORK);
		addPhone(ops, bean.getTelePhone2(), Phone.TYPE_WORK);
		addPhone(ops, bean.getTelePhone3(), Phone.TYPE_WORK);
		addPhone(ops, bean.getFax(), Phone.TYPE_FAX_WORK);
		if (!TextUtils.isEmpty(bean.getEmail())) {
			ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, bean.getEmail())
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		}
		// The organization row is added even when the company and position are empty.
		ops.add(data(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, bean.getCompanyName())
				.withValue(Organization.TITLE, bean.getPosition()).withValue(Organization.TYPE, Organization.TYPE_WORK)
				.build());
		if (head != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The photo is stored as lossless PNG bytes in the photo data row.
			head.compress(Bitmap.CompressFormat.PNG, 100, out);
			ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, out.toByteArray()).build());
		}
		return apply(activity, ops);
	}

	private ArrayList<ContentProviderOperation> newContact(String name) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name make this a local contact on the device. It must be
		// operation 0, because data() refers back to that index.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		return ops;
	}

	private ContentProviderOperation.Builder data(String mimeType) {
		// The back reference takes RAW_CONTACT_ID from the result of operation 0, the raw contact
		// inserted by newContact.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

	private void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
		// Empty or null numbers are skipped, so missing card fields add no phone rows.
		if (!TextUtils.isEmpty(number)) {
			ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build());
		}
	}

	private boolean apply(Activity activity, ArrayList<ContentProviderOperation> ops) {
		try {
			// Any failure in the batch, such as a remote or apply exception, is logged and
			// reported as false.
			activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
