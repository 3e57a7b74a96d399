/*
 * Shows a paged, searchable contact list fetched from the server and lets the user text, mail,
 * call, chat with, save or forward the people in it. Every server request goes out as transaction
 * "9102007001" with a "transType" value, and every reply comes back through execute, which picks
 * the handler by that same transType: "1" list page, "2" save, "3" forward, "0" missing sync
 * parameters, "5" search hint. mContactlist and mSelectedContactMap are handed to the adapter, so
 * the fragment and the adapter share them. Paging depends on loadingData, existData, pageIndex and
 * query, which initialize resets before each new search or organisation node. The static
 * okFunctionType decides what the bottom OK button does.
 */
package com.pelderen.contacts;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.contacts.adapter.ContactsListAdapter;
import com.pelderen.contacts.util.MyContactsOperation;
import com.pelderen.util.FragmentManagerUtil;
import com.pelderen.util.fragment.ContactInfoFragment;
import com.pelderen.util.tree.Node;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表  界面布局
 */
public class ContactsListFragment extends Fragment implements ReceiveTransData {

    // 私有字段
    private ContactsListAdapter adapter;

    /**
     * Grows by one server page at a time in addList. The adapter shows it directly, so every
     * change must be followed by adapter.notifyDataSetChanged.
     */
    private List<Map<String, Object>> mContactlist = new ArrayList<Map<String, Object>>();                    // 接收响应的联系人列表
    /**
     * The same map object is handed to the adapter in initContactListUI, and initialize clears it
     * in place rather than replacing it, so the two keep seeing the same selection.
     */
    private Map<String, Object> mSelectedContactMap = new HashMap<String, Object>();             // 暂存将要保存的联系人列表

    private String mSelectedPerson = ""; // 当前选中的人员标识,格式为nbase`a0100

    private Map<String, Object> mSelectedPersonMap = new HashMap<String, Object>(); // 保存当前状态为查看详情的人员信息，key为nbase + a0100, 给保存联系人那处使用

    private FragmentManager mFragmentManager;

    private LinearLayout mBottomLayout;
    private boolean loadingData = false;                    // 是否处于正在加载数据的状态
    private boolean existData = true;                    // true代表数据库中还有数据未加载到listview上
    private int query = 0;                               // counts the searches initialize() starts; a page of an earlier one is dropped
    private int pageSize = 10;
    private int pageIndex = 0;
    /**
     * Because the field is static, its value is shared by every instance of this fragment.
     * onOptionsItemSelected sets it, and it is also sent back to the server as transType, so the
     * reply returns to the matching branch of execute.
     */
    public static String okFunctionType = "1";           // 1代表群发短信,2代表保存  3代表转发联系人,记录底部确定按钮所代表的功能
    private String mUnitID = "";                         // 请求联系人列表的部门或人员标识
    private String keywords = "";
    private LinearLayout loading_pb;
    private LinearLayout contactsIsError;        // 当联系人列表为空时使用
    private TextView contactsIsErrorTV;         // 提示联系人列表为空

