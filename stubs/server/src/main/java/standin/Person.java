/*
 * Stand-in for the organisation's business server: a person of the directory.
 */
package standin;

public class Person {

	/** Person library, e.g. "Usr". */
	public String nbase;
	/** 8 digits, e.g. "00000001". */
	public String a0100;
	public String name;
	public String sex;
	/** codeitemids of the unit (UN), department (UM) and post (@K). */
	public String unit;
	public String department;
	public String post;
	public String mobile;
	public String phone;
	public String email;
	public String qq;
	public String wechat;
	/** yyyy-MM-dd. */
	public String birthDate;
	public String entryDate;
	/** a0100 of the person's leader; "" for none. */
	public String leader;
}
