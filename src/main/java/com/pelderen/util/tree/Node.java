package com.pelderen.util.tree;

/**
 * 树的节点（机构、代码项）；根节点的parentId等于id
 */
public class Node {

	private String title;
	private int level;
	private String id;
	private String parentId;
	private String codesetid;
	private boolean hasChildren;
	private boolean expanded;
	private boolean select;

	public Node(String title, int level, String id, String parentId,
			String codesetid, boolean hasChildren, boolean expanded) {
		this.title = title;
		this.level = level;
		this.id = id;
		this.parentId = parentId;
		this.codesetid = codesetid;
		this.hasChildren = hasChildren;
		this.expanded = expanded;
	}

	public String getTitle() {
		return title;
	}

	public int getLevel() {
		return level;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getCodesetid() {
		return codesetid;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
