/*
 * Builds and applies writes to the Android contacts provider. getContentProviderOperation turns
 * one typed field value into a data-row insert that back-references a raw contact inserted earlier
 * in the same batch. After the caller applies that batch, getinsertPhotosUri picks the raw-contact
 * URIs out of the results. insertPhotosByUris then pairs those URIs by index with photo URLs,
 * loads each image and inserts it as a photo row. The wechat case and the photo writes read the
 * context field, so they need the instance built with a Context.
 */
package com.pelderen.contacts.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.util.AsyncImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyContactsOperation {
	/**
	 * Null when built with the no-argument constructor; only the wechat case and the photo writes
	 * use it.
	 */
	Context context;
	public MyContactsOperation(){
		
	}
	public MyContactsOperation(Context context){
		this.context=context;
	}
	/**
	 * rawContactInsertIndex is the position, in the same batch, of the operation that inserts the
	 * raw contact, and the provider puts that insert's new id into RAW_CONTACT_ID. For example, if
	 * the raw-contact insert is at index 0, passing 0 makes this row belong to the contact created
	 * there. contantType is matched case-sensitively, and any type not listed, including null,
	 * returns null, which must not be added to a batch.
	 */
	public ContentProviderOperation getContentProviderOperation(String contantType,int rawContactInsertIndex,String contantValue){
		if("name".equals(contantType)){
			return ContentProviderOperation
			.newInsert(ContactsContract.Data.CONTENT_URI)
			.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
					rawContactInsertIndex)
			.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
			.withValue(
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
					contantValue).build();
		}else if("unit".equals(contantType)){
			return ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
							contantValue).withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK).build();
		}else if("mobile".equals(contantType)||"telephone".equals(contantType)){
			// Mobile and telephone both become a work phone row, so the two types differ only in
			// the number stored.
			return ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
							contantValue).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build();
		}else if("email".equals(contantType)){
			return ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA,
							contantValue).withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build();
		}else if ("qq".equals(contantType)) {
			return ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Im.DATA,
							contantValue).withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ)
							.build();
		}else if("wechat".equals(contantType)){
			// Uses a custom protocol whose label comes from the wechat string resource, so a null
			// context fails here.
			return ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Im.DATA,
							contantValue).withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, context.getString(R.string.wechat))
							.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM)
							.build();
		}else {
			return null;
		}
	}
	
	/**
	 * Keeps only result URIs under raw_contacts, so results for data rows in the same batch are
	 * dropped. Batch order is kept, which insertPhotosByUris relies on to pair each URI with a
	 * photo URL. Results with a null URI are skipped.
	 */
	public ArrayList getinsertPhotosUri(ContentProviderResult[] resultArray){
		ArrayList urisList=new ArrayList();
		for (int i = 0; i < resultArray.length; i++) {
			Uri contactUri = resultArray[i].uri;
			if(contactUri!=null&&contactUri.toString().startsWith("content://com.android.contacts/raw_contacts/")){
				urisList.add(contactUri);
			}
		}
		return urisList;
	}
	/**
	 * urisList[i] is paired with photoUrlList[i], so photoUrlList needs at least as many entries
	 * as urisList, in the same order. Each URI must end in a numeric id, because parseInt throws
	 * NumberFormatException otherwise, and that exception is not caught here.
	 */
	public void insertPhotosByUris(ArrayList urisList,ArrayList photoUrlList){
		try {
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < urisList.size(); i++) {
				String photoUrl=(String) photoUrlList.get(i);
				Uri contactUri = (Uri)urisList.get(i);
				// the raw contact id follows the 44-character "content://com.android.contacts/raw_contacts/" prefix
				String rawContactId=contactUri.toString().substring(44);
				// Declared final so the callback below can capture it.
				final int rawId=Integer.parseInt(rawContactId);
				// A non-null return is encoded below and queued for one combined batch. When the
				// loader calls imageLoaded, that bitmap is written at once in its own one-row
				// batch.
				Bitmap bm = asyncImageLoader.loadBitmap(photoUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bm, String imageUrl) {
						try {
					        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
							if(bm != null){
								ByteArrayOutputStream baos = new ByteArrayOutputStream();  
								bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
								byte[] headPortrait  = baos.toByteArray(); 	
								if(headPortrait!=null){
									// RAW_CONTACT_ID is set directly from the parsed id, not by
									// back-reference, because the raw contact already exists.
									operationList.add(ContentProviderOperation
											.newInsert(ContactsContract.Data.CONTENT_URI)
											.withValue(
													ContactsContract.Data.RAW_CONTACT_ID,
													rawId)
											.withValue(
													ContactsContract.Data.MIMETYPE,
													ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
											.withValue(
													ContactsContract.CommonDataKinds.Photo.PHOTO,
													headPortrait).build());
									context.getContentResolver()
									.applyBatch(ContactsContract.AUTHORITY,
											operationList);
								}
					        }
						} catch (RemoteException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();
						} catch (OperationApplicationException e) {
							Toast.makeText(context, R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();
						}
					}
					
				});
				
				if (bm != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
					byte[] headPortrait  = baos.toByteArray(); 	
					if(headPortrait!=null){
						operationList.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValue(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawId)
								.withValue(
										ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Photo.PHOTO,
										headPortrait).build());
					}
				}
			}
			// Runs even when no bitmap was queued, and a provider failure shows the save-error
			// toast instead of reaching the caller.
			context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY,
							operationList);
		} catch (RemoteException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();
		} catch (OperationApplicationException e) {
			Toast.makeText(context, R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();
		}
	}
	
	
}
