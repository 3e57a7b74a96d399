/*
 * Builds the main menu as a grid of icon-and-title cells and routes each tap by the item's action
 * string. The items come from XMLParser, which is given the application's kq menu map. Actions
 * ending in "Activity" are loaded by reflection and started. Actions ending in "Fragment" are
 * added or re-attached in fragment_container, and the manager's other fragments are hidden.
 * "submenu" actions, and items with function id 0K0F, 0K0G or 0K0H, open a dialog grid of child
 * items, or start the child directly when there is only one. onCreateView must run before
 * showFragment, because it sets the fragment manager that showFragment uses.
 */
package com.pelderen.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.User;
import com.pelderen.util.XMLParser;
import com.pelderen.util.fragment.EmpMainInfoFragment;

import java.util.List;
import java.util.Map;

public class MainMenuFragment extends Fragment
{
    /**
     * Read only by showEmpInformationUI(): while it is null a new EmpMainInfoFragment is added,
     * otherwise this instance is re-attached.
     */
    private Fragment mFragment;
    /**
     * One fifth of the screen's shorter side in pixels, shared by the main grid and both dialog
     * grids so their cells match in size.
     */
    private int mColumnWidth;
    /**
     * Captured in onCreateView; showFragment uses it to look up fragments by tag and to commit, so
     * it is only valid once the view has been created.
     */
    private FragmentManager mFragmentMgr;
	
    /**
     * Takes the shorter screen side so the width does not change with rotation: 1080x1920 gives
     * 1080 / 5 = 216 pixels, and 1920x1080 also gives 216; the integer division drops any
     * remainder.
     */
    private void calculateGridColumnWidth(Activity activity)
    {
    	DisplayMetrics metric = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	int width = metric.widthPixels;
    	if(metric.widthPixels > metric.heightPixels)
    		width = metric.heightPixels;
    	mColumnWidth = width / 5;
    }
    
