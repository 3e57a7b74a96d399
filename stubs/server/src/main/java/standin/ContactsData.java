/*
 * Stand-in for the organisation's business server: address book settings (section "contacts").
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class ContactsData {

	/**
	 * The contact fields the address book hands out, in this order (mobile, telephone, email, qq,
	 * wechat); none configured means the address book is not set up (9102007001/1 answers "0").
	 */
	public List<String> fields = new ArrayList<String>();
}
