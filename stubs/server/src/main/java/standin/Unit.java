/*
 * Stand-in for the organisation's business server: a node of the organisation tree.
 */
package standin;

public class Unit {

	public String codeitemid;
	public String name;
	/** The parent's codeitemid; "" for a root. */
	public String parentid;
	/** "UN" unit, "UM" department, "@K" post. */
	public String codesetid;
}
