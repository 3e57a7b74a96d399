/*
 * Lists people who match a search keyword, page by page, from a remote service, and opens a
 * person's track list on tap. onCreate sends a hint request (transType 8) and the first page
 * request (transType 1), and both replies come back through execute. loadingData and existData
 * gate getData, so only one page request is out at a time and none is sent after an empty page. A
 * new search calls reset before getData. staleReplies counts the page replies still due from
 * before that reset, so execute drops them while still accepting hint replies.
 */
package com.pelderen.kq.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.checkin.adapter.SearchPersonListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：搜索人员列表页面
 */
public class SearchPersonListActivity extends HJSJBaseActionBarActivity
        implements ReceiveTransData {
    protected static final String TAG = "SearchPersonListActivity";

    private ListView listView = null;
    /**
     * Rows shown by the adapter; each page reply appends to it and reset empties it.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    private ListViewAdapter listAdapter = null;
    private TextView kqPersonIsEmpty = null;
    private EditText kqSearchPersonText = null;
    private LinearLayout kqPersonLoading = null;
    /**
     * Starts at 0 and is pre-incremented in getData, so the first request asks for page 1.
     */
    private int pageIndex = 0;// 当前页
    public int pageSize = 0;// 每页的记录数
    private boolean loadingData = false;// 标志数据正在加载中
    private boolean existData = true;// 标志是否还有记录
    /** Page replies still due for requests sent before the last reset; they come in order and are dropped. */
    private int staleReplies = 0;
    private String keywords = "";// 搜索关键字

    /**
     * True when no page request is outstanding and the last page was not empty; getData does
     * nothing otherwise.
     */
    public boolean loadable() {
        return (!loadingData && isExistData());
    }

    // 根据屏幕的宽和高，返回每页的记录数
    public int getPageSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels; // 宽
        int screenHeight = dm.heightPixels; // 高
        // Only the width sets the size: a screen 720 pixels wide gives 720 / 64 = 11 rows per page
        // by integer division.
        pageSize = screenWidth / 64;
        return pageSize;
    }

    public boolean isExistData() {
        return existData;
    }

    public void setExistData(boolean existData) {
        this.existData = existData;
    }

    /**
     * Starts a fresh query from page 1 with an empty list; a pending page's reply is dropped.
     */
    public void reset() {
        this.pageIndex = 0;
        this.existData = true;
        // Counting only while a request is outstanding matches each dropped reply to one abandoned
        // request; clearing loadingData lets getData send the new query at once.
        if (loadingData) staleReplies++;
        loadingData = false;
        list.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kq_activity_personlist);
        getPageSize();
        kqPersonLoading = (LinearLayout) findViewById(R.id.kqPersonLoading);
        listView = (ListView) findViewById(R.id.kqPersonListView);
        kqPersonIsEmpty = (TextView) findViewById(R.id.kqPersonIsEmpty);
        kqSearchPersonText = (EditText) findViewById(R.id.kqSearchPersonText);
        // The hint request goes out before the adapter is built; its successful reply only sets
        // the search box hint.
        getHitInfo();
        // 查询按钮事件
        findViewById(R.id.kqSearchPersonButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keywords = kqSearchPersonText.getText().toString()
                                .trim();
                        // reset must run first: it clears loadingData and restores existData, so
                        // the previous query's state does not block getData.
                        reset();
                        getData();
                    }
                });
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Four keys are passed against three view ids.
        listAdapter = new SearchPersonListViewAdapter(this, list,
                R.layout.kq_person_list_item, new String[] { "name", "posname",
                        "unitdeptname", "a0100" }, new int[] {
                        R.id.kqPersonName, R.id.posname, R.id.unitdeptname },
                listView);
        listAdapter.setObj(this);
        listView.setAdapter(listAdapter);
        // 点击查询结果项事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The item is cast to LinkedTreeMap, so any row held as some other map type would
                // throw ClassCastException here.
                LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) listView
                        .getItemAtPosition(position);
                String a0100 = map.get("a0100");
                String name = map.get("name");
                Intent intent = new Intent();
                intent.setClass(SearchPersonListActivity.this,
                        LocusListActivity.class);
                intent.putExtra("a0100", a0100);
                intent.putExtra("name", name);
                startActivity(intent);
            }

        });
        // The first page is requested with the empty keyword.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listAdapter.close();
    }

    /**
     * 请求获取人员信息列表
     */
    public void getData() {
        if (loadable()) {
            // Set before the asynchronous request starts, so a second call before the reply is
            // refused by loadable.
            loadingData = true;
            kqPersonLoading.setVisibility(View.VISIBLE);
            ApplicationEx app = (ApplicationEx) getApplication();
            app.getUserview();
            HashMap<String, String> hmUseParam = new HashMap<String, String>();
            hmUseParam.put("transType", "1");
            hmUseParam.put("pageSize", String.valueOf(pageSize));
            hmUseParam.put("pageIndex", String.valueOf(++pageIndex));
            hmUseParam.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
            hmUseParam.put("infotype", "9");
            hmUseParam.put("keywords", keywords);
            TransVo transvo = new TransVo("9102003001", hmUseParam);
            HttpReqTask reqtask = new HttpReqTask(transvo, this);
            reqtask.execute();
        }
    }

    /* 处理菜单事件 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(TAG, "onOptionsItemSelected");
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void execute(HashMap map) {
        // Hint replies bypass the drop; any other reply while staleReplies is positive belongs to
        // an abandoned query and is discarded without touching loadingData, which may now belong
        // to the newer request.
        if (!"8".equals(map.get("transType")) && staleReplies > 0) {
            staleReplies--;
            return;
        }
        String backstatus = (String) map.get("succeed");
        if (backstatus != null && backstatus.equals("true")) {
            String transType = (String) map.get("transType");
            if ("1".equals(transType)) {// 取得人员列表
                ArrayList<HashMap<String, String>> newlist = (ArrayList<HashMap<String, String>>) map
                        .get("personInfoList");
                if (newlist != null) {
                    // A non-empty page is appended. An empty one ends paging by clearing
                    // existData, and shows the empty message only if nothing was loaded before.
                    if (newlist.size() != 0) {
                        list.addAll(newlist);
                        listAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        kqPersonIsEmpty.setVisibility(View.GONE);
                    } else {
                        existData = false;
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            kqPersonIsEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A successful reply without a person list is shown as a server error.
                    listView.setVisibility(View.GONE);
                    kqPersonIsEmpty.setText(R.string.serverError);
                    kqPersonIsEmpty.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(),
                            R.string.serverError, Toast.LENGTH_LONG).show();
                }
            } else if ("8".equals(transType)) {
                String hintinfo = (String) map.get("hintinfo");
                kqSearchPersonText.setHint(hintinfo);
                return; // the hint request set no loading state: a page may still be loading
            }
        } else {
            String message = (String) map.get("message");
            // A blank or missing message falls back to the generic server error text, which the
            // toast then repeats.
            if (message == null || message.trim().length() == 0) {
                kqPersonIsEmpty.setText(R.string.serverError);
            } else {
                kqPersonIsEmpty.setText(message);
            }
            listView.setVisibility(View.GONE);
            kqPersonIsEmpty.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),
                    kqPersonIsEmpty.getText().toString(), Toast.LENGTH_SHORT)
                    .show();
        }
        // Reached by page replies and by failed replies; it hides the spinner and ends the load so
        // getData can run again.
        kqPersonLoading.setVisibility(View.GONE);
        loadingData = false;
    }

    /**
     * 初始化输入框中的提示内容
     */
    private void getHitInfo() {
        // Only transType is sent, and loadingData is not set, so this request can overlap a page
        // request.
        HashMap<String, String> hmUseParam = new HashMap<String, String>();
        hmUseParam.put("transType", "8");
        TransVo transvo = new TransVo("9102003001", hmUseParam);
        HttpReqTask reqtask = new HttpReqTask(transvo, this);
        reqtask.execute();
    }
}
