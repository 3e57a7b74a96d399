/*
 * Renders workflow task rows with topic, sender, receive time, state and a priority flag icon.
 * When the last row is drawn it asks the host TaskListFragment for more tasks, but only while the
 * fragment reports that more data exists.
 */
package com.pelderen.workflow.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.workflow.TaskListFragment;

import java.util.List;
import java.util.Map;

public class TaskListViewAdapter extends ListViewAdapter  {
	public TaskListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		// The inherited obj must be a TaskListFragment, or this cast throws.
		TaskListFragment taskListFragment = (TaskListFragment)obj;
		int count = getCount();
		// With 10 rows, drawing position 9 triggers getData; isExistData stops further requests
		// once nothing more exists.
		if (count == (position+1) && taskListFragment.isExistData()) {
			Log.i("getCount()", count+"");
			taskListFragment.getData();
		}
		Map<String, Object> map = (Map<String, Object>)getItem(position);
		String task_pri = (String) map.get("task_pri"); //优先级标示
		String title = (String) map.get("task_topic");//标题
		String user = (String) map.get("senduser");//发送人
		String time = (String) map.get("receive_time");//接收时间
		String state = (String) map.get("state");//状态
		//图片标示id
		int intImg = R.drawable.ic_action_green;
		if ("0".equals(task_pri)) {
			intImg = R.drawable.ic_action_red;
		} else if("1".equals(task_pri)) {
			intImg = R.drawable.ic_action_yellow;
		} else if ("2".equals(task_pri)) {
			intImg = R.drawable.ic_action_green;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flow_tasklist_item, null);
			((TextView)convertView.findViewById(R.id.task_topic_textView)).setText(title);
			((TextView)convertView.findViewById(R.id.senduser_textView)).setText(user);
			((TextView)convertView.findViewById(R.id.receive_time_textView)).setText(time);
			((TextView)convertView.findViewById(R.id.state_textView)).setText(state);
		}
		// The icon is set on every call, recycled rows included.
		ImageView imageView = (ImageView)convertView.findViewById(R.id.flag_imageView);
		imageView.setImageResource(intImg);
		return convertView;
	}

}
