/*
 * An immutable holder for one row's holiday, wx, maxt, mint and pop values, all set once in the
 * constructor; the getters return the same public final fields.
 */
package com.renvanix.rakuraku.loader;

public class FcstWeekInfo {

	public final int holiday;
	public final String wx;
	public final String maxt;
	public final String mint;
	public final String pop;


	public FcstWeekInfo(int holiday, String wx, String maxt, String mint, String pop) {

		this.holiday = holiday;
		this.wx = wx;
		this.maxt = maxt;
		this.mint = mint;
		this.pop = pop;
	}

	public int getHoliday() {
		return holiday;
	}

	public String getWx() {
		return wx;
	}

	public String getMaxt() {
		return maxt;
	}

	public String getMint() {
		return mint;
	}

	public String getPop() {
		return pop;
	}
}
