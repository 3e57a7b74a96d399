/*
 * Stand-in for the Baidu location SDK, written for this project. The fix comes from the
 * platform's LocationManager (GPS when the option opens it, and the network provider): the first
 * update after start(). The address and the nearby places come from the platform's Geocoder (a
 * fix it knows no address for is named by its coordinates, "longitude,latitude").
 * Listeners are called on the main thread; with no provider enabled, or no permission, the fix
 * is Double.MIN_VALUE.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Counts start() and stop() calls, so an answer for an older request is dropped. */
    private int request;
    private Location fix;
    private String fixAddress;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            locationManager.removeUpdates(this);
            deliverFix(location, request);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts (or starts again) one location request; its answer goes to onReceiveLocation. */
    public void start() {
        locationManager.removeUpdates(updates);
        started = true;
        int current = ++request;
        List<String> providers = new ArrayList<String>();
        // The fix comes from the platform's GPS and network providers, so its coordinates are the
        // platform's WGS84 ones and are never converted; the Baidu SDK does its own positioning
        // and reports in the coordinate type set on its option.
        if (option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            if (providers.isEmpty()) {
                deliverFix(null, current);
                return;
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(updates);
            deliverFix(null, current);
        }
    }

    public void stop() {
        started = false;
        request++;
        locationManager.removeUpdates(updates);
    }

    /** Looks up the places near the last fix; the answer goes to onReceivePoi. */
    public void requestPoi() {
        if (!started || fix == null) {
            return;
        }
        final Location around = fix;
        final String address = fixAddress;
        final int current = request;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String poi = findPlaces(around);
                final String addr = address != null ? address : findAddress(around);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != request) {
                            return;
                        }
                        BDLocation location = new BDLocation(around.getLatitude(), around.getLongitude(), addr, poi);
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceivePoi(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    /** Finds the fix's address off the main thread, then hands the fix to the listeners. */
    private void deliverFix(final Location location, final int current) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = location != null && "all".equals(option.addrType) ? findAddress(location) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != request) {
                            return;
                        }
                        BDLocation result;
                        if (location == null) {
                            result = new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
                        } else {
                            fix = location;
                            fixAddress = address;
                            result = new BDLocation(location.getLatitude(), location.getLongitude(), address, null);
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(result);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    private String findAddress(Location location) {
        StringBuilder text = new StringBuilder();
        for (Address address : geocode(location, 1)) {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(address.getAddressLine(i));
            }
        }
        return text.length() > 0 ? text.toString() : location.getLongitude() + "," + location.getLatitude();
    }

    /** The places the Geocoder knows near location, within the option's distance, as JSON. */
    private String findPlaces(Location location) {
        GeoPoint here = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        JSONArray places = new JSONArray();
        try {
            // Nearby places here are the Geocoder's address matches for the fix, at most
            // option.poiNumber of them and kept only within option.poiDistance metres, whereas the
            // Baidu SDK takes its places from Baidu's own service.
            for (Address address : geocode(location, option.poiNumber)) {
                if (!address.hasLatitude() || !address.hasLongitude()) {
                    continue;
                }
                GeoPoint there = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
                if (DistanceUtil.getDistance(here, there) > option.poiDistance) {
                    continue;
                }
                String name = address.getFeatureName();
                if (name == null && address.getMaxAddressLineIndex() >= 0) {
                    name = address.getAddressLine(0);
                }
                if (name == null) {
                    continue;
                }
                JSONObject place = new JSONObject();
                place.put("x", String.valueOf(address.getLongitude()));
                place.put("y", String.valueOf(address.getLatitude()));
                place.put("name", name);
                places.put(place);
            }
            return places.length() > 0 ? new JSONObject().put("p", places).toString() : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The Geocoder's answer, or none when it has no service or fails. */
    @SuppressWarnings("deprecation")
    private List<Address> geocode(Location location, int max) {
        if (!Geocoder.isPresent()) {
            return Collections.emptyList();
        }
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), max);
            return found != null ? found : Collections.<Address>emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
