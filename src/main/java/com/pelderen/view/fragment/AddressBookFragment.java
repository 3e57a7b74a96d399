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
		return inflater.inflate(R.layout.addressbook, container, false);
    }
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A tab that is detached inflates its layout again when attached; the list that the
		// layout's <fragment> made goes with the view, or the second one is a duplicate.
		if (isDetached())
			getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.contact_fragment)).commitNowAllowingStateLoss();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);        
	}
}
