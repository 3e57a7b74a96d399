/*
 * Shows one saved check-in read-only in an alert dialog by reusing the check-in entry layout: the
 * title, location, time and remark given to the constructor are written into its views, which are
 * then disabled.
 */
package com.pelderen.kq.checkin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderen.R;

@SuppressLint("ValidFragment")
public class LocusDetailDialogFragment extends DialogFragment
{

    private String title, mylocationStr, checkInDateStr, checkInDescStr;

    public LocusDetailDialogFragment()
    {

    }

    public LocusDetailDialogFragment(String title, String mylocationStr, String checkInDateStr, String checkInDescStr, String iscommonStr)
    {
        this.title = title;
        this.mylocationStr = mylocationStr;
        this.checkInDateStr = checkInDateStr;
        this.checkInDescStr = checkInDescStr;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Reusing the check-in entry layout means the same view ids hold the saved values.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_check_in_save, null, true);
        TextView locationTip = (TextView)v.findViewById(R.id.location);
        locationTip.setText(R.string.kq_checkInAddr);
        EditText mylocationEdit = (EditText)v.findViewById(R.id.mylocation);
        mylocationEdit.setSingleLine(false);
        mylocationEdit.setText(mylocationStr);
        mylocationEdit.setEnabled(false);
        final TextView checkInDateText = (TextView)v.findViewById(R.id.checkInDate);
        checkInDateText.setText(checkInDateStr);
        EditText checkInDescEdit = (EditText)v.findViewById(R.id.checkInDesc);
        checkInDescEdit.setText(checkInDescStr);
        // Clearing the hint and disabling every field leaves a read-only view.
        checkInDescEdit.setHint(null);
        checkInDescEdit.setEnabled(false);

        // The only button is a negative OK with no listener, which just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setNegativeButton(R.string.ok, null).create();
    }

}
