/*
 * Shows three fixed form titles in a ListView and, when a row is tapped, brings up a
 * WebBrowserFragment in the activity's fragment container. onCreateView inflates the layout, shows
 * or hides the search panel, fills mList and binds it with a SimpleAdapter. onItemClick uses the
 * activity's FragmentManager to add or reattach one browser fragment, which it finds by its tag.
 */
package com.pelderen.workflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务申请
 */
public class Emp_BusinessApplicationFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Tag under which the browser fragment is added and looked up again, so repeated taps reuse
     * one instance.
     */
    public static final String mBrowser_tag = "BROWSER_TAG"; // 浏览器
    private FragmentManager mFragmentManager;
    /**
     * Starts true and is read only in onCreateView, where it makes the search panel VISIBLE or
     * GONE.
     */
    private boolean mShowSearchPanel = true;

    private ListView mListView = null;
    /**
     * Each row is a map whose "title" key feeds R.id.formname_textView; the adapter reads this
     * same list object.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootview = inflater.inflate(R.layout.flow_tasklist, container, false);
        mListView = (ListView) rootview.findViewById(R.id.mytasklistview);

        // 搜索面板
        LinearLayout llayout = (LinearLayout) rootview.findViewById(R.id.search_panel);
        if (mShowSearchPanel)
        {
            llayout.setVisibility(View.VISIBLE);
        }
        else
        {
            llayout.setVisibility(View.GONE);
        }
        ImageView btnok = (ImageView) rootview.findViewById(R.id.search_btn);
        btnok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Toast.makeText(v.getContext(), "search_templet", 1000).show();
            }
        });
        mFragmentManager = getActivity().getSupportFragmentManager();
        initTestData();
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList, R.layout.flow_templet_list_item,
                new String[] { "title" }, new int[] { R.id.formname_textView });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return rootview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes mList directly, so screen order is the insertion order of
        // initTestData; position 1 is the second row.
        HashMap map = (HashMap) mList.get(position);
        String s = (String) map.get("title");

        String url = ApplicationEx.url + ":" + ApplicationEx.port + "/xcs/xcs/template.jsp" + "?" + "tabid=1&businessMoudle=1";
        WebBrowserFragment fragment = (WebBrowserFragment) mFragmentManager.findFragmentByTag(mBrowser_tag);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // No fragment under the tag yet: create it with templet_id 1 in its arguments, add it, and
        // enable its options menu.
        if (fragment == null)
        {
            // 第一次加载
            Bundle bundle = new Bundle();
            bundle.putInt("templet_id", 1);

            fragment = WebBrowserFragment.newInstance(bundle);
            transaction.add(R.id.fragment_container, fragment, mBrowser_tag);
            fragment.setHasOptionsMenu(true);
        }
        else
        {
            // Found under the tag: attaching reuses the same instance instead of adding a second
            // one.
            transaction.attach(fragment);
        }
        // 如果已加载
        if (fragment.isHidden())
        {
            transaction.show(fragment);
        }
        // The back key undoes this add, attach or show and returns to the list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initTestData()
    {
        mList.clear(); // the view may be made again for the same fragment

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", "人员调入单");
        mList.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "请假单");
        mList.add(map);

        map = new HashMap<String, Object>();
        map.put("title", "加班单");
        mList.add(map);

    }

    public static Emp_BusinessApplicationFragment newInstance(Bundle bundle)
    {
        Emp_BusinessApplicationFragment fragment = new Emp_BusinessApplicationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
