/*
 * Turns a JSON array of alert names into a list of MountainRisk values for one time. The
 * constructor walks the array, maps each string through an exact-match lookup and drops anything
 * that maps to UNKNOWN. The list keeps the array order and contains only recognised alerts.
 */
package com.renvanix.rakuraku.loader.data;

import com.renvanix.rakuraku.mountain.MountainRisk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MountainDataRisk {
	private String time;
	private final List<MountainRisk> mountainRiskList;

	public MountainDataRisk(JSONArray risks, String time){
		this.time = time;
		// Created before the null check, so a null array still gives an empty list rather than
		// null.
		mountainRiskList = new ArrayList<>();
		if(null == risks)return;
		for(int i = 0; i < risks.length(); i++) {
			try {
				// An element that getString rejects throws JSONException, which is caught below so
				// only that element is skipped and the loop goes on.
				MountainRisk mountainRisk = getRisk(risks.getString(i));
				if(mountainRisk.isUnknown())continue;
				// Duplicate names are not merged; an alert listed twice appears twice.
				mountainRiskList.add(mountainRisk);
			}catch (JSONException e) {
			}
		}
	}

	public String getTime(){
		return time;
	}

	public List<MountainRisk> getMountainRiskList(){
		return mountainRiskList;
	}

	private MountainRisk getRisk(String alerm){
		// Matching is exact and case-sensitive: "HVRAIN_alrm" maps to HVRAIN_alrm, while
		// "hvrain_alrm", an empty string or any unlisted name gives UNKNOWN, which the constructor
		// drops.
		if((alerm == null)||(alerm.equals("")))return MountainRisk.UNKNOWN;
		if(alerm.equals("TYPHN_alrm"))return MountainRisk.TYPHN_alrm;
		if(alerm.equals("HVRAIN_warn"))return MountainRisk.HVRAIN_warn;
		if(alerm.equals("HVRAIN_alrm"))return MountainRisk.HVRAIN_alrm;
		if(alerm.equals("THNDR_alrm"))return MountainRisk.THNDR_alrm;
		if(alerm.equals("STRM_warn"))return MountainRisk.STRM_warn;
		if(alerm.equals("STRM_alrm"))return MountainRisk.STRM_alrm;
		if(alerm.equals("LOWTMP_alrm"))return MountainRisk.LOWTMP_alrm;
		if(alerm.equals("HVSNOW_alrm"))return MountainRisk.HVSNOW_alrm;
		if(alerm.equals("VOLCANO_2"))return MountainRisk.VOLCANO_2;
		if(alerm.equals("VOLCANO_3"))return MountainRisk.VOLCANO_3;
		if(alerm.equals("VOLCANO_4"))return MountainRisk.VOLCANO_4;
		if(alerm.equals("VOLCANO_5"))return MountainRisk.VOLCANO_5;
		if(alerm.equals("VOLCANO_6"))return MountainRisk.VOLCANO_6;
		if(alerm.equals("VOLCANO_7"))return MountainRisk.VOLCANO_7;
		if(alerm.equals("VOLCANO_8"))return MountainRisk.VOLCANO_8;
		if(alerm.equals("VOLCANO_8_2"))return MountainRisk.VOLCANO_8_2;
		if(alerm.equals("VOLCANO_9"))return MountainRisk.VOLCANO_9;
		return MountainRisk.UNKNOWN;
	}
}
