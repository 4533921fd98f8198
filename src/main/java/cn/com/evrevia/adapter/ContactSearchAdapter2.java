/*
 * Binds contact search results from a cursor into list rows and highlights the part of the name or
 * phone number that matches the current search terms. newView inflates a row and keeps its child
 * views in a holder stored as the view's tag. bindView reads the name from column 2 and the phone
 * from column 3 of the cursor's current row, normalises the phone and applies the highlight span.
 * The position-based getters move the shared cursor, read one column and then move it back, so
 * calling them between binds leaves the cursor's current row unchanged. Matching uses
 * findSearchMatch, searchTerms and highlightSpan from the superclass.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.EmptyUtils;

public final class ContactSearchAdapter2 extends IndexedCursorAdapter {


    /**
     * Cursor column whose value is checked against the first search term for leading-name
     * highlighting. While it is 0, bindView takes the plain name/phone branch.
     */
    private int headNumberColumn;

    public ContactSearchAdapter2(Fragment fragment, Cursor c) {
        super(fragment, null, 5);
    }

    /**
     * Data holder structure. One item per cell of the list holding pertinent data so we don't
     * have to query cursor repeatedly.
     */
    static final class ContactViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView numberText;
        private LinearLayout catalogLayout;
        private TextView catalogText;


    }



    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {


        ContactViewHolder viewHolder = new ContactViewHolder();

        // Create, setup and return the new view
        View view = inflater.inflate(R.layout.search_contact_item, null);
        viewHolder.catalogText = (TextView) view.findViewById(R.id.contact_item_content_catalog);
        viewHolder.catalogLayout = (LinearLayout) view.findViewById(R.id.contact_item_content_catalog_linear);
        viewHolder.icon = (ImageView) view.findViewById(R.id.contact_item_content_icon);
        viewHolder.nameText = (TextView) view.findViewById(R.id.contact_item_content_text);
        viewHolder.numberText = (TextView) view.findViewById(R.id.contact_item_content_number);
        // The holder is stored as the tag so that bindView can reach the child views without
        // calling findViewById again on each bind.
        view.setTag(viewHolder);


        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The view must have been created by newView, because the tag is cast to
        // ContactViewHolder.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        String name = cursor.getString(2);
        String phone= cursor.getString(3);
        if(!EmptyUtils.isBlank(phone)) {
            // Spaces and hyphens are removed before matching and display, so "12-34 56" becomes
            // "123456" and separators do not break a digit search. A blank phone hides the number
            // row.
            phone = phone.replaceAll(" ", "").replaceAll("-", "");
            holder.numberText.setVisibility(View.VISIBLE); 
        }else{
        	holder.numberText.setVisibility(View.GONE); 
        }

        
      
        // With a head-number column set, a phone match takes priority, then a name match. If
        // neither matches, the leading name characters are highlighted when that column's value
        // starts with the first search term.
        if(headNumberColumn != 0 ){
            String headNumber = cursor.getString(headNumberColumn);
            
            // As used here, findSearchMatch returns null when nothing matches. Otherwise it
            // returns a pair: element 0 indexes searchTerms and element 1 is the start offset. The
            // span covers that term's length from the start offset.
            int[] hitTerm = findSearchMatch(phone);
            if(hitTerm != null){
                SpannableString s = new SpannableString(phone);
                s.setSpan(highlightSpan, hitTerm[1], hitTerm[1] + searchTerms.get(hitTerm[0]).length(), 0);


                holder.numberText.setText(s);
                holder.nameText.setText(name);
            }else{
                holder.numberText.setText(phone);

                hitTerm = findSearchMatch(name);
                if(hitTerm != null){

                    SpannableString s = new SpannableString(name);

                    int sLength = s.length();
                    int hitLength = hitTerm[1] + searchTerms.get(hitTerm[0]).length();
                    // The span is applied only when the match starts inside the name.
                    if(hitTerm[1] < sLength && sLength > hitTerm[1]){
                        s.setSpan(highlightSpan, hitTerm[1], hitLength, 0);

                    }
                    holder.nameText.setText(s);

                }else {

                    // Only the first search term drives the leading-character highlight. With no
                    // terms, mSearch stays null and the name is shown plain.
                    String mSearch = null;
                    if (searchTerms != null && searchTerms.size() > 0) {
                        mSearch = searchTerms.get(0);
                    }
                    // Highlight as many leading name characters as the search has, skipping spaces

                    int strLen = mSearch != null ? mSearch.length() : 0;

                    int end = strLen;

                    int count = 0;

                    int length = name.length();


                    // Counts non-space characters until the count reaches the search length, and
                    // adds one to end for each space passed. For the search "ab" and the name "a
                    // b": 'a' makes count 1, the space moves end from 2 to 3, and 'b' makes count
                    // 2 and stops the loop, so "a b" is highlighted.
                    for (int i = 0; i < length; i++) {
                        String s = name.substring(i, i + 1);
                        if (!s.equals(" ")) {
                            count++;
                            if (count >= strLen) {
                                break;
                            }
                        } else {

                            end++;

                        }
                    }

                    // Limits end to the name's length when the name has fewer characters than the
                    // search, so setSpan stays inside the text.
                    end = Math.min(end, name.length());

                    if (mSearch != null && headNumber.startsWith(mSearch)) {


                        SpannableString s = new SpannableString(name);
                        s.setSpan(highlightSpan, 0, end, 0);

                        holder.nameText.setText(s);
                    } else {
                        holder.nameText.setText(name);
                    }
                }
            }
        }else{
            // Without a head-number column, the name and the phone are matched separately, so one
            // row can show both highlighted.
            int[] hitTerm = findSearchMatch(name);
            if(hitTerm != null){
                SpannableString s = new SpannableString(name);

                int sLength = s.length();
                int hitLength = hitTerm[1] + searchTerms.get(hitTerm[0]).length();
                if(hitTerm[1] < sLength && sLength > hitTerm[1]){
                    s.setSpan(highlightSpan, hitTerm[1], hitLength, 0);
                }
                holder.nameText.setText(s);

            }else{
                holder.nameText.setText(name);
            }


            hitTerm = findSearchMatch(phone);
            if(hitTerm != null){
                SpannableString s = new SpannableString(phone);
                s.setSpan(highlightSpan, hitTerm[1], hitTerm[1] + searchTerms.get(hitTerm[0]).length(), 0);
                holder.numberText.setText(s);
            }else{
                holder.numberText.setText(phone);
            }
        }

    }

    /**
     * Gets the name that will be displayed for the item in the list.
     * @param position The position of the item for which to get the name.
     * @return The name to be displayed.
     */
    public String getDisplayName(int position) {
        final Cursor cursor = getCursor();
        final int oldPosition = cursor.getPosition();
        // The cursor is shared with bindView, so its current row is saved before the read and
        // restored after it.
        cursor.moveToPosition(position);


        String name = cursor.getString(2);

        cursor.moveToPosition(oldPosition);

        return name;
    }


    /**
     * Gets the phone number of the contact.
     * @param position The position of the item for which to get the phone number.
     * @return The phone number.
     */
    public String getPhone(int position) {
        final Cursor cursor = getCursor();
        final int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);

        // Column 3 holds the phone. Unlike in bindView, the value is returned with its spaces and
        // hyphens kept.
        String name = cursor.getString(3); 

        cursor.moveToPosition(oldPosition);
        return name;
    }

    @Override
    public long getItemId(int position) {
        // Locks the adapter while the shared cursor is moved, column 6 is read and the cursor is
        // moved back, so two getItemId calls cannot interleave their moves.
        synchronized (this) {
            Cursor cursor = getCursor();
            final int oldPosition = cursor.getPosition();

            cursor.moveToPosition(position);

            long contact_id = cursor.getLong(6);

            cursor.moveToPosition(oldPosition);
            return contact_id;
        }
    }

}
