/*
 * Shows one reported track point on a Baidu map, with the point's coordinates and details passed
 * in as string extras on the launching intent. onCreate sets up the map manager and view, then
 * reads those extras. showOverlay turns the coordinates into a single marker and centres the map
 * on it; absent or unparseable coordinates only produce a toast. Tapping the marker opens a detail
 * dialog built from the stored fields. The lifecycle methods pause, resume and destroy the map
 * view and the manager together.
 */
package com.pelderen.kq.checkin;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;

/**
 * 描述：轨迹上报地图定位类
 */
public class LocusLocationActivity extends HJSJBaseActionBarActivity {
    private static final String TAG = "LocusLocationActivity";
    /**
     * Map engine created in onCreate before the layout is set; onPause stops it, onResume starts
     * it and onDestroy destroys it.
     */
    private BMapManager mBMapMan = null;
    private MapView mMapView = null;
    private MapController mMapController = null;

    /**
     * Values copied from intent extras in onCreate; the marker's tap handler reads them later to
     * fill the detail dialog.
     */
    private String latitudeStr;// 纬度
    private String longitudeStr;// 经度
    private String title;// 标题
    private String addr;// 位置
    private String date;// 日期
    private String time;// 时间
    private String desc;// 描述
    private String iscommon;// 是否公开

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBMapMan = new BMapManager(getApplication());
        // 注意：请在使用setContentView前初始化BMapManager对象，否则会报错
        mBMapMan.init(null);
        setContentView(R.layout.activity_check_in);
        mMapView = (MapView) findViewById(R.id.bmapsView);
        // 设置启用内置的缩放控件
        mMapView.setBuiltInZoomControls(true);
        mMapController = mMapView.getController();
        // Zoom is set before any point is shown, so animateTo in showOverlay centres on the marker
        // at this level.
        mMapController.setZoom(18.0f);
        Intent intent = this.getIntent();
        // Each extra is cast to String, so a missing key leaves the field null and a non-string
        // value under a key throws ClassCastException.
        latitudeStr = (String) intent.getSerializableExtra("latitude");
        longitudeStr = (String) intent.getSerializableExtra("longitude");
        addr = (String) intent.getSerializableExtra("addr");
        date = (String) intent.getSerializableExtra("date");
        time = (String) intent.getSerializableExtra("time");
        title = (String) intent.getSerializableExtra("title");
        desc = (String) intent.getSerializableExtra("desc");
        iscommon = (String) intent.getSerializableExtra("iscommon");
        intent.removeExtra("latitude");
        intent.removeExtra("longitude");
        intent.removeExtra("location");
        // 构造轨迹上报位置的信息浮层
        if (latitudeStr != null && longitudeStr != null) {
            showOverlay(latitudeStr, longitudeStr);
        } else {
            String resultStr = getResources().getString(R.string.invalid)
                    + getResources().getString(R.string.kq_checkInAddr);
            Toast.makeText(this, resultStr, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 添加标注点覆盖物
     * @param latitudeStr
     * @param longitudeStr
     */
    private void showOverlay(String latitudeStr, String longitudeStr) {
        try {
            // Degrees are scaled by a million and truncated to int microdegrees: a longitude of
            // 116.404 becomes 116404000. Latitude is the first GeoPoint argument.
            int lonCoord = (int) (Double.parseDouble(longitudeStr) * 1E6);
            int latCoord = (int) (Double.parseDouble(latitudeStr) * 1E6);
            GeoPoint p = new GeoPoint(latCoord, lonCoord);
            Drawable drawable = getResources().getDrawable(
                    R.drawable.ic_map_mark_1);
            OverlayItem item1 = new OverlayItem(p, "item1", "item1");
            MyOverlay itemOverlay = new MyOverlay(drawable, mMapView);
            itemOverlay.addItem(item1);
            // Clearing first keeps exactly one marker on the map, and refresh redraws the view so
            // the new overlay appears.
            mMapView.getOverlays().clear();
            mMapView.getOverlays().add(itemOverlay);
            mMapView.refresh();
            if (mMapController != null) {
                mMapController.animateTo(p);
            }
        } catch (NumberFormatException e) {
            String resultStr = getResources().getString(R.string.invalid)
                    + getResources().getString(R.string.kq_checkInAddr);
            Toast.makeText(this, resultStr, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            String resultStr = getResources().getString(R.string.invalid)
                    + getResources().getString(R.string.kq_checkInAddr);
            Toast.makeText(this, resultStr, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 地图Overlay
     * @ClassName: MyOverlay
     */
    class MyOverlay extends ItemizedOverlay<OverlayItem> {

        public MyOverlay(Drawable marker, MapView mapView) {
            super(marker, mapView);
        }

        @Override
        protected boolean onTap(int index) {
            // Any index opens the same dialog because only one item is added; date and time are
            // joined with a space into one field.
            DialogFragment detailFragment = new LocusDetailDialogFragment(title,
                    addr, date + " " + time, desc, iscommon);
            detailFragment.setStyle(DialogFragment.STYLE_NORMAL, 0);
            detailFragment.show(getSupportFragmentManager(), "dialog");
            return true;
        }

        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            // The base handling runs, but false is returned whatever it yields.
            super.onTap(pt, mapView);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The overlays are cleared and the view destroyed before the manager is destroyed, the
        // reverse of the order they were set up in onCreate.
        mMapView.getOverlays().clear();
        mMapView.destroy();
        if (mBMapMan != null) {
            mBMapMan.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Undone by onResume: the view resumes and the manager starts again.
        mMapView.onPause();
        if (mBMapMan != null) {
            mBMapMan.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The view is resumed before the manager is started.
        mMapView.onResume();
        if (mBMapMan != null) {
            mBMapMan.start();
        }
        super.onResume();
    }
}
