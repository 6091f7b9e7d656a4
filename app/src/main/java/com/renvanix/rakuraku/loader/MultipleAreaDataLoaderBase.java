package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.IntervalImageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 複数のデータを取得するLoaderのbase<br>
 */
public abstract  class  MultipleAreaDataLoaderBase {

	/**
	 * Parsed image info per area name. ConcurrentHashMap rejects null keys, so any area stored or
	 * looked up here must be non-null.
	 */
	protected ConcurrentHashMap<String, IntervalImageInfo> imageInfoHash = new ConcurrentHashMap<> ();

	protected  List<String> areaArray = new ArrayList<String> ();

	/**
	 * Duplicates are allowed. An area stays listed here after a later successful parse until
	 * clearData runs.
	 */
	private List<String> errorList = new ArrayList<String> ();

	/**
	 * 指定したエリアの取得が失敗しているかどうかを取得します.<br>
	 * 
	 * @param area "北関東"、"千葉" など
	 * @return 失敗している場合はtrue
	 */
	public boolean isError (String area) {
		if (area == null) {
			return false;
		}
		return errorList.contains (area);
	}
	
	/**
	 * エラーとして設定します.
	 * 
	 * @param area 設定するエリア
	 */
	public void setError (String area) {
		errorList.add (area);
	}
	
	/**
	 * 取得対象エリアを追加します.<br>
	 * URL生成時に内部で使用します.<br>
	 * <br> ex.
	 * "北関東","千葉" など<br>
	 * <br>
	 * 
	 * @param area
	 */
	public void addArea (String area) {
		areaArray.add (area);
	}

	/**
	 * 取得対象エリアの一覧を取得します.<br>
	 * 
	 * @return
	 */
	public List<String> getAreaArray () {
		// Returns the live list, so changes made by the caller alter the areas used for URLs.
		return areaArray;
	}

	/**
	 * 取得対象エリアの一覧を削除します.<br>
	 */
	public void clearAreaArray () {
		if (areaArray == null || areaArray.size () == 0) {
			return;
		}
		areaArray.clear ();
	}

	/**
	 * 解析した画像情報を初期化します.<br>
	 */
	public void clearData () {
		// Parsed data, target areas and recorded errors are all emptied together.
		if (imageInfoHash != null && imageInfoHash.size () > 0) {
			Iterator<String> iterator = imageInfoHash.keySet ().iterator ();
			while (iterator.hasNext ()) {
				String area = iterator.next ();
				imageInfoHash.remove (area);
			}
			imageInfoHash.clear ();
		}
		clearAreaArray ();
		errorList.clear ();
	}

	/**
	 * 指定したエリアのデータを取得済みかどうかを返却します.
	 * @param area "北関東"など
	 * @return true：取得済みの場合
	 */
	public boolean containsKey (String area) {
		if (imageInfoHash == null || area == null) {
			return false;
		}
		return imageInfoHash.containsKey (area);
	}

	/**
	 * 指定したエリアの画像情報を取得します.<br>
	 * 
	 * @param area "北関東"など
	 * @return
	 */
	public IntervalImageInfo getImageInfo (String area) {
		return imageInfoHash.get (area);
	}

	/**
	 * すべての情報を格納するURLを指定します.<br>
	 * 
	 * @return ex. http://~/get_kanto.cgi
	 */
	protected abstract  String getBaseUrl ();

	/**
	 * jsonの取得先URLを取得します.<br>
	 * 
	 * @param area "北関東"など
	 * @return httpから始まるURL
	 */
	public String getJsonUrl (String area) {
		try {
			// The base URL is a format pattern with the area as its only argument. A pattern
			// without a specifier ignores the area, and a malformed one yields null.
			return String.format (getBaseUrl (), area);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 指定したエリアの画像情報を解析します.<br>
	 * 
	 * @param area "北関東"など
	 * @param json 解析対象のjsonファイルの中身
	 */
	public void parseJson (String area, String json) {
		// A null parse result marks the area as failed instead of being stored.
		IntervalImageInfo imageInfo = parseJson (json);
		if (imageInfo != null) {
			imageInfoHash.put (area, imageInfo);
		} else {
			setError (area);
		}
	}

	/**
	 * jsonを解析して「画像情報データ」を返却します.<br>
	 * 
	 * @param json 取得したjsonの文字列
	 * @return IntervalImageInfo
	 */
	protected abstract  IntervalImageInfo parseJson (String json);
}
