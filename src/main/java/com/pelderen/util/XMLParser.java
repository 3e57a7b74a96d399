/*
 * Reads menu definitions from the main XML resource, and backgrounds from the background resource,
 * into lists of maps or Items. Each reader opens its own pull parser and walks every event to the
 * end of the document. It picks start tags of one element name and copies attributes such as id,
 * icon, title, func_id, tran_id, mod_id and action. getSubMenuById, getMainMenuMapItem and
 * getTabMenu drop hidden entries and those rejected by ApplicationEx.isHaveFunc. The two map
 * readers also consult kqMap, which maps a func_id to a list of row maps. getMainMenuMapItem
 * writes menu fields into those kqMap rows, and getSubMenuById later splices the same rows into
 * its result.
 */
package com.pelderen.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.User;
import com.pelderen.entity.Item;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {

	/**
	 * Element names that the readers below compare with each start tag's name.
	 */
	public static final String MENU = "menu";
	public static final String SUB_MENU = "submenu";
	public static final String TAB_MENU = "tabmenu";
	public static final String BACKGROUND = "background";
	public static final String DRAWABLE_KEY = "drawable";
	
	/**
	 * Returns the submenu rows whose id attribute contains keyId as a substring, so keyId "2" also
	 * matches "12". A submenu with func_id 0K0F, 0K0G or 0K0H appears only when kqMap has that
	 * key. In that case the whole kqMap list is added instead of a row built from the XML. Other
	 * rows get a string id, an icon resource id (0 when icon is absent or empty) and the English
	 * or Chinese title.
	 */
	public static List<Map<String, Object>>  getSubMenuById(Context context, String keyId,Map<String, List<Map<String, Object>>> kqMap){
		XmlResourceParser xrp = context.getResources().getXml(R.xml.main);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		boolean english = getInternationalization(context);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xrp.getName();
					if (tagName.equals(SUB_MENU)) {
						boolean bhide = xrp.getAttributeBooleanValue(null, "hide", false);
						String func_id = xrp.getAttributeValue(null, "func_id");
						String mod_id = xrp.getAttributeValue(null, "mod_id");
						// bhave starts true, so this check passes submenus with any other func_id;
						// only the three listed ids depend on kqMap.
						boolean bhave = true;
						if("0K0F".equals(func_id)){
							if(kqMap.containsKey("0K0F"))
								bhave = true;
							else
								bhave =false;
						}else if("0K0G".equals(func_id)){
							if(kqMap.containsKey("0K0G"))
								bhave =true;
							else
								bhave =false;
						}else if("0K0H".equals(func_id)){
							if(kqMap.containsKey("0K0H"))
								bhave =true;
							else
								bhave =false;
						}
						if (!bhide && isHaveFunc(func_id, mod_id) && bhave) {
							Map<String, Object> item = new HashMap<String, Object>();
							String id = xrp.getAttributeValue(null, "id");
							if(id.indexOf(keyId)>=0){
								if("0K0F".equals(func_id)){
									list.addAll(kqMap.get("0K0F"));
								}else if("0K0G".equals(func_id)){
									list.addAll(kqMap.get("0K0G"));
								}else if("0K0H".equals(func_id)){
									list.addAll(kqMap.get("0K0H"));
								}else{
									String iconName = xrp.getAttributeValue(null, "icon");
									int imageId= 0;
									if (iconName != null && iconName.length() != 0)
									{
										imageId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
									}
									
									String title = xrp.getAttributeValue(null, "title_zh");
									if(english){
										title = xrp.getAttributeValue(null, "title");
									}
									int tran_id = xrp.getAttributeIntValue(null, "tran_id", 0);
									String action = xrp.getAttributeValue(null, "action");

									item.put("id", id);
									item.put("icon", imageId);
									item.put("title", title);
									item.put("func_id", func_id);
									item.put("tran_id", tran_id);
									item.put("mod_id", mod_id);
									item.put("action", action);
									list.add(item);
								}
							}
						}
					}
				}
				// next() runs on every event, matched or not; without it the loop would never
				// reach END_DOCUMENT.
				xrp.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			// On a parse or read error the stack trace is printed and the rows gathered so far are
			// returned, so callers get a partial list instead of an exception.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	/**
	 * Returns the top-level menu rows the current user may see. bkqTemp is true when the user's
	 * status is "0" and A0100 is empty. For such a user, rows with 0K0F, 0K0G, 0K0H, 0K0K and 0K0L
	 * are dropped. For other users, 0K0K always passes this check, 0K0L needs at least one key in
	 * kqMap, and the other three need their own key.
	 */
	public static List<Map<String, Object>> getMainMenuMapItem(Context context,Map<String, List<Map<String, Object>>> kqMap)
	{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.main);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			boolean bkqTemp = false;
			boolean english = getInternationalization(context);
			User user = ApplicationEx.getInstance().getUserview();
			if("0".equals(user.getStatus())&&user.getA0100().length()==0)
				bkqTemp = true;
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xrp.getName();
					if (tagName.equals(MENU)) {

						boolean bhide = xrp.getAttributeBooleanValue(null, "hide", false);
						String func_id = xrp.getAttributeValue(null, "func_id");
						String mod_id = xrp.getAttributeValue(null, "mod_id");
						String title = xrp.getAttributeValue(null, "title_zh");
						if(english){
							title = xrp.getAttributeValue(null, "title");
						}
						boolean bhave = true;
						if("0K0F".equals(func_id)){
							if(kqMap.containsKey("0K0F")&&!bkqTemp)
								bhave = true;
							else
								bhave =false;
						}else if("0K0G".equals(func_id)){
							if(kqMap.containsKey("0K0G")&&!bkqTemp)
								bhave =true;
							else
								bhave =false;
						}else if("0K0H".equals(func_id)){
							if(kqMap.containsKey("0K0H")&&!bkqTemp)
								bhave =true;
							else
								bhave =false;
						}else if("0K0K".equals(func_id)){
							if("0".equals(user.getStatus())&&user.getA0100().length()==0)
								bhave =false;
							else
								bhave =true;
						}else if("0K0L".equals(func_id)){
							if(kqMap.keySet().size()>=1&&!bkqTemp)
								bhave =true;
							else
								bhave =false;
						}
						if (!bhide && isHaveFunc(func_id, mod_id) && bhave) {
							Map<String, Object> item = new HashMap<String, Object>();
							// Here id is read as an int, defaulting to 0 when absent, while
							// getSubMenuById stores it as a string.
							int id = xrp.getAttributeIntValue(null, "id", 0);

							String iconName = xrp.getAttributeValue(null, "icon");
							int imageId= 0;
							if (iconName != null && iconName.length() != 0)
							{
								imageId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
							}

							int tran_id = xrp.getAttributeIntValue(null, "tran_id", 0);
							String action = xrp.getAttributeValue(null, "action");

							item.put("id", id);
							item.put("icon", imageId);
							item.put("title", title);
							item.put("func_id", func_id);
							item.put("tran_id", tran_id);
							item.put("mod_id", mod_id);
							item.put("action", action);
							list.add(item);
							// For the three kq func_ids, the rows already in kqMap are changed in
							// place with this menu's id, icon, func_id, tran_id, mod_id and
							// action, so the caller's kqMap is modified. If the list holds several
							// rows, each takes its own task_topic as title; a single row reuses
							// the menu title, so three tasks show three topics and one task shows
							// the menu name.
							if("0K0F".equals(func_id)){
								List<Map<String, Object>> ls = kqMap.get("0K0F");
								for(int i=0;i<ls.size();i++){
									Map<String, Object> map = ls.get(i);
									map.put("id", id);
									map.put("icon", imageId);
									if(ls.size()>1)//只有一项时，二级菜单名字与一级菜单一样
										map.put("title", (String)map.get("task_topic"));
									else
										map.put("title", title);
									map.put("func_id", func_id);
									map.put("tran_id", tran_id);
									map.put("mod_id", mod_id);
									map.put("action", action);
								}
							}else if("0K0G".equals(func_id)){
								List<Map<String, Object>> ls = kqMap.get("0K0G");
								for(int i=0;i<ls.size();i++){
									Map<String, Object> map = ls.get(i);
									map.put("id", id);
									map.put("icon", imageId);
									if(ls.size()>1)//只有一项时，二级菜单名字与一级菜单一样
										map.put("title", (String)map.get("task_topic"));
									else
										map.put("title", title);
									map.put("func_id", func_id);
									map.put("tran_id", tran_id);
									map.put("mod_id", mod_id);
									map.put("action", action);
								}
							}else if("0K0H".equals(func_id)){
								List<Map<String, Object>> ls = kqMap.get("0K0H");
								for(int i=0;i<ls.size();i++){
									Map<String, Object> map = ls.get(i);
									map.put("id", id);
									map.put("icon", imageId);
									if(ls.size()>1)//只有一项时，二级菜单名字与一级菜单一样
										map.put("title", (String)map.get("task_topic"));
									else
										map.put("title", title);
									map.put("func_id", func_id);
									map.put("tran_id", tran_id);
									map.put("mod_id", mod_id);
									map.put("action", action);
								}
							}
						}
					}
				}
				xrp.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns every menu element as an Item, with no hide, permission or kqMap filtering.
	 */
	public static List<Item> getMainMenu(Context context)
	{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.main);
		List<Item> list = new ArrayList<Item>();
		boolean english = getInternationalization(context);
		try
		{
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xrp.getName();
					if (tagName.equals(MENU)) {

						int id = xrp.getAttributeIntValue(null, "id", 0);
						
						String iconName = xrp.getAttributeValue(null, "icon");
						int imageId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
						
						String title = xrp.getAttributeValue(null, "title_zh");
						if(english){
							title = xrp.getAttributeValue(null, "title");
						}
						// When the chosen title attribute is a resource reference, the string it
						// points to replaces the literal value; a plain text title yields 0 and is
						// kept.
						int titleId = xrp.getAttributeResourceValue(null, english ? "title" : "title_zh", 0);
						if (titleId != 0)
							title = context.getString(titleId);
						String func_id = xrp.getAttributeValue(null, "func_id");
						int tran_id = xrp.getAttributeIntValue(null, "tran_id", 0);
						String mod_id = xrp.getAttributeValue(null, "mod_id");
						String action = xrp.getAttributeValue(null, "action");
						
						Item item = new Item(id, title, imageId, func_id, tran_id, mod_id, action);
						list.add(item);
					}
				}
				xrp.next();
			}
			
			return list;
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Passes the func_id/mod_id pair to ApplicationEx and returns its answer unchanged.
	 */
	private static boolean isHaveFunc(String funcId, String modId)
	{
		return ApplicationEx.isHaveFunc(funcId, modId);
	}
	
	/**
	 * True when "English" ends with the internationalization string, for example when it is
	 * "English"; the readers then take the title attribute instead of title_zh.
	 */
	public static boolean getInternationalization(Context c){
		return "English".endsWith(c.getResources().getString(R.string.internationalization));
	}
	/**
	 * Walks the same resource as getMainMenu, but over tabmenu elements. It skips hidden ones and
	 * those isHaveFunc rejects, and it does not resolve title resource references.
	 */
	public static List<Item> getTabMenu(Context context)
	{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.main);
		boolean english = getInternationalization(context);
		List<Item> list = new ArrayList<Item>();
		try
		{
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					String tagName = xrp.getName();
					if (tagName.equals(TAB_MENU)) 
					{
						boolean bhide = xrp.getAttributeBooleanValue(null, "hide", false);
						String func_id = xrp.getAttributeValue(null, "func_id");
						String mod_id = xrp.getAttributeValue(null, "mod_id");
						if(!bhide && isHaveFunc(func_id, mod_id))
						{
							int id = xrp.getAttributeIntValue(null, "id", 0);

							String iconName = xrp.getAttributeValue(null, "icon");
							int imageId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
							
							String title = xrp.getAttributeValue(null, "title_zh");
							if(english){
								title = xrp.getAttributeValue(null, "title");
							}
							
							int tran_id = xrp.getAttributeIntValue(null, "tran_id", 0);
							String action = xrp.getAttributeValue(null, "action");
							
							Item item = new Item(id, title, imageId, func_id, tran_id, mod_id, action);
							list.add(item);
						}
					}
				}
				xrp.next();
			}
			
			return list;
		} 
		catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads background elements from the background XML into maps that hold only an icon id (0
	 * when absent or empty) and the title attribute, which is never localised.
	 */
	@Deprecated
	public static List<Map<String, Object>> getBackground(Context context)
	{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.background);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) 
			{
				if (xrp.getEventType() == XmlResourceParser.START_TAG) 
				{
					String tagName = xrp.getName();
					if (tagName.equals(BACKGROUND)) 
					{
						Map<String, Object> item = new HashMap<String, Object>();
						String iconName = xrp.getAttributeValue(null, "icon");
						int imageId=0;
                        if(iconName!=null&&iconName.length()!=0)
                        {
                        	imageId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                        }
						
						String title = xrp.getAttributeValue(null, "title");
						item.put("icon", imageId);
						item.put("title", title);
						list.add(item);
					}
				}
				xrp.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
