/*
 * Holds one list row's root view and looks up its name, description, org and photo views by id
 * only when first asked. Each view found is kept, so a recycled row skips findViewById on later
 * calls. EmpListViewAdapter stores one instance in each row's tag.
 */
package com.pelderen.emp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.R;

/**
 * 
 * Title:ViewCache
 * Description:视图缓存
 */
public class ViewCache {

	private View baseView;
	private TextView name;
	private TextView info;
	private TextView org;

	public TextView getOrg() {
		if (org == null) {
			org = (TextView) baseView.findViewById(R.id.org_txtView);
		}
		return org;
	}

	public void setOrg(TextView org) {
		this.org = org;
	}

	private ImageView image;

	/**
	 * baseView must be the inflated row layout holding these ids; a lookup that returns null is
	 * retried on the next call.
	 */
	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) baseView.findViewById(R.id.flag_imageView);
		}
		return image;
	}

	public void setImage(ImageView image) {

		this.image = image;
	}

	public TextView getName() {
		if (name == null) {
			name = (TextView) baseView.findViewById(R.id.username_txtView);
		}
		return name;
	}

	public void setName(TextView name) {
		this.name = name;
	}

	public TextView getInfo() {
		if (info == null) {
			info = (TextView) baseView.findViewById(R.id.desc_txtView);
		}
		return info;

	}

	public void setInfo(TextView info) {
		this.info = info;
	}
}