    private LinearLayout contactsSum;			// 当加载到最底的时候，显示联系人的总数
    private TextView contactsSumTV;			// 显示总共有多少个联系人
    private boolean sumShow = false;			// 判断最底部显示联系人总数的view是否需要显示
    private EditText searchText;				// 模糊查询框
    /**
     * Set by the forward dialog's Handler just before the forward request is sent, and read by
     * batchForwardContacts when the reply arrives; "0" picks SMS and any other value picks a
     * generic send.
     */
    private String batchForward;				// 批量转发时参数值

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contacts_list, container, false);

        mFragmentManager = getFragmentManager();
        // search needs the root view for its widgets, and initContactListUI creates the adapter
        // that initialize (reached from the search button) later uses.
        search(rootView);
        okOrCancle(rootView);
        initContactListUI(rootView);

        return rootView;
    }


    // 初始化模糊查询控件及事件
    private void search(View rootView) {
        searchText = (EditText) rootView.findViewById(R.id.search_value_edittxt);				// 模糊查询文本框
        ImageView searchButton = (ImageView) rootView.findViewById(R.id.search_btn);			// 模糊查询按钮

        // A new keyword starts a fresh query: initialize drops the old rows and paging state, then
        // getData asks for page 1 with the new keywords and the current mUnitID.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {					// 模糊查询单击事件

                keywords = searchText.getText().toString();
                initialize();
                getData();
            }
        });

        // 请求服务端,初始化模糊查询框默认值
        HashMap<String, Object> hm = new HashMap<String, Object>();
        // Request type "5" only fetches the search box hint; its reply ends up in
        // setSearchValueHint.
        hm.put("transType", "5");
        TransVo transvo = new TransVo("9102007001", hm);
        HttpReqTask reqtask = new HttpReqTask(transvo, this);
        reqtask.execute();
    }


    // 底部确定取消按钮及事件
    private void okOrCancle(View rootView) {
        // 确定按钮事件
        Button btnok = (Button) rootView.findViewById(R.id.ok_btn);
        btnok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // endsWith on these one-character codes works the same as equals. Each branch
                // matches a menu action in onOptionsItemSelected: sendsms sets "1", save_contact
                // sets "2", forward_contact sets "3".
                if (okFunctionType.endsWith("1")) {													// 群发短信
                    // Builds an "smsto:" URI that holds every selected phone. For example, phones
                    // 123 and 456 give "smsto:123,456,", with a separator after each number, the
                    // last one included.
                    StringBuffer smsToUriBuf = new StringBuffer();
                    smsToUriBuf.append("smsto:");
                    Iterator<Map.Entry<String, Object>> it = mSelectedContactMap.entrySet().iterator();


                    while (it.hasNext()) {
                        Map.Entry<String, Object> entry = it.next();
                        Map<String, Object> map = (Map<String, Object>) entry.getValue();
                        String phone = (String) map.get("phone");
                        // Contacts with no phone are left out of the recipient list.
                        if (phone != null && phone.length() > 0) {
                            smsToUriBuf.append(phone);
                            smsToUriBuf.append(",");
                        }
                    }

                    // On API 14 and above the commas are turned into semicolons, so the example
                    // above becomes "smsto:123;456;".
                    int version = Build.VERSION.SDK_INT;
                    String smsTo = smsToUriBuf.toString();

                    // 系统版本大于等于14时,需要把smsto中的逗号转为分号
                    if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {					    // 4.0及以上版本
                        smsTo = smsTo.replaceAll(",", ";");
                    }

                    Uri smsToUri = Uri.parse(smsTo);
                    Intent sms = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    // An empty body opens the SMS composer with only the recipients filled in.
                    sms.putExtra("sms_body", "");
                    startActivity(sms);
                } else if (okFunctionType.endsWith("2")) {											// 批量保存
                    // Saving goes through the server: the reply (transType "2") carries the
                    // contact details, and batchSaveContacts writes them to the device address
                    // book.
                    batchContactsList();

                } else if (okFunctionType.endsWith("3")) {											// 批量转发
                    // The Handler is given to the forward dialog. When the dialog posts the chosen
                    // channel in the "batchForward" extra, the handler stores it and then sends
                    // the batch request, so batchForward is already set when the reply reaches
                    // batchForwardContacts.
                    Handler handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            batchForward = (String) msg.getData().get("batchForward");							// 0是发送短信，其它是发送邮件

                            super.handleMessage(msg);

                            batchContactsList();
                        }
                    };

                    ContactsForwardDialogFragment opts = new ContactsForwardDialogFragment(handler);
                    opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
                    opts.show(mFragmentManager, "dialog");


                }
            }
        });


        // 取消按钮事件
        final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.bottompanl);
        Button cancel_btn = (Button) rootView.findViewById(R.id.cancel_btn);
        // Cancel only hides the checkboxes and the bottom panel; the entries already in
        // mSelectedContactMap stay until initialize clears them.
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.setmCheckBoxShow(View.GONE);
                linearLayout.setVisibility(View.GONE);

            }
        });
    }


    /**
     * 群发操作
     */
    private void batchContactsList() {
        // Each selected contact is sent as "dbpre`a0100", the same form as mSelectedPerson. An
        // empty selection still sends a request, just with an empty list.
        if (mSelectedContactMap != null) {
            ArrayList nbaseA0100List = new ArrayList();
            HashMap hm = new HashMap();
            hm.put("nbaseA0100List", nbaseA0100List);

            Iterator<Map.Entry<String, Object>> it = mSelectedContactMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Map<String, Object> map = (Map<String, Object>) entry.getValue();
                String nbase = (String) map.get("dbpre");
                String a0100 = (String) map.get("a0100");
                nbaseA0100List.add(nbase + "`" + a0100);
            }
            // okFunctionType is "2" or "3" here, so the reply goes to batchSaveContacts or
            // batchForwardContacts.
            hm.put("transType", okFunctionType);
            TransVo transvo = new TransVo("9102007001", hm);
            HttpReqTask reqtask = new HttpReqTask(transvo, this);
            reqtask.execute();
        }
    }


    /**
     * 组件初始化及相关事件
     *
     * @param view
     */
    private void initContactListUI(View view) {

        mBottomLayout = (LinearLayout) view.findViewById(R.id.bottompanl);
        // The bottom panel and the two footer views start hidden; onOptionsItemSelected, addList
        // and noContactsParams show them when they apply.
        mBottomLayout.setVisibility(View.GONE);
        loading_pb = (LinearLayout) view.findViewById(R.id.Loading_layout);
        contactsIsError = (LinearLayout) view.findViewById(R.id.error_contacts);
        contactsIsError.setVisibility(View.GONE);
        contactsIsErrorTV = (TextView) view.findViewById(R.id.error_contacts_tv);
        contactsSum = (LinearLayout) view.findViewById(R.id.sum_contacts);
        contactsSum.setVisibility(View.GONE);
        contactsSumTV = (TextView) view.findViewById(R.id.sum_contacts_tv);
        ListView listview = (ListView) view.findViewById(R.id.contactlistview);
        // The first page is requested before the adapter exists. Its reply is appended to
        // mContactlist, which the adapter built just below shows.
        getData();

        adapter = new ContactsListAdapter(getActivity(), mContactlist, R.layout.contacts_list_item);
        adapter.setRootView(view);
        // The adapter receives the selection map so that checkbox changes in the list and the
        // OK-button handlers work on one map.
        adapter.setmSelectedContactMap(mSelectedContactMap);

        listview.setAdapter(adapter);

        // 点击联系人列表项事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are the server's row maps; "dbpre" and "a0100" together identify a person.
                ListView listView = (ListView) parent;
                Map<String, String> map = (Map<String, String>) (listView).getItemAtPosition(position);


                String a0100 = map.get("a0100");
                String nbase = map.get("dbpre");

                // mSelectedPerson keeps the backtick form for requests. mSelectedPersonMap uses
                // the same key without the backtick: nbase "Usr" and a0100 "00001" give
                // "Usr`00001" and "Usr00001". The save-contact path rebuilds the key with
                // replace("`", "").
                mSelectedPerson = nbase + "`" + a0100;

                mSelectedPersonMap.put(nbase + a0100, map);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putCharSequence("a0100", a0100);
                bundle.putCharSequence("nbase", nbase);

                // The detail fragment is added on top of the list rather than replacing it, and
                // goes on the back stack. Its presence is what
                // FragmentManagerUtil.findFragmentLast checks in onOptionsItemSelected and
                // batchSaveContacts to pick the single-person behaviour.
                Fragment mFragment = ContactInfoFragment.newInstance(bundle);
                transaction.add(R.id.fragment_container, mFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        // listview滚动事件,上滑时加载数据
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.setmScroll(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A new page is requested only when the last row is visible and loadable() allows
                // it. With an empty list, 0 + 0 == 0 already counts as the bottom, but
                // loadingData, set by the first getData, stops a second request.
                if (loadable() && firstVisibleItem + visibleItemCount == totalItemCount) {				// 加载数据

                    getData();
                } else {
                    // Once paging has ended (sumShow), the total-count footer shows only while the
                    // last row is visible.
                    if(sumShow&&(firstVisibleItem + visibleItemCount == totalItemCount)){							// 滑到最底部时显示联系人总数
                        contactsSum.setVisibility(View.VISIBLE);
                    }else if(sumShow){
                        contactsSum.setVisibility(View.GONE);
                    }
                }
            }
        });

        registerForContextMenu(listview);
    }


    /**
     * 长按listview联系人某一项,弹出菜单
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The list row is looked up by the target view's id, and the same lookup is repeated in
        // onContextItemSelected, so both methods read the same entry of mContactlist.
        int position = info.targetView.getId();

        menu.setHeaderTitle((String) mContactlist.get(position).get("name"));
        // Item ids 1 to 4 are the cases handled in onContextItemSelected.
        menu.add(0, 1, 0, R.string.send_sms);
        menu.add(0, 2, 1, R.string.send_email);
        menu.add(0, 3, 2, R.string.call_phone);

        ApplicationEx app = (ApplicationEx) getActivity().getApplication();
        // 判断用户权限
        if (app.getUserview().hasTheFunction("0K0103", null)) {
            // The instant-message item is added only when the user has function "0K0103" and holds
            // a non-empty RongCloud token.
            String token = app.getUserview().getRongCloudToken();
            if (token != null && token.length() >= 1) {
                menu.add(0, 4, 3, R.string.send_message);
            }
        }

    }

    /**
     * 选择listview长按菜单中相应项的点击事件
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Map<String, Object> temporaryMap = null;
        String phone;
        String email;
        int position = info.targetView.getId();
        temporaryMap = mContactlist.get(position);

        phone = (String) temporaryMap.get("phone");
        email = (String) temporaryMap.get("email");


        switch (item.getItemId()) {
            case 1:// 发短信
                // Each action checks its field first; when the field is null or empty, a toast is
                // shown and no Intent is started.
                if (phone == null || phone.length() == 0) {
                    Toast.makeText(getActivity(), R.string.contacts_data_isEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    Uri smsToUri = Uri.parse("smsto:" + phone);
                    Intent sms = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                    startActivity(sms);
                }

                break;
            case 2:// 发邮件
                if (email == null || email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.contacts_data_isEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    final Intent data = new Intent(Intent.ACTION_SENDTO);

                    data.setData(Uri.parse("mailto:" + email));
                    data.putExtra(Intent.EXTRA_SUBJECT, "");
                    data.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(data);
                }

                break;
            case 3:// 拨打电话
                if (phone == null || phone.length() == 0) {
                    Toast.makeText(getActivity(), R.string.contacts_data_isEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_CALL places the call straight away instead of opening the dialer
                    // first.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                break;
            case 4:// 即时通讯
                if (email == null || email.length() == 0) {
                    Toast.makeText(getActivity(), R.string.contacts_data_isEmpty, Toast.LENGTH_SHORT).show();
                } else {
                    // The person's email value is used as the target id of the private chat, and
                    // their name as the chat title; the listener callbacks do nothing.
                    RongIM.getInstance().startPrivateChat(getActivity(), email, (String) temporaryMap.get("name"), new RongIM.OnConversationStartedListener() {

                        @Override
                        public void onClickUserPortrait(RongIMClient.UserInfo userInfo) {
                        }

                        @Override
                        public void onClickMessage(RongIMClient.Message message) {
                        }

                        @Override
                        public void onCreated(RongIMClient.ConversationType conversationType, String targetId) {
                        }

                        @Override
                        public void onDestroyed() {
                        }

                    });
                }

                break;

        }
        // The result comes from the superclass, whichever case ran.
        return super.onContextItemSelected(item);
    }

    // 选择动作图标时的响应
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item first shows the list checkboxes.
        FragmentManagerUtil fManagerUtil = new FragmentManagerUtil(mFragmentManager);
        // Whichever options item is chosen, the list's checkboxes are shown first.
        adapter.setmCheckBoxShow(View.VISIBLE);
        int id = item.getItemId();
        switch (id) {
            case R.id.sendsms:
                mBottomLayout.setVisibility(View.VISIBLE);
                okFunctionType = "1";									// 群发短信
                break;
            case R.id.save_contact:																// 创建联系人
                okFunctionType = "2";

                // If the detail fragment is on top, only that person is saved right away.
                // Otherwise the bottom panel appears, and the OK button later saves the checked
                // contacts through batchContactsList.
                if (fManagerUtil.findFragmentLast(ContactInfoFragment.class.getName())) {		// 查看联系人的详细信息，此时直接保存
                    Map<String, String> map = (Map<String, String>) mSelectedPersonMap
                            .get(mSelectedPerson.replace("`", ""));

                    String phone = map.get("phone");
                    String name = map.get("name");

                    String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

                    // Looks in the device address book for a phone row whose number (column data1)
                    // equals this person's phone. String.valueOf turns a null phone into the text
                    // "null".
                    Cursor cursor = getActivity().getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1" + " = ?", new String[]{String.valueOf(phone)}, null);

                    // A match means the number is already stored. The dialog shows the name and
                    // number, and only OK sends the save request; Cancel just closes it.
                    if (cursor.moveToNext()) {// cursor不为0，说明联系人已经存在
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.contacts_person_exist).setMessage(name + ":" + phone);
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ArrayList nbaseA0100List = new ArrayList();
                                HashMap hm = new HashMap();
                                hm.put("nbaseA0100List", nbaseA0100List);

                                nbaseA0100List.add(mSelectedPerson);

                                hm.put("transType", okFunctionType);
                                TransVo transvo = new TransVo("9102007001", hm);
                                HttpReqTask reqtask = new HttpReqTask(transvo, ContactsListFragment.this);
                                reqtask.execute();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        builder.show();
                    } else {
                        // No match, so the save request for the one person is sent without asking.
                        ArrayList nbaseA0100List = new ArrayList();
                        HashMap hm = new HashMap();
                        hm.put("nbaseA0100List", nbaseA0100List);

                        nbaseA0100List.add(mSelectedPerson);

                        hm.put("transType", okFunctionType);
                        TransVo transvo = new TransVo("9102007001", hm);
                        HttpReqTask reqtask = new HttpReqTask(transvo, this);
                        reqtask.execute();
                    }


                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.forward_contact:
                okFunctionType = "3";


                // As with saving: when viewing one person, the forward dialog opens at once for
                // that person; from the list, the bottom panel appears and the OK button forwards
                // the checked contacts.
                if (fManagerUtil.findFragmentLast(ContactInfoFragment.class.getName())) {		// 查看联系人的详细信息，此时直接转发
                    // Runs after the dialog reports the chosen channel. It stores the channel in
                    // batchForward and then sends a transType "3" request holding only
                    // mSelectedPerson.
                    Handler handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            batchForward = (String) msg.getData().get("batchForward");							// 0是发送短信，其它是发送邮件

                            super.handleMessage(msg);

                            ArrayList nbaseA0100List = new ArrayList();
                            HashMap hm = new HashMap();
                            hm.put("nbaseA0100List", nbaseA0100List);

                            nbaseA0100List.add(mSelectedPerson);

                            hm.put("transType", okFunctionType);
                            TransVo transvo = new TransVo("9102007001", hm);
                            HttpReqTask reqtask = new HttpReqTask(transvo, ContactsListFragment.this);
                            reqtask.execute();
                        }
                    };

                    ContactsForwardDialogFragment opts = new ContactsForwardDialogFragment(handler);
                    opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
                    opts.show(mFragmentManager, "dialog");
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_list, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu is called and the menu that drives
        // onOptionsItemSelected is shown.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    /**
     * 得到机构树下传的所选节点的部门或人员ID
     */
    public void getContactDataByOrganization(Node node) {
        // For example, codesetid "UN" and id "01" give "UN`01", which every following page request
        // sends as "mUnitID".
        mUnitID = node.getCodesetid() + "`" + node.getId();												// mUnitID = codesetid`id

        initialize();

        getData();
    }


    /**
     * Resets paging, selection and the footer views so the next getData starts again from page 1; a
     * page still on its way is dropped.
     * It is called before each new search or organisation node.
     */
    private void initialize() {
        // Bumping query makes any page reply already on its way fail the sent == query check in
        // getData, so rows from the old query never get into the new list.
        query++;
        mContactlist.clear();
        adapter.notifyDataSetChanged();
        // The selection is cleared because the checked rows belonged to the old list.
        mSelectedContactMap.clear();
        pageSize = 10;
        pageIndex = 0;
        sumShow = false;
        // loadingData is cleared even if an old request is still pending, so the getData that
        // follows can start right away; the stale reply is dropped by the query check.
        loadingData = false;
        existData = true;
        contactsIsError.setVisibility(View.GONE);
        contactsSum.setVisibility(View.GONE);
    }


    /**
     * 创建联系人列表页面
     */
    public static ContactsListFragment newInstance(Bundle args) {
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True only when the last page has not arrived yet and no page request is outstanding.
     */
    public boolean loadable() {
        return existData && !loadingData;
    }

    /**
     * 获取联系人信息列表,加载页数以及模糊查询时调用
     */
    private void getData() {
        // Shows the loading bar. addList, noContactsParams or a failed type "1" reply hides it
        // again.
        loading_pb.setVisibility(View.VISIBLE);
        // Set before the request is sent so that repeated onScroll calls do not start a second
        // fetch. addList, noContactsParams or a failed page clears it when the answer arrives.
        loadingData = true;
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("pageSize", pageSize + "");
        // The pre-increment means page numbers start at 1 after initialize: the first call sends
        // "1", the next sends "2", and so on.
        hm.put("pageIndex", (++pageIndex) + "");
        hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
        hm.put("transType", "1");
        hm.put("mUnitID", mUnitID);
        hm.put("keywords", keywords);
        TransVo transvo = new TransVo("9102007001", hm);
        // Captures the query number at send time. If initialize runs before the reply (for
        // example, search A is sent as query 1, then search B makes query 2), A's reply sees 1 !=
        // 2 and is ignored.
        final int sent = query;
        HttpReqTask reqtask = new HttpReqTask(transvo, new ReceiveTransData() {
            public void execute(HashMap map) {
                if (sent == query)
                    ContactsListFragment.this.execute(map);
            }
        });
        reqtask.execute();
    }

    @Override
    public void execute(HashMap map) {
        // The screen was left (or rebuilt) before the reply came.
        if (getActivity() == null)
            return;
        // Replies from both the fragment's own requests and the filtered page callback arrive
        // here, so a single method handles every transType.
        String succeed = (String) map.get("succeed");
        if (succeed != null && succeed.equals("true")) {

            String transType = (String) map.get("transType");
            if ("1".equals(transType)) {																// 得到人员列表
                ArrayList list = (ArrayList) map.get("mContactList");
                addList(list);

            } else if ("2".equals(transType)) {														// 批量保存联系人
                batchSaveContacts(map);
            } else if ("0".equals(transType)) {														// 没有设置同步的参数
                noContactsParams();
            } else if ("3".equals(transType)) {														// 批量转发

                batchForwardContacts(map);

            } else if ("5".equals(transType)) {														// 设置模糊查询框提示
                setSearchValueHint(map);
            }

        } else {															// 请求失败时提示错误信息
            // A failed page ends its loading, and paging stops as for a missing list (addList) until
            // the next search.
            if ("1".equals(map.get("transType"))) {
                // A failed page request clears the loading bar and flag but also sets existData
                // false, so scrolling asks for nothing more until initialize resets it.
                loading_pb.setVisibility(View.GONE);
                loadingData = false;
                existData = false;
            }
            // The server's message is shown when present; otherwise a generic server error toast
            // appears.
            String message = (String) map.get("message");
            if (message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
            }

        }
    }


    private void setSearchValueHint(HashMap map) {
        // Replies to the type "5" request sent from search.
        String hintinfo = (String) map.get("hintinfo");
        searchText.setHint(hintinfo);
    }



    // 联系人转发的回调方法
    private void batchForwardContacts(HashMap map) {
        // contactsOrderList sets which fields are printed and in what order. Keys other than
        // mobile, telephone, email, qq and wechat are skipped.
        List batchForwardContactsList = (List) map.get("batchForwardContactsList");
        List contactsOrderList = (List) map.get("contactsOrderList");
        StringBuffer msg = new StringBuffer();

        int length = batchForwardContactsList.size();
        for (int i = 0; i < length; i++) {
            Map temporaryMap = (Map) batchForwardContactsList.get(i);
            String name = (String) temporaryMap.get("name");

            // Records where this person's block starts, so the check below can tell whether any
            // field was added after the name line.
            int personStart = msg.length();
            msg.append(name + "\n");

            for (int j = 0; j < contactsOrderList.size(); j++) {
                String key = (String) contactsOrderList.get(j);
                String value = (String) temporaryMap.get(key);
                // Empty values and the literal text "null" are skipped. Multiple values stored
                // with backticks, such as "123`456", are shown as "123,456".
                if (value != null && !"null".equals(value) && value.length() != 0) {
                    value = value.replaceAll("`", ",");
                    if ("mobile".equals(key)) {
                        msg.append("  " + getString(R.string.contacts_mobile) + ":" + value + "\n");
                    } else if ("telephone".equals(key)) {
                        msg.append("  " + getString(R.string.contacts_telephone) + ":" + value + "\n");
                    } else if ("email".equals(key)) {
                        msg.append("  " + getString(R.string.contacts_email) + ":" + value + "\n");
                    } else if ("qq".equals(key)) {
                        msg.append("  " + getString(R.string.contacts_qq) + ":" + value + "\n");
                    } else if ("wechat".equals(key)) {
                        msg.append("  " + getString(R.string.contacts_wechat) + ":" + value + "\n");
                    }
                }
            }

            // The block length is compared with the start plus the name plus its newline. For a
            // name "Li" starting at 0, the length stays 3 when no field was written, and the
            // empty-data note is then added.
            if (msg.length() == personStart + name.length() + 1)															// 说明这时关于当前人员有关转发的信息为空
                msg.append("  " + getString(R.string.contacts_data_isEmpty));
        }

        // "0" opens the SMS composer with the text as body and no recipient. Any other value, null
        // included, sends the text through a generic ACTION_SEND chooser.
        if ("0".equals(batchForward)) {										// 选择短信转发
            Uri smsToUri = Uri.parse("smsto:");
            Intent sms = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            sms.putExtra("sms_body", msg.toString());
            startActivity(sms);
        } else {
            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);

            myIntent.setType("plain/text");
            myIntent.putExtra(android.content.Intent.EXTRA_CC, "cc");
            myIntent.putExtra(Intent.EXTRA_TEXT, msg.toString());          //内容
            startActivity(myIntent);
        }
    }


    private void noContactsParams() {											// 当返回为 transType == "0"时执行
        // The list being added is always empty, so mContactlist does not change here.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        mContactlist.addAll(list);

        loading_pb.setVisibility(View.GONE);
        loadingData = false;
        // Shows the missing-parameters message in the error view and sets existData false, so no
        // more pages are requested.
        contactsIsError.setVisibility(View.VISIBLE);
        contactsIsErrorTV.setText(R.string.contacts_params_isEmpty);
        existData = false;
    }


    private void addList(ArrayList list) {
        // Each page reply ends the loading state first, before the row list is checked.
        loading_pb.setVisibility(View.GONE);
        loadingData = false;

        // A page with no list is treated as a server error and ends paging.
        if (list == null) {
            Toast.makeText(getActivity(), R.string.serverError, 1000).show();
            existData = false;
        } else {
            mContactlist.addAll(list);

            // An empty page has two meanings. If nothing has loaded yet, the error view is shown.
            // If rows are already there, the earlier page was the last one: paging stops and the
            // footer shows the total.
            if (list.size() == 0) {											// 这时来自服务端的实际人员数为0
                if (mContactlist.size() == 0) {							// 首次请求列表则数据为0
                    contactsIsError.setVisibility(View.VISIBLE);
                    existData = false;
                } else {
                    existData = false;
                    sumShow = true;
                    contactsSum.setVisibility(View.VISIBLE);
                    contactsSumTV.setText(getString(R.string.countperson).replace("{0}", String.valueOf(mContactlist.size())));
                }
            } else {														// listdata为>0
                adapter.notifyDataSetChanged();
                // A short page is the last one. With pageSize 10 and 23 contacts, the pages hold
                // 10, 10 and 3, and the third stops paging with "23" in the footer. With exactly
                // 20, a third, empty page is fetched and the empty-page branch above shows "20".
                if (list.size() < pageSize) {									// 列表不够一页的特殊状态
                    existData = false;
                    sumShow = true;
                    contactsSum.setVisibility(View.VISIBLE);
                    contactsSumTV.setText(getString(R.string.countperson).replace("{0}", String.valueOf(mContactlist.size())));
                }
            }
        }
    }


    /**
     * Builds one applyBatch call that inserts a raw contact for each person in the reply, together
     * with that person's data rows. Photos are attached afterwards from the batch results.
     */
    public void batchSaveContacts(HashMap map) {
        List savedContactsList = (List) map.get("savedContactsList");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // An empty or missing list only shows the empty-data toast; no insert is tried.
        if (savedContactsList != null && savedContactsList.size() != 0) {
            try {
                /*
                 * 用于从返回数据中提取a0100对应的通讯录中图片的路径
                 */
                ArrayList photoUrlList = new ArrayList();
                MyContactsOperation contactsOperation = new MyContactsOperation(getActivity());
                for (int i = 0; i < savedContactsList.size(); i++) {			// 遍历批量数据并组合insert
                    Map contantMap = (Map) savedContactsList.get(i);
                    Iterator it = contantMap.entrySet().iterator();

                    // Each person's data operations receive the index of that person's raw-contact
                    // insert within ops, so the rows built by MyContactsOperation can refer to the
                    // raw contact created earlier in the same batch.
                    int rawContactInsertIndex = ops.size();
                    // Null account type and name put the raw contact outside any sync account.
                    // withYieldAllowed lets the provider yield between contacts in a long batch.
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .withYieldAllowed(true).build());

                    while (it.hasNext()) {									// 遍历某个人的详细信息，组合成单条insert
                        Map.Entry entry = (Map.Entry) it.next();
                        String contantType = (String) entry.getKey();
                        String contantValue = (String) entry.getValue();
                        Map<String, Object> selectedMap;

                        // The "nbaseA0100" entry ties the saved person to the row kept in this
                        // fragment. The single-person path keeps it in mSelectedPersonMap, the
                        // list path in mSelectedContactMap, and its "photo" value is collected for
                        // the photo step.
                        if ("nbaseA0100".equals(contantType)) {
                            FragmentManagerUtil fManagerUtil = new FragmentManagerUtil(mFragmentManager);
                            if (fManagerUtil.findFragmentLast(ContactInfoFragment.class.getName())) {		// 当前显示的是联系人详情时
                                selectedMap = mSelectedPersonMap;
                            } else {										// 创建指定人员为联系人时
                                selectedMap = mSelectedContactMap;
                            }

                            // If the key is not in the chosen map, the entry is skipped entirely:
                            // no photo URL is added and none of its values go to the split below.
                            if (!selectedMap.containsKey(contantValue))
                                continue;

                            Map nbaseA0100ContantMap = (Map) selectedMap.get(contantValue);
                            String photoUrl = (String) nbaseA0100ContantMap.get("photo");

                            // URLs are added in the order the contacts are processed;
                            // insertPhotosByUris receives this list together with the URIs from
                            // the batch result.
                            photoUrlList.add(photoUrl);
                        }
                        // One field can hold several values separated by backticks; each one
                        // becomes its own operation, so "138`139" gives two phone rows.
                        String[] contantValues = contantValue.split("`");
                        for (int j = 0; j < contantValues.length; j++) {
                            if (contantValues[j] == null || "".equals(contantValues[j].trim())) {
                                continue;
                            } else {
                                // MyContactsOperation picks the row for each field type. When it
                                // returns null, no row is added for that value.
                                ContentProviderOperation contentProviderOperation = contactsOperation.getContentProviderOperation(contantType, rawContactInsertIndex, contantValues[j]);
                                if (contentProviderOperation != null)
                                    ops.add(contentProviderOperation);
                            }
                        }
                    }
                }
                // 如果成功，则会返回ContentProviderResult数组，每一个都包含执行成功了操作的资源URI
                ContentProviderResult[] contentProviderResult = getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                // The URIs come from the batch results, so photos are inserted only after
                // applyBatch has succeeded.
                ArrayList urisList = contactsOperation.getinsertPhotosUri(contentProviderResult);
                if (urisList != null) {
                    contactsOperation.insertPhotosByUris(urisList, photoUrlList);
                }

                Toast.makeText(getActivity(), getResources().getString(R.string.save) + getResources().getString(R.string.success), Toast.LENGTH_LONG).show();

            } catch (RemoteException e) {
                // Either batch failure skips the photo step and the success toast, and shows the
                // batch-save error instead.
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();

            } catch (OperationApplicationException e) {
                Toast.makeText(getActivity(), R.string.batch_save_contacts_error, Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached when the server's save reply carries no contacts.
            Toast.makeText(getActivity(), R.string.contacts_data_isEmpty, Toast.LENGTH_LONG).show();										// 当同步的联系人没有数据时
        }
    }
}
