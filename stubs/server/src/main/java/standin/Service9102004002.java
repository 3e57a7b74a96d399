/*
 * Stand-in for the organisation's business server: 9102004002, transType 1: the quick-query
 * fields (personnel section's quickFields), each {itemid, itemdesc, itemtype, codesetid, value,
 * viewvalue, and decimalwidth as a number for N}. The whole map comes back in 9102003001/1.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service9102004002 implements Service {

	@Override
	public Map<String, Object> handle(Call call) {
		if (!"1".equals(call.transType())) {
			return Reply.unknownTransType(call);
		}
		PersonnelData personnel = call.data().personnel;
		List<Map<String, Object>> fieldlist = new ArrayList<Map<String, Object>>();
		for (String itemid : personnel.quickFields) {
			PersonnelData.Item item = personnel.item(itemid);
			Map<String, Object> field = new LinkedHashMap<String, Object>();
			field.put("itemid", item.itemid);
			field.put("itemdesc", item.itemdesc);
			field.put("itemtype", item.itemtype);
			field.put("codesetid", item.codesetid);
			field.put("value", "");
			field.put("viewvalue", "");
			if ("N".equals(item.itemtype)) {
				field.put("decimalwidth", item.decimalwidth == null ? 0d : item.decimalwidth);
			}
			fieldlist.add(field);
		}
		Map<String, Object> reply = Reply.ok(call);
		reply.put("fieldlist", fieldlist);
		return reply;
	}
}
