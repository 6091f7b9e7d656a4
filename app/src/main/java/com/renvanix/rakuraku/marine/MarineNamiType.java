/*
 * Three wave sizes, small, medium and large, each carrying a number 0 to 2 that getValue reads and
 * setValue overwrites.
 */
package com.renvanix.rakuraku.marine;

/** 波種類 */
public enum MarineNamiType {
	/** 小波 */
	KONAMI(0),
	/** 中波 */
	CHUNAMI(1),
	/** 大波 */
	ONAMI(2),
	;
	
	private int value = 0;
	
	private MarineNamiType(int value) {
		setValue(value);
	}
	
	public boolean isKonami() {
		return (KONAMI == this);
	}
	
	public boolean isChunami() {
		return (CHUNAMI == this);
	}
	
	public boolean isOnami() {
		return (ONAMI == this);
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
