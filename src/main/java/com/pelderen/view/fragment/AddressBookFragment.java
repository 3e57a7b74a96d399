package com.pelderen.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.R;

public class AddressBookFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View v = null;
		v = inflater.inflate(R.layout.addressbook, container, false);
		return v;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);        
        getActivity();
	}
}
