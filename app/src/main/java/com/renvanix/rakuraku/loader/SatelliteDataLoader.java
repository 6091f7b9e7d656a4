/*
 * Parses the satellite cloud index JSON into the newest entry's time and image source. It is a
 * singleton subclass of MultipleAreaDataLoaderBase, and unlike radar the response here is a
 * top-level array.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SatelliteDataLoader extends MultipleAreaDataLoaderBase {
    private static SatelliteDataLoader instance = new SatelliteDataLoader();

    private final String BASE_URL =	"http://api.example/s/satellite/cloud/%s/index.json";
    
    private SatelliteDataLoader(){
    }

    public static SatelliteDataLoader getInstance(){
        return instance;
    }
    
    @Override
    protected IntervalImageInfo parseJson(String json) {
		JSONObject jdata = null;

		String tm = null;
		String imgsrc = null;

		// nullチェック
	    if(null == json){ return null; }
		
		try {
    		// A response that is not a JSON array throws here and ends in the null return below.
    		JSONArray jarrayRoot = new JSONArray(json);
    		if (jarrayRoot == null || jarrayRoot.length() <= 0) {
    			return null;
    		}
    		
    		// 最新のデータ
    		jdata = UtilJson.getJSONObject(jarrayRoot, 0);
    		
    		// A missing "tm" or "imgsrc" throws, which also leads to null.
    		tm = jdata.getString("tm");
    		imgsrc = jdata.getString("imgsrc");
    		
    		return new IntervalImageInfo (tm, imgsrc);
		} catch (Exception e) {
			
		}
		
		return null;
    }

	@Override
	protected String getBaseUrl() {
		return BASE_URL;
	}
}
