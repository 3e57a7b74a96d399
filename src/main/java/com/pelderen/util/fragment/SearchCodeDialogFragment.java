/*
 * Shows a dialog where the user picks code items from a tree that is filled from server replies.
 * Each request is handed to HttpReqTask with this fragment as the ReceiveTransData receiver, and
 * its reply comes back through execute, which builds Node objects and adds them to the
 * TreeViewAdapter. onCreateDialog reads the arguments and creates the adapter before it sends the
 * first root request, because init and execute both use that adapter. Tapping a row that has
 * children requests those children. The OK button scans nodes for selected entries and posts them
 * to the handler as one Message.
 */
package com.pelderen.util.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * 代码选择器对话框
 */
public class SearchCodeDialogFragment extends DialogFragment implements ReceiveTransData{

	//数据处理完成后，通知对话框返回新值到界面
	private Handler handler;
	
	/**
	 * Receiver handed to the child request inside the item-click listener, where this would mean
	 * the listener; onCreateDialog sets it to this fragment.
	 */
	private ReceiveTransData recdata;
	
	private ListView treeview;
	
	/**
	 * Built over nodes and nodesData in onCreateDialog; init and searchCodeItemByName clear it
	 * before each root request so that the reply replaces the tree.
	 */
	private TreeViewAdapter treeViewAdapter;
	
	//层次化数据，用于界面显示
	private ArrayList<Node> nodes = new ArrayList<Node>();
	//数据节点池
	private ArrayList<Node> nodesData = new ArrayList<Node>();
	
	/**
	 * The row tapped last, then the row a child reply is attached under. -1 means no row has been
	 * tapped yet, and execute then skips attaching children.
	 */
	private int mPosition = -1;
	
	/**
	 * Read from the arguments in onCreateDialog; every newInstance stores codeitemid as an empty
	 * string.
	 */
	private String codesetid = "";
	
	private String codeitemid = "";
	
	/**
	 * Copied into every request map; busicode goes only into the root and name-search requests.
	 */
	private String privflag;
	
	private String busicode;
	
