/*
 * Base bean with a name and sortLetters that orders instances by the first character of
 * sortLetters only.
 */
package cn.com.evrevia.model;

public class GroupMemberBean implements Comparable<GroupMemberBean>{
	
	public String sortLetters;  //显示数据拼音的首字母
	public String name;
	
	/**
	 * 用于从A-Z进行排序
	 */
	@Override
	public int compareTo(GroupMemberBean another) {
		// sortLetters must be non-null and non-empty; "Bob" and "Ben" compare equal, '☆' goes
		// before 'A', and 'B' against 'A' returns 1.
		char o1=this.sortLetters.toCharArray()[0];
		char o2=another.sortLetters.toCharArray()[0];
		if(o1==o2){
			return 0;
		}else if(o1=='☆'){
			return -1;
		}else if(o2=='☆'){
			return 1;
		}else{
			return o1>o2?1:-1;
		}
		
	}
}