    /**
     * Binds the grid once the host activity exists; by then onCreateView has already inflated the
     * layout that holds menu_gridView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
		super.onActivityCreated(savedInstanceState);        
        final Activity activity = getActivity();
        calculateGridColumnWidth(activity);
        if(activity != null)
        {
        	// Maps a function id such as 0K0F to its list of child item maps; the click handler
        	// reads it directly for the three kq function ids.
        	Map<String, List<Map<String, Object>>> kqMap = ApplicationEx.getInstance().getKqMenuMap();
        	calculateGridColumnWidth(activity);
            
            final List<Map<String, Object>> items = XMLParser.getMainMenuMapItem(activity,kqMap);
            // Read once when the grid is built, so the status at that moment, not at click time,
            // decides selfapply for function 0K0I.
            String status = ApplicationEx.getInstance().getUserview().getStatus();
            // Each item's "icon" value is bound to image_item and its "title" value to text_item
            // in the grid_item layout.
            final SimpleAdapter adapter = new SimpleAdapter(activity, items, 
         		   R.layout.grid_item, new String[] {"icon", "title"}, new int[] {R.id.image_item, R.id.text_item}); 
            // Relies on onCreateView having inflated the layout.
            GridView gridview = (GridView)getView().findViewById(R.id.menu_gridView);
            gridview.setGravity(Gravity.CENTER);
            gridview.setColumnWidth(mColumnWidth);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new OnItemClickListener() 
            {
         	   @SuppressWarnings("unchecked")
       	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
         	   {
      		      // The item must hold all four keys action, title, id and func_id, since
      		      // toString() is called on each value.
      		      Map<String, Object> item = items.get(position);
      		      String action = item.get("action").toString();
      		      String title = item.get("title").toString();
         		  String menuId = item.get("id").toString();
         		  String functionId = item.get("func_id").toString();
      		      // An empty action makes the tap do nothing.
      		      if(action != null && !"".equals(action))
      		      {
      		    	  // Dispatch is by suffix, tried in order "Activity", "Fragment", "submenu";
      		    	  // an action that ends in none of them is ignored.
      		    	  if(action.endsWith("Activity"))
      		    	  {
      		    		  Class<?> actionClass = null;
      		    		  try {
      						// A missing class is only logged, and actionClass stays null for the
      						// branches below.
      						actionClass = Class.forName(action);
      		    		  } 
      		    		  catch (ClassNotFoundException e1) {
      						e1.printStackTrace();
      		    		  }
      		    		  try
      		    		  {
      		    			  // Both employee-info activity names go through the identity check in
      		    			  // showEmpInformationUI(Activity, Class) before anything is started;
      		    			  // these name tests come before the function-id tests.
      		    			  if(action.endsWith("EmpMainInfoActivity"))
      		    				  showEmpInformationUI(activity, actionClass);
      		    			  else if(action.endsWith("EmpMainInfoClassActivity"))
      		    				  showEmpInformationUI(activity,actionClass);
      		    			  else if(action.endsWith("BusinessCollaborationMainActivity"))
      		    			  {
      		    				  // selfapply is "1" for function 0K0K; for 0K0I it is "0" only
      		    				  // when the user's status is "0", otherwise "1"; other function
      		    				  // ids leave it unset, and functionId is always passed.
      		    				  Bundle bundle = new Bundle();
      		    				  if ("0K0K".equals(functionId)) 
      		    					  bundle.putString("selfapply", "1");
      		    				  else if("0K0I".equals(functionId))
      		    				  {
      		    					if("0".equals(status))
      		    						bundle.putString("selfapply", "0");
      		    					else
      		    						bundle.putString("selfapply", "1");
      		    				  }
      		    				  bundle.putString("functionId", functionId);
      		    				  Intent i = new Intent(activity, actionClass);
      		    				  i.putExtras(bundle);
      		    				  startActivity(i);                			
      		                	  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      		    			  }
      		    			  else if("0K0F".equals(functionId))
      		    			  {
      		    				  // For the kq function ids the item's own class is not started;
      		    				  // its child list from kqMap is shown in a dialog instead, or its
      		    				  // only child is started directly.
      		    				  buildKqDialogGrid(activity,kqMap.get("0K0F"), title);
      		    			  }
      		    			  else if("0K0G".equals(functionId))
      		    			  {
      		    				buildKqDialogGrid(activity, kqMap.get("0K0G"), title);
      		    			  }
      		    			  else if("0K0H".equals(functionId))
      		    			  {
      		    				  buildKqDialogGrid(activity, kqMap.get("0K0H"), title);
      		    			  }
      		    			  else 
      		    			  {
      							  // Any other activity item is started with no extras.
      							  Intent i = new Intent(activity, actionClass);
      							  startActivity(i);               		
      		                	  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      		    			  }
      		    		  }
      		    		  catch(ActivityNotFoundException ex)
      		    		  {
      		    			  ex.printStackTrace();
      		    		  }
      		    	  }
      		    	  else if(action.endsWith("Fragment"))
      		    	  {
      		    		  // The employee-info fragment is matched ignoring case and placed through
      		    		  // the activity's own fragment manager rather than through showFragment.
      		    		  if (action.equalsIgnoreCase("com.pelderen.util.fragment.EmpMainInfoFragment"))
      		    		  {
      		    		        showEmpInformationUI();
      		    		  }
      		    		  else if("0K0F".equals(functionId))
      		    		  {
      		    			  // Same kq function-id handling as in the activity branch, so these
      		    			  // ids open the child list whatever suffix the action has.
      		    			  buildKqDialogGrid(activity, kqMap.get("0K0F"),title);
      		    		  }
      		    		  else if("0K0G".equals(functionId))
      		    		  {
      		    			  buildKqDialogGrid(activity, kqMap.get("0K0G"), title);
      		    		  }
      		    		  else if("0K0H".equals(functionId))
      		    		  {
      		    			  buildKqDialogGrid(activity, kqMap.get("0K0H"), title);
      		    		  }
      		    		  else
      		    			  showFragment(v, action);            				
      		    	  }
      		    	  else if(action.endsWith("submenu"))//弹出子菜单对话框
      		    	  {
      		    		  // The item's id is the parent id that XMLParser uses to pick this
      		    		  // submenu's children.
      		    		  buildDialogGrid(activity, menuId, title, kqMap);
      		    	  }
      		      }
       	       }
            });
        }
    }  
    
    /**
     * 显示员工信息
     */
    private void showEmpInformationUI()
    {
        // Passes the current user's A0100 and dbname (as NBASE) to the fragment; unlike the
        // activity variant, their lengths are not checked here.
        Bundle args = null;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        User user = ApplicationEx.getInstance().getUserview();

        args = new Bundle();
        args.putCharSequence("A0100", user.getA0100());
        args.putCharSequence("NBASE", user.getDbname());
        if(mFragment == null)
        {
	        Fragment fragment = EmpMainInfoFragment.newInstance(args);
            ft.add(R.id.fragment_container, fragment);
        }
        else
        {
            ft.attach(mFragment);
        }
	    // Put on the back stack so Back removes the employee-info fragment and leaves the menu.
	    ft.addToBackStack(null);
        ft.commit();
    }
    
    
    /**
     * Keeps at most one fragment per action in the container by using the action string as the
     * fragment's tag. A new fragment is instantiated by class name, and an existing one is
     * re-attached. Either way the fragment is shown if hidden, and afterwards every other fragment
     * is hidden. WebBrowserFragment receives templet_id 1 in its arguments; other fragments get an
     * empty bundle.
     */
    private void showFragment(View v, String action)
    {
    	Bundle bundle = new Bundle();
    	if(action.equalsIgnoreCase("com.pelderen.util.fragment.WebBrowserFragment"))
    		bundle.putInt("templet_id", 1);
    	Class<?> actionClass = null;
        try {
			actionClass = Class.forName(action);
		} 
        catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}        
        // The tag lookup is exact, so an action spelled with different case than an earlier tap
        // creates a second instance.
        Fragment curfragment = mFragmentMgr.findFragmentByTag(action);
        FragmentTransaction ft1 = mFragmentMgr.beginTransaction();
        if(curfragment == null)
        {
      	    curfragment = Fragment.instantiate(v.getContext(), actionClass.getName(), bundle); 
      	    // Lets the new fragment add its own items to the options menu.
      	    curfragment.setHasOptionsMenu(true);
      	    ft1.add(R.id.fragment_container, curfragment,action); 
            // StaffSalaryFragment is not put on the back stack. It also needs the user's A0100:
            // when that is null or empty, a toast is shown and the method returns before commit,
            // so the prepared transaction is dropped and nothing is shown.
            if(!"com.pelderen.view.fragment.StaffSalaryFragment".equals(action))
            {
                ft1.addToBackStack(null);
            }
            else
            {
                User user = ApplicationEx.getInstance().getUserview();
                String a0100 = user.getA0100();
                if(a0100 == null || a0100.length() == 0)
                {
                    Toast.makeText(getActivity(), R.string.nonsupported_noself_operation, Toast.LENGTH_LONG).show();        
                    return;
                }
            }
        }
        else
        {
      	    // A fragment that was detached earlier is attached again instead of creating a new
      	    // one.
      	    ft1.attach(curfragment);
            if(!"com.pelderen.view.fragment.StaffSalaryFragment".equals(action))
            {
                ft1.addToBackStack(null);
            }
            else
            {
                User user = ApplicationEx.getInstance().getUserview();
                String a0100 = user.getA0100();
                if(a0100 == null || a0100.length() == 0)
                {
                    Toast.makeText(getActivity(), R.string.nonsupported_noself_operation, Toast.LENGTH_LONG).show();        
                    return;
                }
            }
        }
        // An earlier call to hideFragment may have hidden this fragment, so it is shown again in
        // the same transaction.
        if(curfragment.isHidden())
      	  ft1.show(curfragment);
        ft1.commit();
        // Runs as a separate transaction after the commit above and hides every fragment whose tag
        // differs from this action.
        hideFragment(action);
    }   
     
    //在Activity中显示员工信息界面
	private void showEmpInformationUI(Activity activity, Class classname)
    {
		User user = ApplicationEx.getInstance().getUserview();
        String dbpre = user.getDbname();
        String a0100 = user.getA0100();
        if(dbpre != null && dbpre.length() == 3 && a0100 != null && a0100.length() == 8)
        {
      	  Intent i = new Intent(activity, classname);
          i.putExtra("A0100", a0100);
          i.putExtra("NBASE", dbpre);
    	  i.putExtra("SHOW_CONTACT", false);
    	  startActivity(i);               		
      	  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else
        	Toast.makeText(getActivity(), getActivity().getString(R.string.nonsupported_noself_operation), Toast.LENGTH_SHORT).show();        
    }

    /**
     * Asks the host activity to paint this fragment's background each time it resumes; the cast
     * requires the host to be an HJSJBaseActionBarActivity.
     */
    @Override
    public void onResume()
    {
        super.onResume();  
        ((HJSJBaseActionBarActivity)getActivity()).setBackGround(getView());
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
	
    /**
     * Stores the manager here, before any tap can reach showFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFragmentMgr = getFragmentManager();
        return inflater.inflate(R.layout.main_menu_gridview, container, false);
    }
    
    /**
     * 构建对话框的菜单显示格子
     * @param ctx
     * @param parentID
     */
    @SuppressWarnings("unchecked")
    private void buildDialogGrid(Context ctx, String parentID, String dlgTitle, Map<String, List<Map<String, Object>>> kqmap)
    {
    	// With exactly one child, the dialog is skipped and that child is started. Any other
    	// count, zero included, shows a dialog grid, and an empty list gives an empty dialog.
    	final List<Map<String, Object>> list = XMLParser.getSubMenuById(ctx, parentID,kqmap);
    	if(list.size() == 1)// 如果只有一项子菜单。直接显示要点击的页面。
    	{
    		Map<String, Object> map = list.get(0);
    		String action = map.get("action").toString();
    		String func_id = map.get("func_id").toString();
    		Class<?> actionClass = null;
    		try {
				actionClass = Class.forName(action);
			} 
    		catch (ClassNotFoundException e2) {

				e2.printStackTrace();
			}
			try
			{
				// A single kq child gets the task fields plus selfapply "1" as extras; any other
				// single child is started with no extras.
				if("0K0F".equals(func_id)|| "0K0G".equals(func_id)||"0K0H".equals(func_id))
				{
					Bundle bundle = new Bundle();
					// These casts need the map values to be String or null; a value of any other
					// type throws ClassCastException.
					bundle.putString("tabid", (String)map.get("tabid"));
					bundle.putString("task_id", (String)map.get("task_id"));
					bundle.putString("ins_id", (String)map.get("ins_id"));
					bundle.putString("task_topic", (String)map.get("task_topic"));
					bundle.putString("infor_type", (String)map.get("infor_type"));
					bundle.putString("selfapply", "1");
					Intent i = new Intent(ctx, actionClass);
					i.putExtras(bundle);
					startActivity(i);
              	  	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				else
				{
					Intent i = new Intent(ctx, actionClass);
					startActivity(i);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
			catch(ActivityNotFoundException ex)
			{
				ex.printStackTrace();
			}
    	}
    	else
    	{
	    	// builder.show() returns the dialog so the click listener below can dismiss it.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    	LayoutInflater inflater = LayoutInflater.from(ctx);
	    	final View textEntryView = inflater.inflate(R.layout.main_menu_submenu_dialog, null);
	    	builder.setTitle(dlgTitle);
	    	builder.setView(textEntryView);
	    	final AlertDialog dlg = builder.show();
	    	GridView gridView = (GridView) textEntryView.findViewById(R.id.main_menu_submenu_gridView);
	    	gridView.setGravity(Gravity.CENTER);
	    	// Reuses the main grid's column width so submenu cells match the menu cells.
	    	gridView.setColumnWidth(mColumnWidth);
	    	SimpleAdapter adapter = new SimpleAdapter(ctx, list, 
	          		   R.layout.grid_item, new String[] {"icon", "title"}, new int[] {R.id.image_item, R.id.text_item});    	
	    	gridView.setAdapter(adapter);
	    	gridView.setOnItemClickListener(new OnItemClickListener() 
	    	{
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// The dialog is dismissed before dispatching, so it closes even when the start
					// fails.
					dlg.dismiss();	
					Map<String, Object> item = list.get(position);
	    		      String action = item.get("action").toString();
	    		      String title = item.get("title").toString();
	    		      String functionId = item.get("func_id").toString();
	    		      // Only "Activity" and "Fragment" suffixes are handled inside the dialog; a
	    		      // nested "submenu" action does nothing.
	    		      if(action != null && !"".equals(action))
	    		      {
	    		    	  if(action.endsWith("Activity"))
	    		    	  {
	    		    		  Class<?> actionClass = null;
	    		    		  try {
	    						actionClass = Class.forName(action);
	    		    		  } 
	    		    		  catch (ClassNotFoundException e1) {
	    						e1.printStackTrace();
	    		    		  }
	    		    		  try
	    		    		  {
	    		    			  // Kq children receive the same task extras as in the
	    		    			  // single-child case above.
	    		    			  if("0K0F".equals(functionId)|| "0K0G".equals(functionId)||"0K0H".equals(functionId))
	    		    			  {
	    		    				  Bundle bundle = new Bundle();
	    		    				  bundle.putString("tabid", (String)item.get("tabid"));
	    		    				  bundle.putString("task_id", (String)item.get("task_id"));
	    		    				  bundle.putString("ins_id", (String)item.get("ins_id"));
	    		    				  bundle.putString("task_topic", (String)item.get("task_topic"));
	    		    				  bundle.putString("infor_type", (String)item.get("infor_type"));
	        		    			  bundle.putString("selfapply", "1");
	        		    			  Intent i = new Intent(ctx, actionClass);
	        		    			  i.putExtras(bundle);
	        		    			  startActivity(i);
	        		    			  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    			  }
	    		    			  else 
	    		    			  {
	    		    				  // Other children are started with no extras.
	    		    				  Intent i = new Intent(view.getContext(), actionClass);
	    		    				  startActivity(i);
	    		    				  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    			  }
	    		    		  }
	    		    		  catch(ActivityNotFoundException ex)
	    		    		  {
	    		    			  ex.printStackTrace();
	    		    		  }
	    		    	  }
	    		    	  else if(action.endsWith("Fragment"))
	    		    		  showFragment(view, action);
	    		      }
				}       	       
	    	});
    	}
    }
    
    /**
     * Hides, in one transaction, every fragment whose tag differs from fragmentTag, compared
     * ignoring case. A fragment with a null tag is hidden as well, because equalsIgnoreCase(null)
     * is false, and this menu fragment is also hidden unless its tag matches.
     */
    private void hideFragment(String fragmentTag)
    {
        FragmentManager fm = getFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        // getFragments() can return null when the manager holds no fragments, and then nothing is
        // committed.
        if(fragmentList != null) 
        { 
        	FragmentTransaction ft1 = fm.beginTransaction(); 
        	for(int i = 0; i < fragmentList.size(); i++) 
        	{ 
        	    Fragment fragment = fragmentList.get(i); 
        	    if(fragment != null && !fragmentTag.equalsIgnoreCase(fragment.getTag())) 
        	    {
        	    	ft1.hide(fragment); 
        	    } 
        	} 
        	ft1.commit(); 
        }

    }
	
    /**
     * Adds the main_menu items; the exit item is handled in onOptionsItemSelected.
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.main_menu, menu);	    	
    }
  
    /**
     * OK calls ApplicationEx.exit(); Cancel does nothing beyond the dialog closing on its button.
     */
    private void showExitMessageDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(R.string.message);
		builder.setMessage(R.string.exit_msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{          
				ApplicationEx applicationEx = ApplicationEx.getInstance();
				applicationEx.exit();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{	
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	return;
            }
		});
		builder.show();
    }
    
    /**
     * Only the exit item is handled here; the result of the super call is returned for every item,
     * exit included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
    	switch(id)
    	{
    		case R.id.exit:
    			showExitMessageDialog(getActivity());
				break;
    	}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * Works like buildDialogGrid but takes its list straight from kqMap, and list must not be null.
     * Every item is started with the task fields and selfapply "1", whatever its function id.
     */
    private void buildKqDialogGrid(Context ctx,final List<Map<String, Object>> list,String dlgTitle)
    {
    	// Same single-child shortcut as buildDialogGrid, but the one item is always loaded as an
    	// activity class, whatever its suffix. A list of any other length, zero included, is shown
    	// as a dialog grid.
    	if(list.size() == 1)// 如果只有一项子菜单。直接显示要点击的页面。
    	{
    		Map<String, Object> map = list.get(0);
    		String action = map.get("action").toString();
    		Class<?> actionClass = null;
    		try {
				actionClass = Class.forName(action);
			} 
    		catch (ClassNotFoundException e2) {

				e2.printStackTrace();
			}
			try
			{
				// The task fields and selfapply "1" are added without looking at the item's
				// function id.
				Bundle bundle = new Bundle();
				bundle.putString("tabid", (String)map.get("tabid"));
				bundle.putString("task_id", (String)map.get("task_id"));
				bundle.putString("ins_id", (String)map.get("ins_id"));
				bundle.putString("task_topic", (String)map.get("task_topic"));
				bundle.putString("infor_type", (String)map.get("infor_type"));
				bundle.putString("selfapply", "1");
				Intent i = new Intent(ctx, actionClass);
				i.putExtras(bundle);
				startActivity(i);
          	  	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			catch(ActivityNotFoundException ex)
			{
				ex.printStackTrace();
			}
    	}
    	else
    	{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    	LayoutInflater inflater = LayoutInflater.from(ctx);
	    	final View textEntryView = inflater.inflate(R.layout.main_menu_submenu_dialog, null);
	    	builder.setTitle(dlgTitle);
	    	builder.setView(textEntryView);
	    	// Kept so the click listener can close the dialog before it dispatches.
	    	final AlertDialog dlg = builder.show();
	    	GridView gridView = (GridView) textEntryView.findViewById(R.id.main_menu_submenu_gridView);
	    	gridView.setGravity(Gravity.CENTER);
	    	// Uses the same column width as the main grid and the submenu dialogs.
	    	gridView.setColumnWidth(mColumnWidth);
	    	SimpleAdapter adapter = new SimpleAdapter(ctx, list, 
	          		   R.layout.grid_item, new String[] {"icon", "title"}, new int[] {R.id.image_item, R.id.text_item});    	
	    	gridView.setAdapter(adapter);
	    	gridView.setOnItemClickListener(new OnItemClickListener() 
	    	{
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// The dialog is closed first so it is gone whether or not the start succeeds.
					dlg.dismiss();	
					Map<String, Object> item = list.get(position);
	    		      String action = item.get("action").toString();
	    		      if(action != null && !"".equals(action))
	    		      {
	    		    	  // Activity children all get the task extras; Fragment children go
	    		    	  // through showFragment; any other action is ignored.
	    		    	  if(action.endsWith("Activity"))
	    		    	  {
	    		    		  Class<?> actionClass = null;
	    		    		  try {
	    						actionClass = Class.forName(action);
	    		    		  } 
	    		    		  catch (ClassNotFoundException e1) {
	    						e1.printStackTrace();
	    		    		  }
	    		    		  try
	    		    		  {
	    		    			  Bundle bundle = new Bundle();
	    		    			  bundle.putString("tabid", (String)item.get("tabid"));
	    		    			  bundle.putString("task_id", (String)item.get("task_id"));
	    		    			  bundle.putString("ins_id", (String)item.get("ins_id"));
	    		    			  bundle.putString("task_topic", (String)item.get("task_topic"));
	    		    			  bundle.putString("infor_type", (String)item.get("infor_type"));
	    		    			  bundle.putString("selfapply", "1");
	    		    			  Intent i = new Intent(ctx, actionClass);
	    		    			  i.putExtras(bundle);
	    		    			  startActivity(i);
	    		    			  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    		  }
	    		    		  catch(ActivityNotFoundException ex)
	    		    		  {
	    		    			  ex.printStackTrace();
	    		    		  }
	    		    	  }
	    		    	  else if(action.endsWith("Fragment"))
	    		    		  showFragment(view, action);
	    		      }
				}       	       
	    	});
    	}
    }
}
