/*
 * Base class for cursor-backed lists that have an alphabet index and search highlighting. A row's
 * section is the first letter of the string in sortColumn, mapped by getSortLetter. Every lookup
 * by position moves the shared cursor and then restores its previous position, so binding of the
 * current row is not disturbed. Subclasses bind the rows and can pair findSearchMatch with
 * highlightSpan to mark matched text.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;

import cn.com.evrevia.R;
import cn.com.evrevia.util.EmptyUtils;

import java.util.List;
import java.util.Locale;

public abstract class IndexedCursorAdapter extends CursorAdapter implements AlphabetIndexable {
	/**
	 * Index 0 holds the star label, which getSectionForPosition falls back to when it has no
	 * cursor or the position is past the end.
	 */
	public static String[] sectionLabels = new String[] { "\u2606", "A", "B", "C",
			"D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	
	protected List<String> searchTerms;
	protected LayoutInflater inflater;
	protected TextAppearanceSpan highlightSpan;
	
	protected Fragment fragment;
	
	protected int sortColumn;
	
	public IndexedCursorAdapter(Fragment fragment, Cursor cursor, int sortColum) {
		super(fragment.getActivity(), cursor);
		this.fragment = fragment;
		this.sortColumn = sortColum;
		init(fragment.getActivity());
	}
	
	protected void init(Context mContext) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      	highlightSpan = new TextAppearanceSpan(mContext, R.style.higlight_f05000);
	}
	
	@Override
	public void setSearchTerms(List<String> mSearchTerm) {
		searchTerms = mSearchTerm;
	}
	
    /**
     * Returns {term index, offset} for the first term, in list order, found anywhere in the name,
     * comparing case-insensitively. For example, terms ["li", "an"] and the name "Ann Li" give {0,
     * 4}. It returns null when there are no terms, the name is empty or nothing matches.
     */
    public int[] findSearchMatch(String displayName) {
        if (searchTerms == null || searchTerms.size() == 0 || EmptyUtils.isEmpty(displayName)) {
        	return null;
        }

        int len = searchTerms.size();
        for (int i = 0; i < len; i ++) {
        	int index = displayName.toLowerCase(Locale.getDefault()).indexOf(searchTerms.get(i).toLowerCase(Locale.getDefault()));
            if (index != -1) { // match
            	return new int[] { i, index };
            }
        }
        return null;
    }
	
	@Override
	public int getCount() {
		return getCursor() == null ? 0 : super.getCount();
	}
	
    @Override
    public Object[] getSections() {
        return AlphabetIndexable.SECTIONS;
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getPositionForSection(int section) {
		Cursor cursor = getCursor();
		// A non-positive section maps to the top of the list.
		if (cursor == null || section <= 0) {
			return 0;
		}
		
		int count = getCount();
		int curPos = cursor.getPosition();
		
		int index = -1;
		int end = count - 1;
		int start = 0;
		
		int mid = count / 2;

		// Linear scan for the first row whose section code equals the requested one. For example,
		// section 66 finds the first name starting with B. The result is -1 when no row has that
		// section.
		while (start <= end) {
			if (getSectionForPosition(start) == section) {
				index = start;
				break;
			}
			start ++;
		}
		
		cursor.moveToPosition(curPos);
		return index;
	}

	@Override
	public final int getSectionForPosition(int position) {
		Cursor cursor = getCursor();
		char ch;
		// A position at or past the end yields the star label's character instead of reading the
		// cursor.
		if (cursor == null || position >= getCount()) {
			ch = sectionLabels[0].charAt(0);
		} else {
			int tmpPos = cursor.getPosition();
			cursor.moveToPosition(position);
			String name = cursor.getString(sortColumn);
			cursor.moveToPosition(tmpPos);
			// The char from getSortLetter widens to its code, which is the value
			// getPositionForSection compares against.
			return getSortLetter(name);
		}
		return ch;
	}
	
	/**
	 * Maps a name to its index letter: an upper-cased A–Z first character, the star label when the
	 * whole name equals it, and '#' otherwise. For example, "bob" gives 'B', while "3com" and ""
	 * give '#'.
	 */
	public final char getSortLetter(String name) {
		char l;
		if (TextUtils.isEmpty(name)) {
			l = '#';
		} else {
			String leadLetter = name.substring(0, 1).toUpperCase();
			char ch = leadLetter.charAt(0);
			if (ch >= 'A' && ch <= 'Z') {
				l = ch;
			} else if (name.equals("\u2606")) {
				l = '\u2606';
			} else {
				l = '#';
			}
		}
		return l;
	}
	
	/**
	 * Column 0 is read as the row id. The result is -1 with no cursor, for a position past the
	 * end, or when the cursor throws.
	 */
	@Override
	public long getItemId(int position) {
		long id = -1;
		try {
			Cursor cursor = getCursor();
			if (cursor == null || position >= cursor.getCount()) {
				id = -1;
			} else {
				int tmpPos = cursor.getPosition();
				cursor.moveToPosition(position);
				id = cursor.getLong(0);
				cursor.moveToPosition(tmpPos);
			}
		} catch (Exception e) {
		}
		return id;
	}
}
