/*
 * Shows code items as an expandable tree and returns the checked ones to the caller through a
 * Handler. onCreateView reads the arguments, links a TreeViewAdapter to the ListView and asks for
 * the root items. A blank search, a typed search and a tap on an expandable row each start an
 * HttpReqTask with transaction "9102004001" and a different flag. Every reply comes back through
 * execute, which turns it into Node rows. The nodes list is shared with the adapter, and OK and
 * the accept menu item read the checked rows from it. Results reach the Handler as Message codes:
 * 0 for a selection, -1 for nothing checked and -2 for cancel.
 */
package com.pelderen.util.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchCodeFragment extends Fragment implements ReceiveTransData,View.OnClickListener {
	private TreeViewAdapter treeViewAdapter;
	private ListView treeview;
	/**
	 * Top rows: execute adds only level-1 nodes here, and OK and the accept menu item scan only
	 * this list for checked rows; the adapter gets the same list object.
	 */
	private ArrayList<Node> nodes       = new ArrayList<Node>();
	/**
	 * Handed to the adapter at construction; this class does nothing else with it.
	 */
	private ArrayList<Node> nodesData   = new ArrayList<Node>();
	/**
	 * Holds this fragment so the anonymous row-click listener, where "this" is the listener, can
	 * pass the fragment as the reply receiver.
	 */
	private ReceiveTransData recdata;
	private LinearLayout mErrorLinearLayout;
	private TextView mErrorTV;
    private String select_codeitemid ; 
	private String privflag;//权限范围
	private Activity activity;
	/**
	 * Position of the last clicked row, then of the row a child reply is attached under. It stays
	 * -1 until a row is clicked.
	 */
	private int mPosition = -1;
	/**
	 * Both are read from the arguments in onCreateView; a blank search reloads the tree below
	 * codeitemid.
	 */
	private String codesetid = "";
	private String codeitemid = "";
	/**
	 * Gets the result Messages; it is set only by newInstance or setHandler and never comes from
	 * the arguments.
	 */
	private Handler handler;
	
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Turns a reply into tree rows. ilevel is the reply's level plus one: level "0" gives 1, and
	 * those items become top rows in nodes. A missing level counts as "-1" and gives 0. A
	 * non-numeric level throws NumberFormatException.
	 */
	@Override
	public void execute(HashMap map){
	  
	    ArrayList<?> list = (ArrayList<?>)map.get("codelist");     
	    String level = (String)map.get("level");
	    if(level == null)
	    	level = "-1";
	    int ilevel = Integer.parseInt(level) +1;
	    if(list!=null&&list.size()>0)
	    {
	    	for(int i=0;i<list.size();i++)
	    	{
	    		Map<?, ?> value = (Map<?, ?>)list.get(i);
	    		String id = (String)value.get("codeitemid");
	    		String parentid = (String)value.get("parentid");
	    		String codesetid = (String)value.get("codesetid");
	    		String codeitemdesc = (String)value.get("codeitemdesc");
	    		String hc = (String)value.get("hc");
	    		boolean bchild = false;
	    		// A null hc or "1" (in any case) marks the item as expandable; any other value,
	    		// for example "0", makes a leaf, and tapping a leaf fetches nothing.
	    		if((hc == null)||(hc.equalsIgnoreCase("1")))
	    			bchild = true;
	    		
	    		Node node        = new Node(codeitemdesc,ilevel,id,parentid,codesetid,bchild,false);
	    		if(ilevel==1)
	    			nodes.add(node);
	    		// Every item goes to the adapter, whatever its level.
	    		treeViewAdapter.addNode(node);
	    	} 
	    	// Child items are attached under the row shown now whose id is their parent id, as later
	    	// taps may have moved mPosition; under no row if that row is no longer shown.
	    	if(ilevel!=1)
	    	{
	    		// Only the first item's parentid is looked up, so one reply is treated as the
	    		// children of a single parent.
	    		mPosition = treeViewAdapter.getPosition(((Map<?, ?>)list.get(0)).get("parentid"));
	    		if(mPosition != -1)
	    		{
	    			Node node = (Node)treeViewAdapter.getItem(mPosition);
	    		    treeViewAdapter.addChild(node,mPosition);	    		    
	    		}	    	
	    	}
	    	treeViewAdapter.notifyDataSetChanged();
		    // The adapter's scroll state is forced back to idle after new data, whatever state the
		    // scroll listener passed last.
		    treeViewAdapter.setmScroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	    }
	    else
	    {
	    	// An empty reply shows the error panel only while nodes has no rows; an empty reply
	    	// for a child leaves the tree as it is.
	    	if(nodes.isEmpty())
	    	{
		    	mErrorLinearLayout.setVisibility(View.VISIBLE);
		    	String itemdesc = getArguments().getString("itemdesc");
		    	if(itemdesc == null)
		    		itemdesc = "";
		    	// {what} in the string resource is replaced by the itemdesc argument, or by
		    	// nothing when that argument is absent.
		    	String dataIsEmpty = getString(R.string.data_isEmpty).replace("{what}", itemdesc);
		    	mErrorTV.setText(dataIsEmpty);
	    	}
	    }  
	}
	
	/**
	 * Closes the picker by popping the back stack and removing this fragment, then toasts the
	 * given view's id as a number; the handler gets nothing.
	 */
	public void sendMessage(View view){
		getFragmentManager().popBackStack();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
        Toast.makeText(getActivity(), String.valueOf(view.getId()), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Searches by the typed text, using flag "3" with the text as itemid and level "0", so hits
	 * come back as top rows. The adapter is cleared before the request, so the old tree disappears
	 * even if the reply is empty.
	 */
	@SuppressWarnings("deprecation")
	private void searchCodeItemByName(String value)
	{
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("codesetid",codesetid);
		hm.put("itemid",value);
		hm.put("flag","3");//查询
		hm.put("level","0");
		hm.put("privflag", privflag);    //获得权限范围
		treeViewAdapter.clearNode();//清空列表
		TransVo  transvo     = new TransVo("9102004001",hm);
		HttpReqTask reqtask  = new HttpReqTask(transvo,this);
		reqtask.execute();
	}
	/**
	 * Loads the root of the tree below itemid with flag "0" and level "0". It hides the error
	 * panel first, so a reload after an empty result starts without the old message.
	 */
	private void init(String codesetid,String itemid)
	{
		mErrorLinearLayout.setVisibility(View.GONE);
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("codesetid",codesetid);
		hm.put("itemid",itemid);
		hm.put("flag","0");//根
		hm.put("level","0");
		hm.put("privflag", privflag);    //获得权限范围
		treeViewAdapter.clearNode();//清空列表
	    TransVo  transvo     = new TransVo("9102004001",hm);
	    HttpReqTask reqtask  = new HttpReqTask(transvo,this);
	    reqtask.execute();
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){  
		super.onCreateOptionsMenu(menu, inflater);  
	}   
	/**
	 * setHasOptionsMenu(true) makes the host route menu callbacks here, which is how the accept
	 * item reaches onOptionsItemSelected.
	 */
	@Override  
	public void onCreate(Bundle savedInstanceState){  
	    setHasOptionsMenu(true);       
		super.onCreate(savedInstanceState);  
	}
	
	/**
	 * The accept item joins the ids and titles of the checked top rows with a backtick, so ids A
	 * and B give "A`B". It sends what 0 only when something is checked, keeps the backticks in the
	 * titles, and always pops the back stack.
	 */
	public boolean onOptionsItemSelected(MenuItem item)  
	{  
		int itemid = item.getItemId();          
		switch(itemid) 
		{					  			
			case R.id.accept_codeitem:
				{
					ArrayList<Node> selNodes = new ArrayList<Node>();
					StringBuffer itemids = new StringBuffer();
					StringBuffer itemdescs = new StringBuffer();
					for(Node node : nodes) {
						if(node.isSelect()){
							itemids.append("`"+node.getId());
							itemdescs.append("`"+node.getTitle());
							selNodes.add(node);
						}
					}		
					if(itemids.length() > 0) {
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						// substring(1) drops the leading backtick that each append adds.
						b.putString("itemdescs", itemdescs.substring(1));//直接取出数据加工而不是bean
						b.putString("itemids", itemids.substring(1) );
						msg.setData(b);
						handler.sendMessage(msg);
					}	
					getFragmentManager().popBackStack();	    				
				}
				break; 
			default:
				break; 
		}  
		return super.onOptionsItemSelected(item);  
	}  
	
	/**
	 * Creates the views and the adapter and reads the arguments. The init call has to stay last,
	 * because it clears and fills treeViewAdapter, which is created here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View rootview= inflater.inflate(R.layout.search_code, container, false);
		activity = getActivity();
		recdata = this;
		final EditText code_edittxt = (EditText)rootview.findViewById(R.id.search_value_edittxt);
		ImageView btn = (ImageView)rootview.findViewById(R.id.search_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String value = code_edittxt.getText().toString();
				if(value == null)
					value = "";
				// A blank or whitespace-only entry reloads the root tree instead of searching.
				if((value==null)||(value.trim().length()==0))
				{
					init(codesetid,codeitemid);
				}
				else
				{
					searchCodeItemByName(value);
				}
			}
		}); 
		mErrorLinearLayout = (LinearLayout)rootview.findViewById(R.id.error_linearLayout);
		mErrorTV = (TextView)rootview.findViewById(R.id.error_tv);

		rootview.findViewById(R.id.ok_btn).setOnClickListener(this);
		rootview.findViewById(R.id.cancel_btn).setOnClickListener(this);
	    // Arguments are required; newInstance is what sets them.
	    codesetid = getArguments().getString("codesetid");
	    codeitemid = getArguments().getString("curr_codeitemid");
	    privflag = getArguments().getString("privflag");
	    treeview = (ListView)rootview.findViewById(R.id.treeview);
	    treeViewAdapter = new TreeViewAdapter(nodes,nodesData,inflater);//自定义listview 适配器
        treeViewAdapter.setmMode(true);
        // singleton reads as false when the argument is missing.
        boolean singleton = getArguments().getBoolean("singleton");
        treeViewAdapter.setmSingleton(singleton);
        String match = getArguments().getString("match");
        // match reaches the adapter only when it is non-empty; the first newInstance never stores
        // it.
        if(match!=null&&match.length()>0)
        {
        	treeViewAdapter.setmMatch(match);
        }
        
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
        // The adapter gets the display width in pixels.
        treeViewAdapter.setWidthPixels(displayMetrics.widthPixels); 
	    treeview.setAdapter(treeViewAdapter);
	    treeview.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override  
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	           // Each scroll state change is passed on; execute later resets the state to idle.
	           treeViewAdapter.setmScroll(scrollState);
	        }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}  
	    });

        
	    treeview.setOnItemClickListener(new TreeViewItemClickListener(treeViewAdapter){    
    	   
	    	public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {  
	    		// The position is recorded even for leaf rows, before the early return.
	    		mPosition = position;
	    		ListView listview       = (ListView)adapterView;
	            Node     node           = (Node)listview.getItemAtPosition(position);
	            if(!node.isHasChildren())
	            	return;	  
	            
	      	    HashMap<String,String> hm = new HashMap<String,String>();
	      	    hm.put("codesetid",codesetid);
	      	    hm.put("itemid",node.getId());
	      	    // Flag "1" asks for the children of this item, and the item's own level is sent
	      	    // with the request.
	      	    hm.put("flag","1");
	      	    hm.put("level",String.valueOf(node.getLevel()));
	      	    hm.put("privflag", privflag);    //获得权限范围
	      	    
	      	    TransVo transvo = new TransVo("9102004001",hm);
	      	    HttpReqTask reqtask = new HttpReqTask(transvo,recdata);
	      	    reqtask.execute();
	      	}
	    });
        init(codesetid,codeitemid);
              
		return rootview;
	}

	/**
	 * The handler is set on the instance and is not stored in the arguments Bundle, so an instance
	 * the system recreates closes without answering.
	 */
	public static SearchCodeFragment newInstance(String codesetid, String curr_codeitemid, 
			String itemdesc, String privflag, boolean singleton, Handler handler) {
		// Strings are stored with putCharSequence and read back with getString, which works
		// because every value is a String.
		SearchCodeFragment opts = new SearchCodeFragment();
		Bundle args = new Bundle();
		args.putCharSequence("codesetid", codesetid);
		args.putCharSequence("curr_codeitemid", curr_codeitemid);
		args.putCharSequence("itemdesc", itemdesc);
		args.putCharSequence("privflag", privflag);
		args.putBoolean("singleton", singleton);
		opts.setArguments(args);
		opts.setHandler(handler);
		return opts;
	}

	/**
	 * Same as the other factory, plus a match string stored under "match".
	 */
	public static SearchCodeFragment newInstance(String codesetid, String curr_codeitemid, 
			String itemdesc, String privflag, boolean singleton, String match, Handler handler) {
		SearchCodeFragment opts = new SearchCodeFragment();
		Bundle args = new Bundle();
		args.putCharSequence("codesetid", codesetid);
		args.putCharSequence("curr_codeitemid", curr_codeitemid);
		args.putCharSequence("itemdesc", itemdesc);
		args.putCharSequence("privflag", privflag);
		args.putBoolean("singleton", singleton);
		args.putCharSequence("match", match);
		opts.setArguments(args);
		opts.setHandler(handler);
		return opts;
	}

	/**
	 * OK pops the back stack first and then reports what 0 with data, or what -1 when no top row
	 * is checked. Cancel reports -2 and then pops.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.ok_btn:
				{
					getFragmentManager().popBackStack();
					ArrayList<Node> selNodes = new ArrayList<Node>();
					StringBuffer itemids = new StringBuffer();
					StringBuffer itemdescs = new StringBuffer();
					for(Node node : nodes) {
						if(node.isSelect()){
							itemids.append("`"+node.getId());
							itemdescs.append("`"+node.getTitle());
							selNodes.add(node);
						}
					}
					Message msg = new Message();
					if(itemids.length() > 0) {
						msg.what = 0;
						Bundle b = new Bundle();
						// Titles come out separated by line breaks: "A`B" becomes "A" and "B" on
						// two lines, because the replacement "\\\n" escapes a newline character.
						// The ids keep their backticks.
						b.putString("itemdescs", itemdescs.substring(1).replaceAll("`", "\\\n"));//直接取出数据加工而不是bean
						b.putString("itemids", itemids.substring(1) );
						msg.setData(b);	    				
					}
					else
					{
						msg.what = -1;
					}
					// A fragment the system recreated has no handler, as the screen that asked is gone.
					if(handler != null)
						handler.sendMessage(msg);
					 
				}
				
				break;
			case R.id.cancel_btn:
			{
				Message msgCancel = new Message();
				msgCancel.what = -2;
				if(handler != null)
					handler.sendMessage(msgCancel);  
				getFragmentManager().popBackStack();
                
			}
			break;
		}		
	}

}
