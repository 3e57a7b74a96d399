/*
 * Holds one person-list row's root view and finds its photo, name, position and unit/department
 * child views on request, so an adapter can keep one instance in the row's tag. getImage and
 * getName look their view up on the first call only and keep it, while getPosname and
 * getUnitdeptname search the row on every call.
 */
package com.pelderen.kq.checkin.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.R;

public class KqPersonViewBean {
	private ImageView image;
	private TextView name;
	private TextView posname;
	private TextView unitdeptname;
	private View baseView;
	
	public KqPersonViewBean(View view){
		this.baseView = view;
	}
	
	public ImageView getImage() {
		if(image == null){
			image = (ImageView) baseView.findViewById(R.id.kqPersonPhoto);
		}
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getName() {
		if(name == null){
			name = (TextView) baseView.findViewById(R.id.kqPersonName);
		}
		return name;
	}

	public void setName(TextView name) {
		this.name = name;
	}

	public TextView getPosname() {
		return (TextView) baseView.findViewById(R.id.posname);
	}

	public void setPosname(TextView posname) {
		this.posname = posname;
	}

	public TextView getUnitdeptname() {
		return (TextView) baseView.findViewById(R.id.unitdeptname);
	}

	public void setUnitdeptname(TextView unitdeptname) {
		this.unitdeptname = unitdeptname;
	}

}
