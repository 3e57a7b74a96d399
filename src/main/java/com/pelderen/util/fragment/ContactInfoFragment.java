/*
 * Shows one person's contact card. onCreateView inflates the layout, binds the views, hides the
 * contacts list that the host activity's container holds, and sends a request built from the
 * "nbase" and "a0100" arguments. The parsed reply comes back through execute. execute fills in the
 * name, position, unit and photo, and turns each contact entry into one or two rows in
 * mContactlist, which the SimpleAdapter shows. Tapping a row starts a dial, SMS or mail intent,
 * chosen by its contactType and img. onDestroy shows the hidden list again.
 */
package com.pelderen.util.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ReceiveTransData so the HttpReqTask created in getData can hand its reply to execute.
 */
public class ContactInfoFragment extends Fragment implements ReceiveTransData {
    private SimpleAdapter mContactAdapter;
    private TextView nameText = null;
    private TextView pos_nameText = null;
    private TextView unit_dept_nameText = null;
    private ImageView photo = null;
    private TextView isEmpty = null;
    private LinearLayout loading = null;
    /**
     * The adapter is built on this same list object, so it is cleared and appended to, never
     * replaced; otherwise the adapter would keep showing a stale list.
     */
    private List<Map<String, Object>> mContactlist = new ArrayList<Map<String, Object>>();
    private ListView listview = null;
    /**
     * Set in onCreateView and read in onDestroy, so the list that was hidden while the card is
     * open is shown again when the card goes away.
     */
    View contactsListFragmentView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the sendsms
        // item would stay visible.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu already holds the host's items. Each one is checked by id, and only the sendsms
        // item is hidden while this card is shown.
        int menuSize = menu.size();
        for (int i = 0; i < menuSize; ++i) {
            MenuItem item = menu.getItem(i);

            if (R.id.sendsms == item.getItemId()) {
                item.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    // 创建一个ContactInfoFragment实例的方法
    public static ContactInfoFragment newInstance(Bundle bundle) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.contact_one, container,
                false);
        initContactUI(rootview);
        // 添加隐藏通讯录列表
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(
                R.id.fragment_container);

        if (frameLayout != null) {
            // Only the container's first child is searched. The view with id contact_fragment is
            // hidden so the card stands in place of the list.
            contactsListFragmentView = frameLayout.getChildAt(0).findViewById(
                    R.id.contact_fragment);

            if (contactsListFragmentView != null) {
                contactsListFragmentView.setVisibility(View.GONE);
            }
        }

        // This must run after initContactUI, because getData and execute use the loading, listview
        // and text views bound there.
        getData(); // 获取数据
        return rootview;
    }

