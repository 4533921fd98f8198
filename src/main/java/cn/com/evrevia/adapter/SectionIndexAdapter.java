/*
 * Base class for array adapters whose rows are grouped by a letter index. It holds the inflater,
 * the search terms and the highlight span that subclasses use when binding. It answers section
 * lookups: getPositionForSection scans positions through the subclass's getSectionForPosition, and
 * toSectionChar maps a name to its section letter.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import cn.com.evrevia.R;

import java.util.List;

public abstract class SectionIndexAdapter<T> extends ArrayAdapter<T> implements AlphabetIndexable {

    protected LayoutInflater inflater;
    protected List<String> searchTerms;
    protected int sortColumn;
    protected TextAppearanceSpan highlightSpan;
    public static String[] sectionLabels={"☆","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};

    public SectionIndexAdapter(Context context, int resource, List<T> objects, int sortColum) {
        super(context, resource, objects);
        sortColumn = sortColum;
        // The inflater and highlight span both come from the context. Subclasses can call
        // initFromContext again to rebuild them for another context.
        initFromContext(context);
    }

    protected void initFromContext(Context mContext) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightSpan = new TextAppearanceSpan(mContext, R.style.higlight_f05000);
    }

    @Override
    public void setSearchTerms(List<String> mSearchTerm) {
        // The list is stored as given; subclasses read it each time they bind a row.
        this.searchTerms = mSearchTerm;
    }

    @Override
    public Object[] getSections() {
        return AlphabetIndexable.sections;
    }

    @Override
    public final int getPositionForSection(int sectionIndex) {
         int result = -1;
        int count = getCount();
        int end = count - 1;
        int start = 0;
	      int pos = count/2;
	      // Scans linearly from the top and returns the first position whose section equals
	      // sectionIndex. It returns -1 when no position matches or the list is empty.
	      for (start=0;start<=end;start++) {
	    	  int mSectionIndex = getSectionForPosition(start);
			 		if(mSectionIndex == sectionIndex){
			 				result = start;
			 			break;
			 		}
	      }
         

        return result;
    }


    public final char toSectionChar(String name) {

        char defaultSection;

        if (TextUtils.isEmpty(name)) {
            defaultSection = '#';
        } else {
            // Only the first character counts, after upper-casing, so "apple" goes to 'A'.
            String firstLetter = name.substring(0, 1).toUpperCase();
            char c = firstLetter.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                defaultSection = c;
            }else if(name.equals("★")){
            	defaultSection = '★';
            } else {
                defaultSection = '#';
            }
        }

        return defaultSection;
    }
}
