/*
 * Shows a searchable tree of code items in a ListView and fills it from server replies. The first
 * load (init), a name search and a tap on a row each send one HttpReqTask request under the same
 * transaction code. They differ in the "flag" value and the "level" they send. Every reply comes
 * back through execute, which turns each map in "codelist" into a Node one level below the reply's
 * level. Root replies become top rows, and child replies are grafted under the shown row whose id
 * matches their parent id. The host activity must implement OnOrganizationSelectedListener, or
 * onAttach throws.
 */
package com.pelderen.util.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.tree.Node;
import com.pelderen.util.tree.TreeViewAdapter;
import com.pelderen.util.tree.TreeViewItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrganizationFragment extends Fragment implements ReceiveTransData{
	/**
	 * Collects only the level-1 nodes that execute creates; the same list is handed to the
	 * adapter.
	 */
	private ArrayList<Node> nodes = new ArrayList<Node>();
	/**
	 * Handed to the adapter at creation; this class never adds to it itself.
	 */
	private ArrayList<Node> nodesData = new ArrayList<Node>();
	private TreeViewAdapter treeViewAdapter;
	private OnOrganizationSelectedListener mCallback;
	private String privflag;
	/**
	 * Row to graft a child reply under; -1 means none. Set by a tap and again from the reply's
	 * parent id.
	 */
	private int mPosition = -1;
	//UM 部门
	//UN 单位
	private String codesetid = "UN";
	private String codeitemid = "";
	/**
	 * Set to this fragment so the anonymous tap listener, where "this" is the listener, can name
	 * the fragment as the reply receiver.
	 */
	private ReceiveTransData recdata;
	private ListView treeview;
 

	// Container Activity must implement this interface
	public interface OnOrganizationSelectedListener {
		public void onOrganizationSelected(Node node);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnOrganizationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnOrganizationSelectedListener");
		}

	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
 
		View rootview = inflater.inflate(R.layout.search_code_dialog, container, false);
		recdata = this;
	    
	    final EditText code_edittxt = (EditText)rootview.findViewById(R.id.search_value_edittxt);
	    ImageView btn = (ImageView)rootview.findViewById(R.id.search_btn);
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = code_edittxt.getText().toString();
				// A blank or whitespace-only search reloads the root level with the current
				// codesetid and item id instead of searching.
				if(value == null || value.trim().length() == 0)
				{
					init(codesetid, codeitemid);
					return;
				}
				searchCodeItemByName(value);
			}
		});
        // Without arguments the defaults "UN" and "" stay, and privflag stays null in every
        // request.
        if (getArguments() != null) {
        	codesetid = getArguments().getString("codesetid");
        	codeitemid = getArguments().getString("curr_codeitemid");
        	privflag = getArguments().getString("privflag");
        }  

		treeview = (ListView)rootview.findViewById(R.id.treeview);
		treeViewAdapter = new TreeViewAdapter(nodes, nodesData, inflater);
		treeViewAdapter.setmMode(false);
		DisplayMetrics displayMetrics=new DisplayMetrics();    
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The adapter gets 80% of the screen width in pixels, e.g. 1080 becomes 864.
		treeViewAdapter.setWidthPixels((int)(displayMetrics.widthPixels * 0.8));
		treeview.setAdapter(treeViewAdapter);
		
		TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter) {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ListView listview = (ListView)parent;
				Node node = (Node)listview.getItemAtPosition(position);
				// The tapped position is kept for execute, which may replace it once the reply
				// arrives.
				mPosition = position;
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("codesetid", codesetid);
				hm.put("itemid", node.getId());
				hm.put("flag", "1");
				// The reply echoes this level, so the children land one deeper: tapping a level-1
				// node makes level-2 nodes.
				hm.put("level", String.valueOf(node.getLevel()));
				hm.put("privflag", privflag);
				// The host hears of the tap before the request starts, whether or not children
				// ever arrive.
				mCallback.onOrganizationSelected(node);
				TransVo transvo = new TransVo("9102004001", hm);
				HttpReqTask reqtask = new HttpReqTask(transvo,recdata);
				reqtask.execute();
			}
		};
		treeview.setOnItemClickListener(treeViewItemClickListener);
		
		// Runs after the arguments and adapter are set, so the first request uses the argument
		// values.
		init(codesetid,codeitemid);
		
		 
	    
		return rootview;
	}
	
	/**
	 * Sends the typed text as itemid with flag "3" and level "0", so matches come back as new
	 * roots after the adapter is cleared.
	 */
	private void searchCodeItemByName(String value)
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("codesetid", codesetid);
		hm.put("itemid", value);
		hm.put("flag", "3");
		hm.put("level", "0");
		hm.put("privflag", privflag);
		treeViewAdapter.clearNode();
		TransVo transvo = new TransVo("9102004001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo,this);
		reqtask.execute();
	}
	
	/**
	 * Requests the top level with flag "0" and level "0" after clearing the adapter; the reply
	 * builds level-1 roots.
	 */
	private void init(String codesetid,String itemid)
	{
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("codesetid", codesetid);
		hm.put("itemid", itemid);
		hm.put("flag", "0");
		hm.put("level", "0");
		hm.put("privflag", privflag);
		treeViewAdapter.clearNode();
		TransVo transvo = new TransVo("9102004001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo,this);
		reqtask.execute();
	}
	
	@Override
	public void execute(HashMap map) {
		 // A reply without "codelist" changes nothing and does not refresh the list.
		 ArrayList<Map> list = (ArrayList<Map>)map.get("codelist");
		 String level = (String)map.get("level");
		 if (level == null)
			 level = "-1";
		 // Level "0" gives root nodes (1); a missing level becomes -1, so its nodes get level 0
		 // and take the child path.
		 int ilevel = Integer.parseInt(level) + 1;
		 if(list != null){
			 for(int i=0;i<list.size();i++)
			 {
				 Map value = list.get(i);
				 String id = (String)value.get("codeitemid");
				 String parentid = (String)value.get("parentid");
				 String codesetid = (String)value.get("codesetid");
				 String codeitemdesc = (String)value.get("codeitemdesc");
				 String hc = (String)value.get("hc");
				 boolean bchild = false;
				 // A missing "hc" counts as having children, as does "1" in any letter case.
				 if(hc == null || hc.equalsIgnoreCase("1"))
					 bchild = true;
				 Node node = new Node(codeitemdesc, ilevel , id, parentid, codesetid, bchild, false);
				 if(ilevel == 1)
					 nodes.add(node);
				 treeViewAdapter.addNode(node);
			 }
			 
			 // Only a reply to a row tap (level above 1) is grafted, under the shown row whose id is
			 // its parent id, as later taps may have moved mPosition; under none if that row is no
			 // longer shown. The initial load and name searches send level "0", so their nodes become
			 // roots.
			 if(ilevel != 1 && !list.isEmpty())
				 mPosition = treeViewAdapter.getPosition(list.get(0).get("parentid"));
			 if(ilevel != 1 && mPosition != -1) {
				 Node node = (Node)treeViewAdapter.getItem(mPosition);
				 treeViewAdapter.addChild(node, mPosition);
			 }
			 // Refreshes the list once, after all nodes and any graft are in place.
			 treeViewAdapter.notifyDataSetChanged();
		 }
	 }
	
	
	/**
	 * Stores codesetid, the starting item id and privflag, which onCreateView reads back. privflag
	 * is sent with every request.
	 */
	public static OrganizationFragment newInstance(String codesetid,
			String curr_codeitemid,String itemdesc, String privflag) {
		OrganizationFragment opts = new OrganizationFragment();

		Bundle args = new Bundle();
		args.putCharSequence("codesetid", codesetid);
		args.putCharSequence("curr_codeitemid", curr_codeitemid);
		args.putCharSequence("itemdesc", itemdesc);
		args.putCharSequence("privflag", privflag);
		opts.setArguments(args);

		return opts;
	}

}