	private Dialog mdialog;
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void execute(HashMap map) {
		// A reply with no level counts as -1, so its rows get level 0; a reply with level "0"
		// gives level 1 rows, which are the only ones added to nodes.
		ArrayList list = (ArrayList) map.get("codelist");
		String level = (String) map.get("level");
		if(level == null)
			level = "-1";
		int ilevel = Integer.parseInt(level) + 1;
		
		if(list != null){
			for(int i=0; i < list.size(); i++){
				Map value = (Map) list.get(i);
				String id = (String) value.get("codeitemid");
				String parentid = (String) value.get("parentid");
				String codesetid = (String) value.get("codesetid");
				String codeitemdesc = (String) value.get("codeitemdesc");
				String hc = (String) value.get("hc");
				boolean bchild = false;
				
				// A missing hc flag counts as having children, so such a row stays expandable.
				if(hc == null || hc.equalsIgnoreCase("1"))
					bchild = true;
				Node node = new Node(codeitemdesc, ilevel, id, parentid, codesetid, bchild, false);
				// Only level 1 rows join nodes, and the OK button and the menu action scan nodes
				// alone for selections.
				if(ilevel == 1)
					nodes.add(node);
				treeViewAdapter.addNode(node);
			}
			
			// Children of an expand response are attached under the row shown now whose id is their
			// parent id, as later taps may have moved mPosition; under no row if it is no longer
			// shown. Root-level responses skip this step.
			if(ilevel != 1)
				mPosition = list.size() > 0 ? treeViewAdapter.getPosition(((Map) list.get(0)).get("parentid")) : -1;
			// The row found by parent id is taken from the adapter and its fetched children are
			// attached directly beneath it.
			if(ilevel != 1 && mPosition != -1){
				Node node = (Node) treeViewAdapter.getItem(mPosition);
				treeViewAdapter.addChild(node, mPosition);
			}
			treeViewAdapter.notifyDataSetChanged();
			// Passes the idle scroll state to the adapter, as the scroll listener does when
			// scrolling stops.
			treeViewAdapter.setmScroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		
		
	}

	// 按钮响应事件
	public void sendMessage(View view) {
		// Pops the back stack, removes this fragment in its own transaction, then toasts the id of
		// the tapped view.
		getFragmentManager().popBackStack();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();

		Toast.makeText(getActivity(), String.valueOf(view.getId()), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 根据名称查询数据集值
	 * @param value 按照名称查询
	 */
	private void searchCodeItemByName(String value){
		// Same request as init except flag "3" and the typed text sent as itemid.
		HashMap hm = new HashMap();
		hm.put("codesetid", codesetid);
		hm.put("itemid", value);
		hm.put("flag", "3");
		hm.put("level", "0");
		hm.put("privflag", privflag);
		hm.put("busicode", busicode);
		treeViewAdapter.clearNode();
		TransVo transvo = new TransVo("9102004001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	/**
	 * 查询代码数据
	 * @param codesetid
	 * @param itemid
	 */
	private void init(String codesetid, String itemid){
		// Root request with flag "0" and level "0"; if the reply keeps that level, execute gives
		// its rows level 1.
		HashMap hm = new HashMap();
		hm.put("codesetid", codesetid);
		hm.put("itemid", itemid);
		hm.put("flag", "0");
		hm.put("level", "0");
		hm.put("privflag", privflag);
		hm.put("busicode", busicode);
		treeViewAdapter.clearNode();
		TransVo transvo = new TransVo("9102004001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	/**
	 * Replaces both lists with a fixed sample tree: two level 0 roots in nodes and all eleven
	 * nodes in nodesData, linked by parent ids.
	 */
	private void initTest(){
		nodes = new ArrayList<Node>();
		nodesData = new ArrayList<Node>();
		Node e1 = new Node("山东省", 0, "11", "11","AB", true, false);
		Node e2 = new Node("青岛市", 1, "1101", "11","AB", true, false);
		Node e3 = new Node("市南区", 2, "110101", "1101","AB", true, false);
		Node e4 = new Node("中路", 3, "11010101", "110101","AB", true, false);
		Node e5 = new Node("烟台市", 1, "1102", "11","AB", true, false);
		Node e6 = new Node("芝罘区", 2, "110201", "1102","AB", true, false);
		Node e7 = new Node("凤凰区", 2, "110202", "1102","AB", true, false);
		
		Node e9 = new Node("广东省", 0, "12", "12","AB", true, false);
		Node e10 = new Node("深圳市", 1, "1201", "12","AB", true, false);
		Node e11 = new Node("广州市", 1, "1202", "12","AB", true, false);
		Node e12 = new Node("深南区", 2, "120201", "1202","AB", true, false);
		
		nodes.add(e1);
		nodes.add(e9);
		
		nodesData.add(e1);
		nodesData.add(e2);
		nodesData.add(e3);
		nodesData.add(e4);
		nodesData.add(e5);
		nodesData.add(e6);
		nodesData.add(e7);
		
		nodesData.add(e9);
		nodesData.add(e10);
		nodesData.add(e11);
		nodesData.add(e12);
	}
	
	/**
	 * 创建选项菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * setHasOptionsMenu must run so that onCreateOptionsMenu and onOptionsItemSelected are called
	 * for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//声明有选项菜单
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 事件监听器
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The accept action joins the ids and titles of the selected entries in nodes with
		// backticks and posts them only if at least one is selected, with no codesetid. It then
		// pops the back stack and reaches the super call.
		int itemid = item.getItemId();
		switch(itemid){
		case R.id.accept_codeitem:
			{
				ArrayList<Node> selNodes = new ArrayList<Node>();
				StringBuffer itemids = new StringBuffer();
				StringBuffer itemdescs = new StringBuffer();
				for(Node node : nodes){
					if(node.isSelect()){
						itemids.append("`" + node.getId());
						itemdescs.append("`" + node.getTitle());
						selNodes.add(node);
					}
				}
				if(itemids.length() > 0){
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("itemdescs",itemdescs.substring(1));
					b.putString("itemids",itemids.substring(1));
					msg.setData(b);
					handler.sendMessage(msg);
				}
				getFragmentManager().popBackStack();
			}
		default:	
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent, since the AlertDialog below takes the view through setView.
        final View rootview = inflater.inflate(R.layout.search_code_dialog, null);
        recdata = this;
        
        final EditText code_edittxt = (EditText) rootview.findViewById(R.id.search_value_edittxt);
        ImageView btn = (ImageView) rootview.findViewById(R.id.search_btn);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text reloads the root tree; any other text runs a name
				// search.
				String value = code_edittxt.getText().toString();
				if(value == null)
					value = "";

				if(value == null || value.trim().length() == 0)
					init(codesetid, codeitemid);
				else{
					searchCodeItemByName(value);
				}
			}
		});
        
        // The arguments must be read before the adapter is built and before init sends the first
        // request.
        codesetid = getArguments().getString("codesetid");
        codeitemid = getArguments().getString("codeitemid");
        privflag = getArguments().getString("privflag");
        busicode = getArguments().getString("busicode");
        treeview = (ListView) rootview.findViewById(R.id.treeview);
        treeViewAdapter = new TreeViewAdapter(nodes, nodesData, inflater);
        treeViewAdapter.setmMode(true);
        // The singleton flag and the optional match string are passed to the adapter unchanged; an
        // empty match is not set.
        boolean singleton = getArguments().getBoolean("singleton");
        treeViewAdapter.setmSingleton(singleton);
        String match = getArguments().getString("match");
        if(match != null && match.length() > 0)
        	treeViewAdapter.setmMatch(match);
        //取屏幕宽度
    	DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width in pixels is passed to the adapter.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        treeViewAdapter.setWidthPixels(displayMetrics.widthPixels);
        treeview.setAdapter(treeViewAdapter);
        // Forwards each scroll-state change to the adapter; execute resets it to idle after a
        // refresh.
        treeview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				treeViewAdapter.setmScroll(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
        
        treeview.setOnItemClickListener(new TreeViewItemClickListener(treeViewAdapter) {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// The tapped position is kept for execute, which replaces it with the position of
				// the reply's parent row.
				mPosition = position;
				ListView listview = (ListView) adapterView;
				Node node = (Node) listview.getItemAtPosition(position);
				// Rows without children send nothing. Other rows send flag "1" with the row id and
				// level; if the reply echoes the level, execute places the children one level
				// deeper.
				if(node.isHasChildren()){
					HashMap hm = new HashMap();
					hm.put("codesetid", codesetid);
					hm.put("itemid", node.getId());
					hm.put("flag", "1");
					hm.put("level", String.valueOf(node.getLevel()));
					hm.put("privflag", privflag);
					TransVo transvo = new TransVo("9102004001", hm);
					HttpReqTask reqtask = new HttpReqTask(transvo, recdata);
					reqtask.execute();
				}
			}
		});
        // First load, sent after the adapter and listeners exist because execute writes into that
        // adapter.
        init(codesetid, codeitemid);
        mdialog = new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("itemdesc")).setView(rootview).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Gathers selected entries from nodes. For example, ids 01 and 02 build "`01`02",
            	// and substring(1) leaves "01`02"; titles and codesetids are joined the same way.
            	ArrayList<Node> selNodes = new ArrayList<Node>();
    			StringBuffer itemids = new StringBuffer();
    			StringBuffer itemdescs = new StringBuffer();
    			StringBuffer codesetids = new StringBuffer();
    			for(Node node : nodes){
    				if(node.isSelect()){
    					itemids.append("`" + node.getId());
    					itemdescs.append("`" + node.getTitle());
    					codesetids.append("`" + node.getCodesetid());
    					selNodes.add(node);
    				}
    			}
    			Message msg = new Message();
    			if(itemids.length() > 0){
    				msg.what = 0;
    				Bundle b = new Bundle();
    				// The replacement "\\\n" is a regex replacement that yields a newline, so
    				// titles A and B arrive as "A" and "B" on separate lines; ids and codesetids
    				// keep the backtick.
    				b.putString("itemdescs",itemdescs.substring(1).replaceAll("`", "\\\n"));
    				b.putString("itemids",itemids.substring(1));
    				b.putString("codesetid",codesetids.substring(1));
    				msg.setData(b);
    			}
    			else
    				msg.what = -1;
    			
    			// A dialog the system recreated has no handler, as the screen that asked is gone.
    			if(handler != null)
    				handler.sendMessage(msg);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel adds nothing to the dialog's default dismissal, and no message is sent.
            public void onClick(DialogInterface dialog, int whichButton) {
               
            }
        }).create();
        return mdialog;
    }

	/**
	 * 创建一个对话框实例化
	 * @param codesetid
	 * @param curr_codeitemid
	 * @param itemdesc
	 * @return
	 */
	public static SearchCodeDialogFragment newInstance(String codesetid, String curr_codeitemid, String itemdesc, String privflag, boolean singleton, Handler handler, String busicode) {
		// curr_codeitemid is not stored; codeitemid goes into the arguments as an empty string, so
		// the first load sends an empty itemid.
		SearchCodeDialogFragment opts = new SearchCodeDialogFragment();
        
        Bundle args = new Bundle();
        args.putCharSequence("codesetid", codesetid);
        args.putCharSequence("codeitemid", "");
        args.putCharSequence("itemdesc", itemdesc);
        args.putCharSequence("privflag", privflag);
        args.putBoolean("singleton", singleton);
        args.putCharSequence("busicode", busicode);
        opts.setArguments(args);
        // The handler is kept in a field, not in the Bundle. It receives the result message from
        // the OK button; a dialog the system recreates has none and answers nothing.
        opts.setHandler(handler);
        return opts;
	}
	
	/**
	 * Same as the overload above but also stores match, which onCreateDialog passes to the adapter
	 * when it is non-empty.
	 */
	public static SearchCodeDialogFragment newInstance(String codesetid, String curr_codeitemid, String itemdesc, String privflag, boolean singleton, String match, Handler handler, String busicode) {
		SearchCodeDialogFragment opts = new SearchCodeDialogFragment();
        
        Bundle args = new Bundle();
        args.putCharSequence("codesetid", codesetid);
        args.putCharSequence("codeitemid", "");
        args.putCharSequence("itemdesc", itemdesc);
        args.putCharSequence("privflag", privflag);
        args.putBoolean("singleton", singleton);
        args.putCharSequence("match", match);
        args.putCharSequence("busicode", busicode);
        opts.setArguments(args);
        opts.setHandler(handler);
        return opts;
	}
	
	/**
	 * 创建一个对话框实例化
	 * @param codesetid
	 * @param curr_codeitemid
	 * @param itemdesc
	 * @return
	 */
	public static SearchCodeDialogFragment newInstance(String codesetid, String curr_codeitemid, String itemdesc, String privflag, boolean singleton, Handler handler) {
		// No busicode is stored, so getString returns null for it and the root and search requests
		// carry a null busicode.
		SearchCodeDialogFragment opts = new SearchCodeDialogFragment();
        
        Bundle args = new Bundle();
        args.putCharSequence("codesetid", codesetid);
        args.putCharSequence("codeitemid", "");
        args.putCharSequence("itemdesc", itemdesc);
        args.putCharSequence("privflag", privflag);
        args.putBoolean("singleton", singleton);
        opts.setArguments(args);
        opts.setHandler(handler);
        return opts;
	}
	
	/**
	 * Variant with match and no busicode; both behave as described for the other overloads.
	 */
	public static SearchCodeDialogFragment newInstance(String codesetid, String curr_codeitemid, String itemdesc, String privflag, boolean singleton, String match, Handler handler) {
		SearchCodeDialogFragment opts = new SearchCodeDialogFragment();
        
        Bundle args = new Bundle();
        args.putCharSequence("codesetid", codesetid);
        args.putCharSequence("codeitemid", "");
        args.putCharSequence("itemdesc", itemdesc);
        args.putCharSequence("privflag", privflag);
        args.putBoolean("singleton", singleton);
        args.putCharSequence("match", match);
        opts.setArguments(args);
        opts.setHandler(handler);
        return opts;
	}

}
