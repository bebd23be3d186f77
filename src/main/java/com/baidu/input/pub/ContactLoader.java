/*
 * Reads the Android contacts provider into a caller-supplied HashMap that maps contact id strings
 * to ContactInfo. loadContacts first creates one entry per row of the Contacts table. It then
 * reads phones, emails, postal addresses and organizations and attaches each row to an existing
 * entry with a one-byte code: 0 mobile, 1 other phone, 2 home address, 3 email, 4 company, 5 other
 * address. Rows whose contact id has no entry are skipped, so the Contacts query must come first.
 * Each cursor is closed in a finally block after its rows are read.
 */
package com.baidu.input.pub;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.HashMap;

public final class ContactLoader {
    protected ContentResolver mContentResolver;
    /**
     * Column holding the owning contact id in Data, Phone and Email rows; it is used both in
     * projections and in map lookups.
     */
    protected String contactIdColumn;

    public ContactLoader(Context ctx) {
        mContentResolver = ctx.getContentResolver();
        contactIdColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    }

    /**
     * Adds one address per postal data row by joining street, PO box, neighborhood, city, region,
     * postcode and country with no separator, skipping null parts. For example, street "A" and
     * city "B" give "AB". A row with every part null still adds an empty string.
     */
    private final void loadPostalAddresses(HashMap contacts) {
        final String[] POSTALADDRESS_PROJ = new String[] {
                contactIdColumn,
                StructuredPostal.STREET,
                StructuredPostal.POBOX,
                StructuredPostal.NEIGHBORHOOD,
                StructuredPostal.CITY,
                StructuredPostal.REGION,
                StructuredPostal.POSTCODE,
                StructuredPostal.COUNTRY,
                StructuredPostal.TYPE
        };
        // Restricts the generic Data table to postal rows; the mime type is passed as a bound
        // argument.
        final String POSTALADDRESS_WHERE = StructuredPostal.MIMETYPE + " = ?";
        final String[] POSTALADDRESS_WHERE_PARAMS = new String[] {
                StructuredPostal.CONTENT_ITEM_TYPE};

        Cursor cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                POSTALADDRESS_PROJ,
                POSTALADDRESS_WHERE,
                POSTALADDRESS_WHERE_PARAMS, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // The id is read as a string so it matches the keys put by loadContacts.
                        String contactid = cursor.getString(cursor.getColumnIndex(contactIdColumn));
                        ContactInfo info = (ContactInfo)contacts.get(contactid);
                        if (info != null) {
                            StringBuilder postalAddr = new StringBuilder(); 
                            String temp;
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            temp = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
                            if (null != temp) {
                                postalAddr.append(temp);
                            }
                            // TYPE_HOME maps to code 2; every other type, including custom ones,
                            // maps to 5.
                            int postalType = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
                            if (postalType == StructuredPostal.TYPE_HOME) {
                                info.addWord((byte) 2, postalAddr.toString());
                            } else {
                                info.addWord((byte) 5, postalAddr.toString());
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Adds each organization row's company under code 4, skipping rows with a null company or no
     * matching contact.
     */
    private final void loadOrganizations(HashMap contacts) {
        final String[] ORGANIZATION_PROJ = new String[] {
                contactIdColumn,
                Organization.COMPANY
        };
        final String ORGANIZATION_WHERE = Organization.MIMETYPE + " = ?";
        final String[] ORGANIZATION_WHERE_PARAMS = new String[] {
                Organization.CONTENT_ITEM_TYPE};

        Cursor cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                ORGANIZATION_PROJ,
                ORGANIZATION_WHERE,
                ORGANIZATION_WHERE_PARAMS, null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String contactid = cursor.getString(cursor.getColumnIndex(contactIdColumn));
                        String company = cursor.getString(cursor.getColumnIndex(Organization.COMPANY));
                        ContactInfo info = (ContactInfo)contacts.get(contactid);
                        if (null != info && null != company) {
                            info.addWord((byte) 4, company);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills contacts in place without clearing it. An id already present is replaced by a new
     * ContactInfo, so its earlier words are dropped.
     */
    public final void loadContacts(HashMap contacts) {
        final String[] CONTACT_PROJ = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };

        // Declared outside the try so the finally block can close it if the query or the iteration
        // throws; the exception still propagates.
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJ,
                    null, null, null);
            // A null or empty result adds no entries, and the queries below then attach only to
            // entries that were already in the map.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String dispName =
                            cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
                    String contactid =
                            cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts._ID));
                    // Only the display name is set here; the later queries add the other details.
                    ContactInfo info = new ContactInfo();
                    info.mName = dispName;
                    contacts.put(contactid, info);
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        final String[] MOBILE_PHONE_PROJ = new String[] {
                contactIdColumn, Phone.NUMBER, Phone.TYPE
        };
        // With no selection, every phone row of every contact is read.
        cursor = mContentResolver.query(Phone.CONTENT_URI, MOBILE_PHONE_PROJ,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String contactid = cursor.getString(cursor.getColumnIndex(contactIdColumn));
                        String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        int phonetype = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                        ContactInfo info = (ContactInfo)contacts.get(contactid);
                        if (info != null) {
                            // TYPE_MOBILE maps to code 0; all other phone types map to 1.
                            if (phonetype == Phone.TYPE_MOBILE) {
                                info.addWord((byte) 0, phone);
                            } else {
                                info.addWord((byte) 1, phone);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        final String[] EMAIL_PHONE_PROJ = new String[] {
                contactIdColumn, Email.DATA
        };
        // Email.DATA holds the address itself; rows with a null address are skipped.
        cursor = mContentResolver.query(Email.CONTENT_URI, EMAIL_PHONE_PROJ,
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String contactid = cursor.getString(cursor.getColumnIndex(contactIdColumn));
                        String email = cursor.getString(cursor.getColumnIndex(Email.DATA));
                        ContactInfo info = (ContactInfo)contacts.get(contactid);
                        if (info != null && null != email) {
                            info.addWord((byte) 3, email);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // These also attach only to existing ids, so they must run after the Contacts query above.
        loadPostalAddresses(contacts);
        loadOrganizations(contacts);
    }
}