    private void initContactUI(View rootview) {
        // 员工姓名
        nameText = (TextView) rootview.findViewById(R.id.name);
        nameText.setText("");

        // 职位
        pos_nameText = (TextView) rootview.findViewById(R.id.pos_name);
        pos_nameText.setText("");

        // 所属机构
        unit_dept_nameText = (TextView) rootview
                .findViewById(R.id.unit_dept_name);
        unit_dept_nameText.setText("");

        // 照片
        photo = (ImageView) rootview.findViewById(R.id.photo);

        // 数据为空时显示
        isEmpty = (TextView) rootview.findViewById(R.id.isEmpty);

        // 正在加载
        loading = (LinearLayout) rootview.findViewById(R.id.loading);

        // 联系方式
        listview = (ListView) rootview.findViewById(R.id.contactlistview);
        // 创建一个Adapter的实例
        // A view made again (back from the back stack) asks again, so the rows start empty.
        mContactlist.clear();
        // The "content" value goes into the action_content text. The "img" value is a drawable
        // resource id, which SimpleAdapter sets as the flag_imageView image.
        mContactAdapter = new SimpleAdapter(getActivity(), mContactlist,
                R.layout.emp_contact_listitem, new String[]{"content", "img"},
                new int[]{R.id.action_content, R.id.flag_imageView});
        // 设置Adapter
        listview.setAdapter(mContactAdapter);
        // 设置监听列表项的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ListView listView = (ListView) parent;
                // Rows are the maps built in execute. A phone number gives two rows with
                // contactType "mobile" and the same content, so img is what tells the dial row
                // from the SMS row.
                Map map = (Map) listView.getItemAtPosition(position);
                String content = (String) map.get("content");
                String contactType = (String) map.get("contactType");
                if (contactType != null) {

                    // 点击手机
                    if (contactType.equals("mobile")) {
                        int img = (Integer) map.get("img");
                        if (img == R.drawable.mobile) { // 电话
                            // ACTION_CALL places the call directly rather than opening the dialer.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri phoneToUri = Uri.parse("tel:" + content);
                            intent.setData(phoneToUri);
                            view.getContext().startActivity(intent);
                        } else if (img == R.drawable.sms) { // 短信
                            Uri smsToUri = Uri.parse("smsto:" + content);
                            Intent intent = new Intent(
                                    Intent.ACTION_SENDTO, smsToUri);
                            // An empty body opens the messaging app addressed to the number, with
                            // no text filled in.
                            intent.putExtra("sms_body", "");
                            startActivity(intent);
                        }
                        // 点击email
                    } else if (contactType.equals("email")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:" + content));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(intent);

                        // 点击QQ
                    } else if (contactType.equals("qq") || contactType.equals("qq")) {

                        // 点击即时沟通
                    } else if (contactType.equals("private_chat")) {
                        // A chat row only writes a log entry; no screen is opened.
                        Log.v("jishi", "即时");

                        // 点击固话
                    } else if (contactType.equals("telephone")) {
                        // A landline is dialled the same way as the mobile dial row.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri phoneToUri = Uri.parse("tel:" + content);
                        intent.setData(phoneToUri);
                        view.getContext().startActivity(intent);
                    }
                }
            }

        });
    }

    /**
     * 通过网络获取数据
     */
    private void getData() {
        // The spinner shows and the list stays hidden until execute handles the reply.
        loading.setVisibility(View.VISIBLE); // 正在加载
        listview.setVisibility(View.GONE); // 隐藏列表
        HashMap<String, String> params = new HashMap<String, String>();
        String nbase = getArguments().getString("nbase");
        String a0100 = getArguments().getString("a0100");
        params.put("a0100", a0100); // 人员编号
        params.put("nbase", nbase); // 人员库
        params.put("transType", "4");
        // The server address and port are joined as "url:port" and sent for building the photo
        // address.
        params.put("photoUrl", ApplicationEx.url + ":" + ApplicationEx.port); // 照片


        // The request is keyed by this transaction code with transType "4". Passing this makes the
        // fragment the receiver of the reply.
        TransVo transVo = new TransVo("9102007001", params);
        HttpReqTask reqTask = new HttpReqTask(transVo, this);
        reqTask.execute();
    }

    @Override
    public void execute(HashMap map) {
        // The user has left the card before the reply came.
        if (getActivity() == null)
            return;
        // Only the exact string "true" counts as success. A missing or different value takes the
        // failure branch.
        String succeed = (String) map.get("succeed");
        if (succeed != null && succeed.equals("true")) { // 成功
            ArrayList<Map> contactInfoList = (ArrayList) map
                    .get("contactInfoList");
            Map personInfoMap = (Map) map.get("personInfoMap");
            nameText.setText((String) personInfoMap.get("name"));
            pos_nameText.setText((String) personInfoMap.get("pos_name"));
            unit_dept_nameText.setText((String) personInfoMap
                    .get("unit_dept_name"));

            // 照片的网络地址
            String photoURL = (String) personInfoMap.get("photo");
            // With a missing or empty photo address, the ImageView keeps whatever the layout gave
            // it.
            if (photoURL != null && photoURL.length() != 0) {
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                // A non-null bitmap returned here is shown at once. Otherwise the default photo is
                // set, and the callback replaces it when the loaded bitmap arrives.
                Bitmap cachedImage = asyncImageLoader.loadBitmap(
                        photoURL, new AsyncImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap imageBitmap,
                                                    String imageUrl) {
                                photo.setImageBitmap(imageBitmap);
                            }
                        });
                if (cachedImage == null) { // 显示默认头像
                    photo.setImageResource(R.drawable.photo);
                } else {
                    photo.setImageBitmap(cachedImage);
                }
            }

            if (contactInfoList != null) { // 如果有数据
                if (contactInfoList.size() != 0) {
                    for (Map contactInfo : contactInfoList) {
                        String contactType = (String) contactInfo
                                .get("contactType");
                        if (contactType != null) {
                            // Types not matched below keep img 0, yet their row is still added.
                            int img = 0;
                            if (contactType.equals("mobile")) {
                                // 手机号同时显示拨号和发送短信两项，这里先加上拨号项
                                img = R.drawable.sms; // 发送短信
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                map2.put("img", R.drawable.mobile);
                                map2.put("contactType", contactType);
                                String content = (String) contactInfo
                                        .get("content");
                                map2.put("content", content);
                                mContactlist.add(map2);
                            } else if (contactType.equals("email")) {
                                img = R.drawable.email;
                                ApplicationEx app = (ApplicationEx) getActivity()
                                        .getApplication();
                                User user = app.getUserview();
                                // The chat row appears only when the user holds function "0K0103"
                                // and has a non-empty chat token. It carries the email entry's
                                // content.
                                if (user.hasTheFunction("0K0103", null)) {
                                    String token = app.getUserview()
                                            .getRongCloudToken(); // 获取聊天的 token 标示
                                    if (token != null && token.length() >= 1) {
                                        Map<String, Object> map2 = new HashMap<String, Object>();
                                        map2.put("img", R.drawable.private_chat);
                                        map2.put("contactType", "private_chat");
                                        String content = (String) contactInfo
                                                .get("content");
                                        map2.put("content", content);
                                        mContactlist.add(map2);
                                    }
                                }
                            } else if (contactType.equals("qq")) {
                                img = R.drawable.qq;
                            } else if (contactType.equals("wechat")) {
                                img = R.drawable.wechat;
                            } else if (contactType.equals("telephone")) {
                                img = R.drawable.phone;
                            }
                            // The map from the reply is changed in place and added to the list as
                            // it is, so it keeps any other keys it came with.
                            contactInfo.put("img", img);
                            mContactlist.add(contactInfo);
                        }
                    }
                    // 通知 adapter 数据改变
                    mContactAdapter.notifyDataSetChanged();
                } else { // 无数据
                    // An empty list from a successful reply shows the isEmpty text instead of
                    // rows.
                    listview.setVisibility(View.GONE);
                    isEmpty.setVisibility(View.VISIBLE);
                }
            } else { // 通讯录数据错误
                // A successful reply without contactInfoList is treated as a server error.
                Toast.makeText(getActivity(),
                        R.string.serverError, Toast.LENGTH_SHORT)
                        .show();
                isEmpty.setText(R.string.serverError);
                listview.setVisibility(View.GONE);
                isEmpty.setVisibility(View.VISIBLE);
            }
        } else { // 失败
            // The server's message is preferred. Without one, the generic serverError string is
            // shown, both as a toast and in isEmpty.
            String errorMsg = (String) map.get("message");
            if (errorMsg != null) {
                Toast.makeText(getActivity(), errorMsg,
                        Toast.LENGTH_SHORT).show();
                isEmpty.setText(errorMsg);
            } else {
                Toast.makeText(getActivity(),
                        R.string.serverError, Toast.LENGTH_SHORT)
                        .show();
                isEmpty.setText(R.string.serverError);
            }
            listview.setVisibility(View.GONE);
            isEmpty.setVisibility(View.VISIBLE);
        }

        // This runs on every branch, so the spinner never stays up after a reply.
        loading.setVisibility(View.GONE); // 隐藏加载
        listview.setVisibility(View.VISIBLE); // 显示列表

    }

    // 该回调方法在当前 fragment 被销毁时调用
    @Override
    public void onDestroy() {
        // This undoes the hiding done in onCreateView. When no list was found, the reference is
        // null and nothing changes.
        if (contactsListFragmentView != null) {
            contactsListFragmentView.setVisibility(View.VISIBLE);
        }
        super.onDestroy();
    }

}
