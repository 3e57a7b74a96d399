package com.pelderen.workflow;

import android.widget.ListView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskListTest extends WorkflowTestBase {

	@Test
	public void todoTasks() throws Exception {
		MainMenuActivity menu = signIn();
		BusinessCollaborationMainActivity bc = workflow(menu);
		ListView list = (ListView) bc.findViewById(R.id.mytasklistview);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("Leave application - Li Si|Overtime on a working day - Wang Fang|Business trip application - Zhao Li|Employee transfer - Wu Lei",
				rows(list, "task_topic"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ApprovalFormActivity form = follow(bc, ApprovalFormActivity.class);
		String url = waitForPage(form, "Usr00000002");
		System.out.println(url);
		System.out.println(fetch(url, null));
	}
}
