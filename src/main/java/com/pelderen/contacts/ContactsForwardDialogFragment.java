package com.pelderen.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.pelderen.R;

/**
 * Offers SMS or email for batch forwarding and reports the choice to the handler given at
 * construction.
 */
public class ContactsForwardDialogFragment extends DialogFragment 
{
	private Handler handler;
	/**
	 * Leaves handler unset, so create this dialog with the Handler constructor; the system uses
	 * this one when it rebuilds the dialog (rotation, restore), and onCreate then closes it.
	 */
	public ContactsForwardDialogFragment(){
		
	}
	
	public ContactsForwardDialogFragment(Handler handler)
	{
		this.handler=handler;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Rebuilt by the system, the dialog has no handler to report to: it closes, and the menu
		// asks again.
		if (handler == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final String[] items=new String[]
		{
			this.getString(R.string.send_sms),
			this.getString(R.string.send_email)
		};
		
		// Use the Builder class for convenient dialog construction
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.batch_forward)
	           .setItems(items, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   Bundle bundle=new Bundle();
	            	   // The value is the item index as text: "0" for SMS, "1" for email.
	            	   // Reordering the items changes the codes the receiver gets.
	            	   bundle.putString("batchForward", String.valueOf(which));
	            	   Message msg=new Message();
	            	   msg.setData(bundle);
	            	   handler.sendMessage(msg);
	                   dialog.cancel();
	                   
	               }
	    });
	    // Show the AlertDialog and return it
	    return builder.show();
	}
	
}
