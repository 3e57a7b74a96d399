/*
 * Lets the user record a check-in at their current position, using server requests that share one
 * transaction code and differ by transType. On create it asks the server (transType 8) for limits,
 * the phone binding state and the admin's common places. The reply starts a Baidu location fix,
 * which is matched first against common places by distance and then by how many nearby POIs
 * surround them; otherwise it falls back to the street address plus server-supplied places
 * (transType 9). Matches fill parallel name and POI lists shown in a text box or spinner; the save
 * menu item validates, runs the phone-binding checks, sends transType 0, and on success opens the
 * track list and closes.
 */
package com.pelderen.kq.checkin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.PreferencesUtil;
import com.pelderen.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckInSaveActivity extends HJSJBaseActionBarActivity implements ReceiveTransData
{
    private EditText mylocationEdit = null, checkInDescEdit = null;

    private Spinner mylocation_spinner = null;

    private PreferencesUtil preUtil = new PreferencesUtil(this);

    private LocationClient mLocationClient = null;

    private ArrayAdapter<String> mylocationAdapter;

    /**
     * Stays true until the transType 8 reply has been fully accepted and initLocation runs; while
     * true, saving only runs the phone-binding checks, which report why setup stopped.
     */
    private boolean isInitError = true;

    /**
     * The place that will be saved; set to the first list entry by refreshLocationShow and
     * replaced when the user picks another spinner row.
     */
    private MKPoiInfo userPoiInfo;

    /**
     * Admin-defined common places parsed from the transType 8 reply; empty means none are
     * configured.
     */
    private List<MKPoiInfo> userPoiInfoList = new ArrayList<MKPoiInfo>();

    /**
     * True when the fix matched a common place, or when no common places exist; a check-in at a
     * non-common place requires a remark.
     */
    private boolean isCommon;

    private boolean isLocationing;

    private boolean isLocationSucceed;

    /**
     * Time in milliseconds of the last accepted fix; saving is refused once it is five minutes
     * old.
     */
    private long locationDate = 0;

    private int locationLen, checkInDescLen;

    /**
     * Match distance compared against DistanceUtil results, from the server or 100 by default.
     */
    private double pointRadius;

    /**
     * Minimum count of nearby POIs within pointRadius of a common place for that place to match; 3
     * by default.
     */
    private int nearPoiNum;

    /**
     * Names shown to the user, kept index-aligned with spinnerPoiInfoList, so every add and clear
     * is done to both lists together.
     */
    private List<String> spinnerList = new ArrayList<String>();

    private List<MKPoiInfo> spinnerPoiInfoList = new ArrayList<MKPoiInfo>();

    private boolean onPhoneBind;

    /**
     * Device identifier and binding state from the server; phoneBindFlag "2" asks for confirmation
     * before binding, "1" requires the identifier to equal the one stored locally.
     */
    private String unique, phoneBindFlag;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_save);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // ///////////////////////////////初始化组件/////////////////////////////////////////
        mylocationEdit = (EditText)findViewById(R.id.mylocation);
        mylocationEdit.setEnabled(false);
        mylocationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
        mylocationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mylocation_spinner = (Spinner)findViewById(R.id.mylocation_spinner);
        mylocation_spinner.setAdapter(mylocationAdapter);
        // Spinner choices are copied into userPoiInfo and the hidden text box, so validation and
        // saving can read the edit box whichever widget is visible.
        mylocation_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                userPoiInfo = spinnerPoiInfoList.get(position);
                mylocationEdit.setText(spinnerList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                parent.setVisibility(View.VISIBLE);
            }
        });
        checkInDescEdit = (EditText)findViewById(R.id.checkInDesc);
        final TextView checkInDateText = (TextView)findViewById(R.id.checkInDate);
        timer = new Timer();

        // Timer tasks run on a background thread, so they only post a message; this handler,
        // created on the main thread, rewrites the clock text once a second.
        final Handler handler = new Handler()
        {

            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case 0:
                    StringBuffer date = new StringBuffer();
                    Calendar c = Calendar.getInstance();
                    date.append(c.get(Calendar.YEAR) + "-");
                    // Calendar months start at 0, so 1 is added: March gives 2 + 1 = 3, padded to
                    // "03".
                    date.append(add0(c.get(Calendar.MONTH) + 1) + "-");
                    date.append(add0(c.get(Calendar.DAY_OF_MONTH)) + " ");
                    date.append(add0(c.get(Calendar.HOUR_OF_DAY)) + ":");
                    date.append(add0(c.get(Calendar.MINUTE)) + ":");
                    date.append(add0(c.get(Calendar.SECOND)));
                    checkInDateText.setText("  " + date.toString());
                    break;

                default:
                    break;
                }
                super.handleMessage(msg);
            }

        };
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(task, 0, 1000);
        getLocationAndDescLenght();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the clock ticks and any running fix so neither keeps going after the screen
        // closes.
        timer.cancel();
        if (mLocationClient != null)
            mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * Left-pads a number to two digits: 7 becomes "07", 12 stays "12".
     */
    public String add0(int i)
    {
        return i < 10 ? "0" + i : i + "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kq_save_check_in, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
        case R.id.svae_check_in:
            // Saving runs here only when every check passes; under binding flag "2" the
            // confirmation dialog saves from its own button instead.
            if (checkInfoSuccess())
                saveCheckInData();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order and only the first failure is shown: fix in progress, fix failed, fix
     * older than five minutes (300000 ms, which also restarts locating), empty place, missing
     * remark for a non-common place, text too long, then phone binding.
     */
    private boolean checkInfoSuccess()
    {
        boolean isSuccess = false;
        if (isInitError)// 初始化异常
            isSuccess = checkPhoneBindSuccess();
        else
        {
            String textLocation = mylocationEdit.getText().toString();
            textLocation = textLocation != null ? textLocation : "";
            String textDesc = checkInDescEdit.getText().toString();// 备注
            textDesc = textDesc != null ? textDesc : "";
            if (isLocationing)
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInLocating, Toast.LENGTH_LONG).show();
            else if (!isLocationSucceed)
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_location_failed, Toast.LENGTH_LONG).show();
            else if (System.currentTimeMillis() - locationDate >= 1000 * 60 * 5)// 超过5分钟
            {
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInOvertime, Toast.LENGTH_LONG).show();
                startLocation();
            }
            else if (textLocation.length() == 0)
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInAddrNull, Toast.LENGTH_LONG).show();
            else if (textDesc.length() == 0 && !isCommon)// 非常用地点要写备注
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInDescNull, Toast.LENGTH_LONG).show();
            else if (Tools.getInstance().getCharacterNum(textLocation) >= locationLen || Tools.getInstance().getCharacterNum(textDesc) >= checkInDescLen)
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInTooLong, Toast.LENGTH_LONG).show();
            else if (onPhoneBind)
                isSuccess = checkPhoneBindSuccess();
            else
                isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Returns true only when flag "1" is set and the identifier matches the stored one. Flag "2"
     * returns false and shows a dialog whose OK stores the identifier locally and saves directly,
     * so the caller never saves twice.
     */
    private boolean checkPhoneBindSuccess()
    {
        boolean isSuccess = false;
        if(unique == null || unique.length() == 0)// 未设置唯一标识
            Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkin_not_unique, Toast.LENGTH_LONG).show();
        else if (!"1".equals(phoneBindFlag) && !"2".equals(phoneBindFlag))
            Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkin_phone_bind_error, Toast.LENGTH_LONG).show();
        else if ("2".equals(phoneBindFlag))
        {
            AlertDialog.Builder alertDialogBuild = new AlertDialog.Builder(this);
            alertDialogBuild.setCancelable(false);
            alertDialogBuild.setMessage(this.getString(R.string.kq_checkin_phone_bind));
            alertDialogBuild.setCancelable(false);
            alertDialogBuild.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    preUtil.putString("unique", unique);// 保存到本地
                    saveCheckInData();// 继续签到
                }
            });
            alertDialogBuild.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            alertDialogBuild.show();
        }
        else if(!unique.equals(preUtil.getString("unique"))) // 和上次绑定的手机不一致
           Toast.makeText(CheckInSaveActivity.this, R.string.phone_invalid, Toast.LENGTH_LONG).show();
        else
            isSuccess = true;
        return isSuccess;
    }

    /**
     * 签到前获取一些常量值
     */

    private void getLocationAndDescLenght()
    {

        // transType 8 fetches the limits, binding state and common places; the reply arrives in
        // execute.
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("transType", "8");

        TransVo transvo = new TransVo("9102002101", hm);

        HttpReqTask reqtask = new HttpReqTask(transvo, this);

        reqtask.execute();

    }

    /**
     * 没有找到想要获取当前地址
     */

    private void getcheckOutInfoWithLocation(BDLocation location)
    {

        // Sends the fix as "longitude,latitude" with transType 9 so the server can return more
        // named places nearby, which execute appends to the lists.
        HashMap<String, String> hm = new HashMap<String, String>();

        hm.put("transType", "9");
        String locationStr = location.getLongitude() + "," +location.getLatitude();
        hm.put("location", locationStr);
        TransVo transvo = new TransVo("9102002101", hm);

        HttpReqTask reqtask = new HttpReqTask(transvo, this);

        reqtask.execute();

    }

    private void saveCheckInData()
    {

        HashMap<String, String> hm = new HashMap<String, String>();
        // transType 0 stores the check-in; its success reply opens the track list.
        hm.put("transType", "0");
        hm.put("mylocation", mylocationEdit.getText().toString());

        String checkInDesc = checkInDescEdit.getText().toString();
        checkInDesc = checkInDesc != null ? checkInDesc : "";
        hm.put("checkInDesc", checkInDesc);
        // With binding on, flag "2" only reaches this save through the confirmation dialog, so "1"
        // travels with the save that follows that confirmation.
        if(onPhoneBind && "2".equals(phoneBindFlag))
            hm.put("phoneBindFlag", "1");
        // isCommon is sent only when common places exist; without them every place counts as
        // common locally and the field is omitted.
        if(userPoiInfoList.size() >= 1)// 设置了常用地点才计算
        {
            if(isCommon)
                hm.put("isCommon", "1");
                else
                    hm.put("isCommon", "0");
        }
        
        // GeoPoint keeps microdegrees, so dividing by 1E6 restores degrees: 31230400 becomes
        // "31.2304".
        String longitude = userPoiInfo.pt.getLongitudeE6() / 1E6 + "";
        String latitude = userPoiInfo.pt.getLatitudeE6() / 1E6 + "";
        hm.put("longitude", longitude);
        hm.put("latitude", latitude);
        TransVo transvo = new TransVo("9102002101", hm);

        HttpReqTask reqtask = new HttpReqTask(transvo, this);

        reqtask.execute();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void execute(HashMap map)
    {
        // Replies are handled only when executeFilter returns true; each branch matches the
        // transType of the request that produced it.
        if (Tools.getInstance().executeFilter(map, this))
        {
            String transType = (String)map.get("transType");
            if ("0".equals(transType))
            {
                Toast.makeText(this, R.string.kq_CkeckIn_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setClass(this, LocusListActivity.class);
                startActivity(intent);
                finish();
            }
            else if ("8".equals(transType))
            {
                String num = (String)map.get("nearPoiNum");
                // Missing or empty values fall back to 3 POIs and a radius of 100.
                nearPoiNum = num != null && num.length() != 0 ? Integer.parseInt(num) : 3;
                String radius = (String)map.get("pointRadius");
                pointRadius = radius != null && radius.length() != 0 ? Double.parseDouble(radius) : 100.00;
                locationLen = Integer.parseInt((String)map.get("locationLen"));
                checkInDescLen = Integer.parseInt((String)map.get("checkInDescLen"));
                // With binding on, a missing identifier or a flag other than "1" or "2" ends setup
                // here, leaving isInitError true and locating never started.
                if("true".equals(map.get("onPhoneBind")))
                {
                    onPhoneBind = true;
                    unique = (String)map.get("unique");
                    if(unique == null || unique.length() == 0)// 未设置唯一标识
                    {
                        isInitError = true;
                        Toast.makeText(this, R.string.kq_checkin_not_unique, Toast.LENGTH_LONG).show();
                        return;
                    }
                    phoneBindFlag = (String)map.get("phoneBindFlag");
                    if(!"1".equals(phoneBindFlag) && !"2".equals(phoneBindFlag))
                    {
                        isInitError = true;
                        Toast.makeText(this, R.string.kq_checkin_phone_bind_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                String checkInPoints = (String)map.get("checkInPoints");
                if (checkInPoints != null && checkInPoints.length() > 0)
                {
                    userPoiInfoList.clear();
                    // Points arrive as "lng,lat;lng,lat" with names in the same order in
                    // pointNames, e.g. "116.40,39.90;121.47,31.23" and "A;B"; a point that does
                    // not split into two parts is skipped, and names are still taken by index i so
                    // the pairing holds.
                    String[] points = checkInPoints.split(";");
                    String pointNames = (String)map.get("pointNames");
                    String[] names = pointNames.split(";");
                    for (int i = 0; i < points.length; i++)
                    {
                        String[] pointsStr = points[i].split(",");
                        if (pointsStr.length == 2)
                        {
                            double longitude = Double.parseDouble(pointsStr[0]);
                            double latitude = Double.parseDouble(pointsStr[1]);
                            // GeoPoint takes latitude first, both in microdegrees.
                            GeoPoint geoPoint = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
                            MKPoiInfo poiInfo = new MKPoiInfo();
                            poiInfo.pt = geoPoint;
                            poiInfo.name = names[i];
                            userPoiInfoList.add(poiInfo);
                        }
                    }
                }

                // Locating starts only after the limits and common places are known, since
                // matching uses them.
                initLocation();
            }
            else if ("9".equals(transType)){
                
                // Server places are appended after the address entries already in the lists, then
                // the display is rebuilt.
                ArrayList<Map> otherPoints = (ArrayList<Map>)map.get("checkOutInfo");
                for(Map item:otherPoints){
                    String location = (String)item.get("location");
                    String[] pointsStr = location.split(",");
                    if(pointsStr.length == 2){
                        double longitude = Double.parseDouble(pointsStr[0]);
                        double latitude = Double.parseDouble(pointsStr[1]);
                        MKPoiInfo poiInfo = new MKPoiInfo();
                        poiInfo.pt = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
                        poiInfo.name = (String)item.get("name");
                        spinnerPoiInfoList.add(poiInfo);
                        spinnerList.add(poiInfo.name);
                    }
                }
                
                refreshLocationShow();
                
            }
        }
    }

    private void initLocation()
    {
        // Clearing this marks setup as complete, so saving now runs the full checks.
        isInitError = false;
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
         option.setAddrType("all");
         option.setCoorType("bd09ll");
         option.disableCache(true);//禁止缓存
        // Up to 15 POIs within 1000 metres are delivered to onReceivePoi when requestPoi is
        // called.
        option.setPoiNumber(15); // 最多返回POI个数,这里最多15个
        option.setPoiDistance(1000); // poi查询距离1000米以内
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        mLocationClient.setLocOption(option);
        this.startLocation();
    }

    /**
     * Resets all fix state before each attempt, both at setup and when a five-minute-old fix
     * forces a retry, so stale entries and a stale isCommon never carry over.
     */
    private void startLocation()
    {
        isCommon = false;
        isLocationing = true;
        isLocationSucceed = false;
        spinnerList.clear();
        spinnerPoiInfoList.clear();
        mylocationEdit.setVisibility(View.VISIBLE);
        mylocation_spinner.setVisibility(View.GONE);
        mylocationEdit.setText(null);
        mylocationEdit.setHint(R.string.kq_checkInLocating);
        checkInDescEdit.setHint(R.string.kq_checkInDesc);
        mLocationClient.start();
    }

    public class MyLocationListener implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location != null)
                Log.v("定位位置", "addr:" + location.getAddrStr() + ";lontitude:" + location.getLongitude() + ";latitude:" + location.getLatitude());
            // Locating ends even on failure; isLocationSucceed stays false, so saving reports a
            // failed fix.
            isLocationing = false;
            // A null result or a coordinate equal to Double.MIN_VALUE is treated as no fix.
            if (location == null || location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE)
            {
                Toast.makeText(CheckInSaveActivity.this, R.string.kq_checkInLocatingError, Toast.LENGTH_LONG).show();// 定位出错
                return;
            }
            onReceiveCheckLocation(location);
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation)
        {
            // With no POIs the address of the fix becomes the entry and the server is asked for
            // its own nearby places; the display is refreshed from the transType 9 reply.
            if (!poiLocation.hasPoi())
            {
                MKPoiInfo poiInfo = new MKPoiInfo();
                poiInfo.pt = new GeoPoint((int)(poiLocation.getLatitude() * 1E6), (int)(poiLocation.getLongitude() * 1E6));
                poiInfo.name = poiLocation.getAddrStr();
                List<MKPoiInfo> poiList = new ArrayList<MKPoiInfo>();
                poiList.add(poiInfo);
                spinnerList.add(poiInfo.name);
                spinnerPoiInfoList.add(poiInfo);
                for (MKPoiInfo poi : poiList)
                {
                    spinnerList.add(poi.name);
                    spinnerPoiInfoList.add(poi);
                }
                getcheckOutInfoWithLocation(poiLocation);
                return;
            }
            onReceiveCheckPoi(poiLocation);

        }

    }

    /**
     * 接收到定位，查询常用地点
     * 
     * @param location
     */
    private void onReceiveCheckLocation(BDLocation location)
    {
        // The fix time is stamped before matching, whatever the outcome, and backs the five-minute
        // check.
        locationDate = System.currentTimeMillis();
        if (userPoiInfoList.size() != 0)
        {
            for (MKPoiInfo poiInfo : userPoiInfoList)
            {
                GeoPoint locationPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
                // Example: with pointRadius 100, a common place 80 away is offered, one 120 away
                // is not.
                if (DistanceUtil.getDistance(poiInfo.pt, locationPoint) <= pointRadius)
                {
                    spinnerList.add(poiInfo.name);
                    spinnerPoiInfoList.add(poiInfo);

                }
            }
            // Any direct match counts as a common check-in; otherwise the nearby POIs decide.
            if (spinnerList.size() >= 1)
            {
                isCommon = true;
                refreshLocationShow();
                return;
            }
            else
            {
                mLocationClient.requestPoi();
                return;
            }
        }
        // With no common places configured every place counts as common, so no remark is needed,
        // and POIs are fetched only to name the spot.
        isCommon = true;// 管理员没有设置常用地点
        mLocationClient.requestPoi();
    }

    @SuppressWarnings("unchecked")
    private void onReceiveCheckPoi(BDLocation poiLocation)
    {
        Gson gson = new Gson();
        // The POI text is JSON whose "p" array holds objects with "x" as longitude, "y" as
        // latitude and "name".
        HashMap<String, ArrayList<Map<String, String>>> poiInfo = gson.fromJson(poiLocation.getPoi(), HashMap.class);
        ArrayList<Map<String, String>> pois = poiInfo.get("p");
        Log.i("搜周边处理:", poiLocation.getPoi());
        List<MKPoiInfo> poiList = new ArrayList<MKPoiInfo>();
        for (int i = 0; i < pois.size(); i++)
        {
            Map<String, String> poi = pois.get(i);
            double longitude = Double.parseDouble(poi.get("x"));
            double latitude = Double.parseDouble(poi.get("y"));
            MKPoiInfo nearbyPoi = new MKPoiInfo();
            nearbyPoi.pt = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
            nearbyPoi.name = poi.get("name");
            poiList.add(nearbyPoi);
        }
        // A common place matches when enough POIs around the fix also lie near it: with nearPoiNum
        // 3 and pointRadius 100, four POIs within 100 of place A give hit 4, so A is offered.
        for (MKPoiInfo commonPoint : userPoiInfoList)
        {
            int hit = 0;
            for (MKPoiInfo poi : poiList)
            {
                if (DistanceUtil.getDistance(commonPoint.pt, poi.pt) <= pointRadius)
                    hit++;
            }
            if (hit >= nearPoiNum)
            {
                spinnerList.add(commonPoint.name);
                spinnerPoiInfoList.add(commonPoint);
            }
        }

        // No match: the street address followed by every POI becomes the choice list, isCommon
        // stays false, and the server is asked for more places.
        if (spinnerList.size() < 1)
        {
            MKPoiInfo addressPoi = new MKPoiInfo();
            addressPoi.pt = new GeoPoint((int)(poiLocation.getLatitude() * 1E6), (int)(poiLocation.getLongitude() * 1E6));
            addressPoi.name = poiLocation.getAddrStr();
            poiList.add(addressPoi);
            spinnerList.add(addressPoi.name);
            spinnerPoiInfoList.add(addressPoi);

            for (MKPoiInfo poi : poiList)
            {
                spinnerList.add(poi.name);
                spinnerPoiInfoList.add(poi);
            }
            getcheckOutInfoWithLocation(poiLocation);
        }
        else
        {
            isCommon = true;
            refreshLocationShow();
        }
    }

    /**
     * Nothing changes while the lists are empty; otherwise the client is stopped, the fix marked
     * successful and the first entry selected.
     */
    private void refreshLocationShow()
    {
        if (spinnerPoiInfoList.size() > 0)
        {
            mLocationClient.stop();
            isLocationSucceed = true;
            userPoiInfo = spinnerPoiInfoList.get(0);
            mylocationEdit.setText(spinnerList.get(0));
            // A single entry appears in the text box, editable only for a non-common place so the
            // user can correct the address.
            if (spinnerPoiInfoList.size() == 1)
            {
                mylocationEdit.setText(userPoiInfo.name);
                mylocationEdit.setVisibility(View.VISIBLE);
                mylocation_spinner.setVisibility(View.GONE);
                if (!isCommon)
                {
                    mylocationEdit.setEnabled(true);
                    mylocationEdit.setHint(R.string.kq_checkInAddrNull);
                }
            }
            else
            // 从下拉列表中选择地点
            {
                // Several entries use the spinner; the adapter wraps spinnerList, so it is told
                // the data changed and row 0 is selected explicitly.
                mylocationEdit.setVisibility(View.GONE);
                mylocation_spinner.setVisibility(View.VISIBLE);
                mylocationAdapter.notifyDataSetChanged();
                mylocation_spinner.setSelection(0, true);
            }
            // The remark hint then signals that a remark is required for this place.
            if (!isCommon)
            {
                checkInDescEdit.setHint(R.string.kq_checkin_not_common);
            }
        }

    }
}
