package com.pelderen.entity;

/**
 * 菜单项（main.xml中的tabmenu/menu/submenu）
 */
public class Item {

	private int id;
	private String title;
	private int icon;
	private String func_id;
	private int tran_id;
	private String mod_id;
	private String action;

	public Item() {
	}

	public Item(int id, String title, int icon, String func_id, int tran_id,
			String mod_id, String action) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.func_id = func_id;
		this.tran_id = tran_id;
		this.mod_id = mod_id;
		this.action = action;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getFunc_id() {
		return func_id;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
