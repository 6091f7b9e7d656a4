/*
 * Tracks the device position through the fused location provider, turns each fix into area names
 * by querying a server, and reports both to one registered listener. start() registers this object
 * for updates on the activity's main looper. Each onLocationResult first reports raw coordinates,
 * then starts an area lookup and, when a marine card is flagged, a marine lookup. An area lookup
 * is sent when no names are cached, when the last result was out of range, or when the fix lies at
 * least INTERVAL_DISTANCE km from the previous lookup point; otherwise the cached names are
 * reported again. The name fields, lastLat/lastLon and the in-flight task fields are shared by all
 * these paths, and a non-null task field blocks a second request until its listener clears it.
 */
package com.renvanix.rakuraku.common;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.util.UtilUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsLocation extends LocationCallback{

	/**
	 * Single shared instance created eagerly; the constructor is private, so every caller goes
	 * through getInstance() and shares one position and one set of names.
	 */
	static private GpsLocation instance = new GpsLocation();
	static public GpsLocation getInstance(){ return instance; }
	
	final private int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Placeholder returned by the area getters while there is neither a fix nor a stored name.
	 */
	private final String CURRENT_LOC = "\u73fe\u5728\u5730";
	/**
	 * Null, so getLat and getLon return null before the first fix.
	 */
	final private String ERR = null;	

	// fused
	private static final int UPDATE_INTERVAL_IN_SECONDS = 600;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 60;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	/**
	 * 1000 * 600 = 600000 ms between regular updates; FASTEST_INTERVAL works out to 60000 ms, the
	 * shortest gap at which the provider may deliver.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	
    private GpsLocationListener gpsLocationListener = null;
	private FusedLocationProviderClient mLocationClient;
    private Activity context;

    /**
     * Set from outside; while it is false, startMarineRevGeo returns at once and no marine lookup
     * is made.
     */
    private boolean isMarineCardExist;
    private boolean isFusedlocationEnable = true;
    /**
     * True between start() and stop(); onLocationResult ignores results while it is false.
     */
    private boolean mLocationRequested;
    /**
     * Threshold in km, compared against calcDist, so a move of 1 km or more from lastLat/lastLon
     * triggers a new area lookup.
     */
    private int INTERVAL_DISTANCE = 1;
    /**
     * Latest fix; it stays null until the first location result, and until then the getters fall
     * back to CURRENT_LOC or null.
     */
    private Location mLocation;

    /**
     * Reference point for calcDist and the coordinates sent to both lookups; it is overwritten
     * only when an area lookup starts, so these starting values are used until then.
     */
    private double lastLat = 35.68138;
    private double lastLon = 139.76608;
    private String radar_area = null;
    private String satellite_area = null;
    private String wave_area = null;
    private String city = null;
    /**
     * Set true when the lookup returns no body, a non-OK status or a radar_area that is null or
     * "NOAREA"; a true value forces the next fix to be looked up again.
     */
    private boolean isOutOfRange = false;
    private boolean isOutOfRangeMarine = false;
    private String marineAreaName = null;
    private String marinePointName = null;
    private LocationRequest mLocationRequest;

    public boolean isOutOfRange(){ return isOutOfRange; }
	public boolean isOutOfRangeMarine(){ return isOutOfRangeMarine; }

    public void setMarineCardExist(boolean isExist){ isMarineCardExist = isExist; }
	
	// Gettter ------------------------------------
    public synchronized String getSatelliteArea(){
        // Falls back to CURRENT_LOC only when both the fix and the stored name are missing; with a
        // fix but no name it returns the stored null or empty value as is.
        if( mLocation==null && isEmpty(satellite_area) ){
            return CURRENT_LOC;
        }
        return satellite_area;
    }
    public synchronized void setSatelliteArea(String s){
    	DebugLog.e("GPS ::: sat area = " + s+ ""); //debug
        satellite_area = s;
    }

    public synchronized String getRadarArea(){
        if( mLocation==null && isEmpty(radar_area) ){
            return CURRENT_LOC;
        }
        return radar_area;
    }
    public synchronized void setRadarArea(String s){
    	DebugLog.e("GPS ::: radar area = " + s+ ""); //debug
        radar_area = s;
    }
    
    public synchronized String getWaveWindArea(){
        if( mLocation==null && isEmpty(wave_area) ){
            return CURRENT_LOC;
        }
        return wave_area;
    }
    public synchronized void setWaveWindArea(String s){
    	DebugLog.e("GPS ::: wave_area = " + s+ ""); //debug
        wave_area = s;
    }

	public synchronized void setMarineArea(String areaName, String pointName){
		marineAreaName = areaName;
		marinePointName = pointName;
	}

	/**
	 * Unlike the other name getters, this one is not synchronized and has no placeholder, so it
	 * can return null.
	 */
	public String getMarinePointName(){ return marinePointName; }

	public synchronized String getCity(){
        if( mLocation==null && isEmpty(city) ){
            return CURRENT_LOC;
        }
        return city;
    }
    public synchronized void setCity(String s){
    	DebugLog.e("GPS ::: area = " + s +""); //debug
        city = s;
    }

    public synchronized void setFusedLocationEnable(boolean bf){
         isFusedlocationEnable = bf;
    }
    public synchronized boolean getFusedLocationEnable(){
    	return isFusedlocationEnable;
    }
    public synchronized String getLat(){
    	if( mLocation==null ) return ERR;
        return String.valueOf(mLocation.getLatitude());
    }

    public synchronized String getLon(){
    	if( mLocation==null ) return ERR;
        return String.valueOf(mLocation.getLongitude());
    }
    
    private GpsLocation() {
	}
    
    /**
     * Treats null and "" alike, so a blank name from the server counts as missing.
     */
    private boolean isEmpty(String s){
    	if( s==null ) return true;
    	if( s.equals("") ) return true;
    	return false;
    }
	//------------------------------------------------
    public boolean isStarted(){
        return mLocationRequested;
    }
    /**
     * Stores the listener and the activity, then builds a high-accuracy request and registers this
     * object as the callback. Results run on the activity's main looper, so the listener is called
     * on that thread. The activity is kept in context and used later to build lookup URLs and HTTP
     * tasks, which is why stop() clears it.
     */
    public void start(Activity con, GpsLocationListener listener){
    	DebugLog.e("GPS ::: start");
        gpsLocationListener = listener;
        context = con;
  		if(mLocListener == null){
  			mLocListener = new LocationListener() {
        		@Override
        		public void onLocationChanged(Location location) {
        			DebugLog.e("GPS ::: location changed");
        			mLocation = location;
        			startRevGeocorder();
        		}
        	};
  		}


        mLocationClient = LocationServices.getFusedLocationProviderClient(con);
        mLocationRequested = true;

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        // Set the minimum displacement (100m)
        mLocationRequest.setSmallestDisplacement(100);
        // Updates arrive at onLocationResult below, because this class is itself the
        // LocationCallback.
        mLocationClient.requestLocationUpdates(mLocationRequest, this, con.getMainLooper());

    }
    /**
     * Clears the listener first, so a lookup still running finishes without reaching a caller; the
     * in-flight task fields are not reset here.
     */
    public void stop(){
        mLocationRequested = false;
        gpsLocationListener = null;

        if(mLocationClient != null){
            mLocationClient.removeLocationUpdates(this);
        }
        mLocationClient = null;
        context = null;
    }

	LocationListener mLocListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			DebugLog.e("GPS ::: location changed");
			mLocation = location;
			setLocation(mLocation);
			startRevGeocorder();
		}
	};

    /**
     * Called with each new fix before any lookup starts, so the listener first receives
     * coordinates alone and the area names follow in a later call.
     */
    private void setLocation(Location mLocation){
    	// check distance
    	if(mLocation == null || calcDist(mLocation.getLatitude(), mLocation.getLongitude())<INTERVAL_DISTANCE){
    		this.mLocation = mLocation;
    		callback(false);

    	}else{
    		if(!isAreaNotEmpty()
    				|| isOutOfRange
    				|| calcDist(mLocation.getLatitude(), mLocation.getLongitude())>=INTERVAL_DISTANCE){
        		this.mLocation = mLocation;
        		callback(false);

    		}else{
        		callbackNoChange(false);
    		}
    	}
    	
    }
    
    /**
     * With isStartRevGeo true the listener gets the current coordinates plus all four cached
     * names; with false it gets coordinates only. lat and lon are null when there is no fix, and
     * nothing is sent when no listener is set.
     */
    private void callback(boolean isStartRevGeo){
    	DebugLog.e("GPS ::: callback");
    	String lat = null;
    	String lon = null;
    	if(mLocation != null){
        	lat = String.valueOf(mLocation.getLatitude());
	        lon = String.valueOf(mLocation.getLongitude());
    	}

        if(gpsLocationListener == null){
			return;        	
        }

        if(isStartRevGeo){
        	gpsLocationListener.onFinished(lat,lon,radar_area,satellite_area,wave_area,city);
        }else{
        	gpsLocationListener.onFinished(lat,lon);
        }
    }

    /**
     * Reports lastLat/lastLon, the point of the last lookup, instead of the current fix, so the
     * coordinates match the cached names that go with them.
     */
    private void callbackNoChange(boolean isStartRevGeo){
    	DebugLog.e("GPS ::: callbackNoChange");
    	
        if(gpsLocationListener == null){
        	return;
        }
        DebugLog.e("GPS ::: lat = " + String.valueOf(lastLat) + " lon = " + String.valueOf(lastLon) + " radar = " + radar_area + " sat = " + satellite_area + " city = " + city); //debug

        if(isStartRevGeo){
        	gpsLocationListener.onFinished(String.valueOf(lastLat),String.valueOf(lastLon),radar_area,satellite_area,wave_area,city);
        }else{
        	gpsLocationListener.onFinished(String.valueOf(lastLat),String.valueOf(lastLon));
        }
    }
    
    // return : true if not empty
    private boolean isAreaNotEmpty(){
    	// wave_area is not checked, so a result that holds only a wave name still counts as empty.
    	if( radar_area!=null || satellite_area!=null || city!=null ) return true;
    	return false;
    }
    
    private double deg2rad(double deg) { return deg * Math.PI / 180.0; }
    
    /*
     * 前回取得した座標からの距離(km)の計算
     */
     private double calcDist(double lat,double lon){
    	 // Flat-earth approximation: the degree differences become km on a sphere of radius a,
    	 // with the longitude part scaled by cos(lat). Example: lastLat 35.000 and lat 35.009 with
    	 // equal longitude give dlat = 0.009° = 0.000157 rad, and 0.000157 * 6378.137 ≈ 1.00 km,
    	 // just reaching INTERVAL_DISTANCE.
    	 final double a = 6378.137; // equatorial radius : 6378.137
    	 double dlat = Math.abs(lat - lastLat);
    	 double dlon = Math.abs(lon - lastLon);
    	 
    	 dlat = deg2rad(dlat);
    	 dlon = deg2rad(dlon);
    	 
    	 double dist = 
    	   Math.sqrt(Math.pow(a*dlat,2)+Math.pow(a*Math.cos(deg2rad(lat))*dlon,2));
    	
    	DebugLog.e("GPS ::: (lat, lon) = ("+lat+", "+lon+") (rlat, rlon) = ("+dlat+", "+dlon+") dist = "+dist); //debug

    	return dist;
    }

    private HttpGetTask httpGetTask = null;

    private void startRevGeocorder(){
    	// Only one area lookup runs at a time. A fix arriving meanwhile gets no lookup and no name
    	// callback, and the running lookup reports names for the earlier point.
    	if(httpGetTask!=null) return;

		// With no fix, the position is marked out of range and the names are reported at once,
		// without a request.
		if(mLocation == null){
			isOutOfRange = true;
			callback(true);
		}else{

        	DebugLog.e("GPS ::: (lat, lon) = ("+mLocation.getLatitude()+", "+mLocation.getLongitude()+")"); //debug
    		if(!isAreaNotEmpty()
    				|| isOutOfRange
    				|| calcDist(mLocation.getLatitude(), mLocation.getLongitude())>=INTERVAL_DISTANCE){
    			// lastLat/lastLon move to this fix before the request is sent, so the next
    			// distance check and the marine lookup that onLocationResult starts right after
    			// both use the new point.
    			lastLat = mLocation.getLatitude();
    			lastLon = mLocation.getLongitude();
    			
    			UtilProf profUtil = new UtilProf(context);
    			UtilUrl url = new UtilUrl(context.getString(R.string.url_ll2point));
    			url.addParam("carrier", "GOOG");
    			url.addParam("lat", lastLat);
    			url.addParam("lon", lastLon);
    			url.addParam("akey", profUtil.getAkey());
    			url.addTimestamp();
    			
    			// The task field stays set until httpTaskListener.onFinished clears it, and only
    			// then can the next lookup start.
    			httpGetTask = new HttpGetTask(context, httpTaskListener);
    			httpGetTask.execute(new String[]{url.getUrl()});
    		}else{
    			// keep area address
    			callbackNoChange(true);
    			// Reports the marine result using the names kept from the last marine lookup; it is
    			// valid only when a name is kept.
    			callbackMarine(marineAreaName != null);
    		}
		}
    }

	private static final String BASE_URL_MARINE_SEARCH = "https://marine.example/rkrk/api_marine_search.fcgi";
	private HttpGetTask httpGetTaskMarine = null;
	private void startMarineRevGeo(){
		// Without a marine card, or while a marine lookup is already running, there is no request
		// and no callback.
		if(!isMarineCardExist) return;
		if(httpGetTaskMarine != null) return;
		if(mLocation == null){
			isOutOfRangeMarine = true;
			callbackMarine(false);
		}else{
			UtilUrl url = new UtilUrl(BASE_URL_MARINE_SEARCH);
			// Uses lastLat/lastLon rather than the current fix, so marine results refer to the
			// point of the last area lookup.
			url.addParam("lat", lastLat);
			url.addParam("lon", lastLon);
			url.addTimestamp();
			isOutOfRangeMarine = false;

			httpGetTaskMarine = new HttpGetTask(context, httpTaskListenerMarine);
			httpGetTaskMarine.start(url.getUrl());
		}
	}

	/**
	 * isValid tells the listener whether marineAreaName and marinePointName hold a result; the
	 * coordinates are those of the current fix, or null when there is none.
	 */
	private void callbackMarine(boolean isValid){
		String lat = null;
		String lon = null;
		if(mLocation != null){
			lat = String.valueOf(mLocation.getLatitude());
			lon = String.valueOf(mLocation.getLongitude());
		}
		if(gpsLocationListener != null){
			gpsLocationListener.onFinishedMarine(isValid, lat, lon, marineAreaName, marinePointName);
		}
	}

    private HttpTaskBase.OnHttpTaskListener httpTaskListenerMarine = new HttpTaskBase.OnHttpTaskListener() {
		@Override
		public void onStarted() {
		}
		@Override
		public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
			// Cleared first, so a new marine lookup can start even if parsing below fails.
			httpGetTaskMarine = null;
			if(result == HttpTaskBase.HttpTaskResult.RES_OK && response != null) {
				// Set from the raw text, so only an exact "[]" marks the point out of range; the
				// branch below tests the parsed array length instead.
				isOutOfRangeMarine = response.equals("[]");
				try {
					JSONArray array = new JSONArray(response);
					if(array.length()==0){
						setMarineArea(null, null);
						callbackMarine(false);
						return;
					}
					// Only the first match is used; JSONObject.getString throws when either key is
					// missing, which lands in the catch and clears both names.
					JSONObject jObj = array.getJSONObject(0);
					String marineArea = jObj.getString("area_name");
					String pointName = jObj.getString("point_name");
					setMarineArea(marineArea, pointName);
					callbackMarine(true);
				} catch (JSONException e) {
					setMarineArea(null, null);
					callbackMarine(false);
				}
			}else{
				setMarineArea(null, null);
				callbackMarine(false);
			}
		}

	};

    private HttpTaskBase.OnHttpTaskListener httpTaskListener = new HttpTaskBase.OnHttpTaskListener() {
		@Override
		public void onStarted() {
		}
		@Override
		public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
			// Cleared first, so the next fix can start a lookup even when this result is an error.
			httpGetTask = null;
			
			try{
				// The outcome is judged by whether a body came back, not by the result code; a
				// null body clears every name.
				if(response==null){
					isOutOfRange = true;
		        	setSatelliteArea(null);
					setRadarArea(null);
					setWaveWindArea(null);
					setCity(null);
				}else{
					
					DebugLog.e("GPS ::: result json = "+response); //debug
			        JSONObject json = new JSONObject(response);        
			        // status, satellite_area, cityname, radar_area, wave_area
			        
			        String status = UtilJson.getString(json,"status");
			        DebugLog.e("GPS ::: status = "+status+""); //debug
			        // Names are stored only for status "OK"; any other status keeps the previous
			        // names but marks the position out of range.
			        if(status !=null && status.equals("OK")){
			        	setSatelliteArea(UtilJson.getString(json,"satellite_area"));
			        	setRadarArea(UtilJson.getString(json,"radar_area"));
						setWaveWindArea(UtilJson.getString(json,"wave_area"));
			        	setCity(UtilJson.getString(json,"cityname"));

			        	// Range is decided by radar_area alone: a reply with a city but radar_area
			        	// "NOAREA" still sets isOutOfRange true, so the next fix triggers a fresh
			        	// lookup.
			        	if(radar_area!=null && !radar_area.equals("NOAREA")){
			        		isOutOfRange = false;
			        	}else{
			        		isOutOfRange = true;
			        	}	
			        }else{
						isOutOfRange = true;
					}
				}
			}catch(Exception e){
				// A parse error clears every name and marks the position out of range. The listener
				// is still notified below.
				DebugLog.e("GPS ::: json error");
				isOutOfRange = true;
				setSatelliteArea(null);
				setRadarArea(null);
				setWaveWindArea(null);
				setCity(null);
			}
    		// Runs on every path, so a listener that is still set gets the six-value onFinished
    		// after each lookup ends, even when the names are null.
    		callback(true);
		}
	};

	@Override
	public void onLocationResult(LocationResult locationResult) {
		// Results that arrive after stop() are dropped here.
		if(mLocationRequested){
			// The order matters: coordinates are reported first, then the area lookup updates
			// lastLat/lastLon, and the marine lookup then reads them.
			setLocation(locationResult.getLastLocation());
			mLocationRequest.setSmallestDisplacement(100);
			startRevGeocorder();
			startMarineRevGeo();
		}
	}

    /**
     * interface : GPSLocationListener
     *
     */
    public interface GpsLocationListener{
        /**
         * The six-value form carries the coordinates plus radar, satellite, wave and city names
         * after an area lookup or a reuse of cached names; the two-value form carries coordinates
         * only.
         */
        abstract void onFinished(String lat, String lon, String radar, String sat, String wave, String area);

        abstract void onFinished(String lat, String lon);

		/**
		 * Called after each marine lookup and whenever cached area names are reused; isValid is
		 * false after a failed or empty lookup or when there is no fix.
		 */
		abstract void onFinishedMarine(boolean isValid, String lat, String lon, String area, String point);
    }
}
