package cn.com.evrevia.adapter;

import android.widget.SectionIndexer;

import java.util.List;

/**
 * An adapter indexed by the first letter of its rows (sections are the letter's char value), that
 * can also highlight search terms.
 */
public interface AlphabetIndexable extends SectionIndexer {

	Object[] SECTIONS = new String[] { "\u2606", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	Object[] sections = SECTIONS;

	void setSearchTerms(List<String> searchTerms);
}
