/*
 * Supplies the pages of a contact screen pager. An unknown person gets a single call-log page.
 * Anyone else gets the call log at position 0 and details at position 1, and both pages receive
 * the IS_UNKNOWN_PERSON_KEY flag in their arguments.
 */
package cn.com.evrevia.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.evrevia.fragment.ContactCallLogListFragment;
import cn.com.evrevia.fragment.ContactDetailListFragment;

public class ContactPagerAdapter extends FragmentPagerAdapter
{
	private boolean isUnknownPerson;

	public ContactPagerAdapter(FragmentManager fm, boolean isUnknownPerson)
	{
		super(fm);
		this.isUnknownPerson = isUnknownPerson;
	}

	@Override
	public Fragment getItem(int position)
	{
        Fragment fragemt;
        Bundle bundle  = new Bundle();
        bundle.putBoolean("IS_UNKNOWN_PERSON_KEY", isUnknownPerson);
        // The position is ignored here because getCount reports only one page for an unknown
        // person.
        if(isUnknownPerson){
        	fragemt = new ContactCallLogListFragment();
        	fragemt.setArguments(bundle);;
        } else {
        	switch (position) {
        	case 0:
        		fragemt = new ContactCallLogListFragment();
        		fragemt.setArguments(bundle);;
        		break;
        		
        	case 1:
				fragemt = new ContactDetailListFragment();
        		fragemt.setArguments(bundle);;
        		break;
        		
        	// This is reached only for positions past 1, which getCount never reports, and the
        	// placeholder Fragment gets no arguments.
        	default:
        		fragemt = new Fragment();
        		break;
			}
        }
        return fragemt;
	}

	@Override
	public int getCount()
	{
		return isUnknownPerson ? 1 : 2;
	}
}
