/*
 * Lists contact rows, each either a section title or a contact name, and tells an alphabet index
 * which section each row belongs to. getView reuses recycled rows through ContactViewHolder and
 * shows exactly one of its two text views. isEnabled makes title rows unclickable.
 * getSectionForPosition puts titles and starred contacts in the star section and sorts every other
 * contact by passing its photoFileId to toSectionChar.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.contact.ContactInfo;

import java.util.List;

public class ContactAdapter extends SectionIndexAdapter<ContactInfo> implements
		AlphabetIndexable {
	private int resourceId;
	
	public ContactAdapter(Context context, int resource, List<ContactInfo> objects) {
		super(context, resource, objects, 6);
		resourceId = resource;
	}

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	ContactViewHolder holder;
    	if (convertView == null) {
    		convertView = View.inflate(getContext(), resourceId, null);
    		holder = new ContactViewHolder(convertView);
    		convertView.setTag(holder);
    	} else {
    		holder = (ContactViewHolder) convertView.getTag();
    	}
		ContactInfo item = getItem(position);
	    // Both visibilities are set on every bind because a recycled row may still be showing the
	    // other kind of item.
	    if (item.isTitle) {
	    	holder.contentText.setVisibility(View.GONE);
	    	holder.titleText.setVisibility(View.VISIBLE);
	    	holder.titleText.setText(item.displayName);
	    } else {
	    	holder.contentText.setVisibility(View.VISIBLE);
	    	holder.titleText.setVisibility(View.GONE);
	    	holder.contentText.setText(item.displayName);
	    }
        return convertView;  
    }
    
    @Override
    public boolean isEnabled(int position) {
    	ContactInfo info = getItem(position);
    	return info.isTitle ? false : super.isEnabled(position);
    }
    
    @Override
	public int getSectionForPosition(int position) {
        // Out-of-range positions fall back to section 0 instead of throwing from getItem.
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        ContactInfo info = getItem(position);
        // titles and starred contacts are grouped under the star section
        char ch = (char) (info.isTitle || info.starred ? toSectionChar("\u2605") : toSectionChar(((ContactInfo) getItem(position)).photoFileId));
        // The section number is the character code itself, so a section character of 'A' yields
        // 65.
        return ch;
    }
    
	static final class ContactViewHolder {
		private TextView titleText;
		private TextView contentText;

		public ContactViewHolder(View view) {
			titleText = (TextView) view.findViewById(R.id.contact_item_title);
			contentText = (TextView) view.findViewById(R.id.contact_item_content_text);
		}
	}
}
