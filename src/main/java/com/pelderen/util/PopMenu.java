/*
 * Shows a list of row maps in a PopupWindow and reports which row the user tapped. The
 * five-argument constructor inflates the layout, binds each map's image and text values into the
 * row views and creates the window. The no-argument constructor creates no window, so
 * showAsDropDown and dismiss need the other constructor. A tap first closes the popup, then passes
 * the row position to the listener, if one was set.
 */
package com.pelderen.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelderen.R;

import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PopMenu {
	
	private OnItemClickPopMenuListener listener;

    public void setListener(OnItemClickPopMenuListener listener) {
        this.listener = listener;
    }


	private PopupWindow popupWindow;

	public PopMenu() {

	}
	
	// image and text are the map keys shown in each row; a null key hides that view. width is the
	// popup width.
	public PopMenu(Context context, List<Map<String, Object>> data, String image, String text, int width) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popmenu, null);
		ListView listView = (ListView)view.findViewById(R.id.listView);
		ListViewAdapter listViewAdapter = new ListViewAdapter(context, data, R.layout.pomenu_item,
				new String[] { image, text }, new int[] { R.id.imageView, R.id.textView });
		// A null key becomes View.GONE, so a text-only menu hides the image view in every row.
		listViewAdapter.setShowAllFlag(true, new int[]{image == null ? View.GONE : View.VISIBLE, text == null ? View.GONE : View.VISIBLE}, new int[]{R.id.imageView, R.id.textView});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
				PopMenu.this.dismiss();
				if(listener != null){
					listener.onItemClick(position);
				}
			}
		});
		listView.setAdapter(listViewAdapter);

		this.popupWindow = new PopupWindow(view, width , ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	
	public void showAsDropDown(View view){
		// The popup opens 10 pixels below the anchor. Focus and outside touch are set after it is
		// shown, so update() is needed to apply them to the open window.
		popupWindow.showAsDropDown(view, 0, 10);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public interface OnItemClickPopMenuListener{
		public void onItemClick(int position);
	}
}
