/*
 * Abstract base for adapters whose items are GroupMemberBean subtypes and that also act as a
 * SectionIndexer, leaving the section methods to subclasses.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import cn.com.evrevia.model.GroupMemberBean;

public abstract class GroupMemberXYBaseAdapter<T extends GroupMemberBean> extends XYBaseAdapter<T> implements SectionIndexer{

	public GroupMemberXYBaseAdapter(Context mContext) {
		super(mContext);
	}

}
