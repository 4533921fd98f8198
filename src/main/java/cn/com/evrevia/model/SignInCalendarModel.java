/*
 * Public fields for one cell: data, text, remark, an enable flag, three colour ints and four
 * padding ints.
 */
package cn.com.evrevia.model;

public class SignInCalendarModel {
	
	public String data;
	public String text;
	public boolean enable;
	public String remark;
	public int remarkColor;
	public int textColor;
	public int backgroundColor;
	public int paddingleft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
}
