/*
 * Shows a titled list dialog whose rows come from one backquote-separated string, and reports the
 * tapped row to a Message receiver given through setmMsg. Title and rows must come through
 * newInstance, because onCreateDialog reads them from the arguments and expects items to be
 * present.
 */
package com.pelderen.util.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelderen.util.Message;

import java.util.HashMap;

public class ListDialogFragment extends DialogFragment {
	
	private Message mMsg = null;
	
	public void setmMsg(Message mMsg) {
		this.mMsg = mMsg;
	}


	/**
	 * Arguments survive the system recreating the fragment; mMsg does not.
	 */
	public static ListDialogFragment newInstance(String title,String items){
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("items", items);
		ListDialogFragment listDialogFragment = new ListDialogFragment();
		listDialogFragment.setArguments(bundle);
		return listDialogFragment;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		String items = getArguments().getString("items");
		// items are separated by backquotes
		String[] strs = items.split("`");
		// split drops trailing empty strings, so "Yes`No`" gives two rows, and tapping "No" sends
		// position 1.
		return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(strs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	HashMap<String,Object> map = new HashMap<String,Object>();
        	    		// The receiver gets the fully qualified class name and the tapped row's
        	    		// zero-based index.
        	    		map.put("className", ListDialogFragment.class.getName());
        	    		map.put("position", whichButton);
        	    		// mMsg is not kept in the arguments, so a dialog the system recreated has
        	    		// none: the screen that asked is gone, and the tap only closes it.
        	    		if (mMsg != null)
        	    			mMsg.sendMessage(map);
        	    		dialog.cancel();
                    }

                })
                .show();
	}
	
	
}
