/*
 * Stand-in for the organisation's business server: workflow data (section "workflow").
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowData {

	/** func_id (0K0F/0K0G/0K0H) -> forms {tabid, task_id, ins_id, task_topic, infor_type}. */
	public Map<String, List<Map<String, String>>> kqMap = new LinkedHashMap<String, List<Map<String, String>>>();
}
