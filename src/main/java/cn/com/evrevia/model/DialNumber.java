/*
 * Pairs a resource id with a number string and a longNumber string.
 */
package cn.com.evrevia.model;

public class DialNumber {
	public int resId;
	public String number;
	public String longNumber;
	
	public DialNumber() {
		super();
	}
	
	public DialNumber(int resId, String number, String longNumber) {
		super();
		this.resId = resId;
		this.number = number;
		this.longNumber = longNumber;
	}
	
}
