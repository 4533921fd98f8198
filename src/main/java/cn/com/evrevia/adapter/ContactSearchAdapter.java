/*
 * Binds contact search results whose cursor layout depends on queryType. Types 1 and 3 read
 * columns 0, 2 and 3 as id, name and number, and type 2 reads the named columns _id, name, number
 * and data1. bindView strips spaces and dashes from the number, hides the detail button for
 * negative ids, and highlights the first matched search term in the name or number using
 * findSearchMatch, searchTerms and highlightSpan from IndexedCursorAdapter. getNumber, getSimId
 * and getItemId briefly move the shared cursor to a row and restore it. setQueryType must match
 * the cursor before rows bind, since any other value binds an empty row with id 0.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.ContactDetailActicity;
import cn.com.evrevia.R;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.Logger2;

public class ContactSearchAdapter extends IndexedCursorAdapter {
    /**
     * Zero means name and number are both searched. Any other value is a cursor column index whose
     * text decides whether the name prefix is highlighted.
     */
    private int numberColumn;
    /**
     * Only 1, 2 and 3 are read. Other values leave id 0 and empty strings.
     */
    private int queryType;
    private int screenWidth;

    public ContactSearchAdapter(Fragment fragment, Cursor c) {
        super(fragment, null, 5);

        WindowManager wm = (WindowManager)fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup arg2) {
        final ContactSearchHolder viewHolder = new ContactSearchHolder();
        final View view = inflater.inflate(R.layout.home_search_contact_item, null);
        viewHolder.nameView = (TextView) view.findViewById(R.id.contact_item_content_text);
        viewHolder.numberView = (TextView) view.findViewById(R.id.contact_item_content_number);
        viewHolder.detailView = (ImageView) view.findViewById(R.id.contact_item_content_detail);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {
        final ContactSearchHolder viewHolder = (ContactSearchHolder) view.getTag();
        int id = 0;
        String name = "";
        String number = "";
        if (queryType == 1 || queryType == 3) {
            id = cursor.getInt(0);
            name = cursor.getString(2);
            number = cursor.getString(3);
        } else if (queryType == 2) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            name = cursor.getString(cursor.getColumnIndex("name"));
            number = cursor.getString(cursor.getColumnIndex("number"));
        }

        // Visibility is set from the raw values first, and the id branch below may override the
        // number view.
        viewHolder.nameView.setVisibility(EmptyUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        viewHolder.numberView.setVisibility(EmptyUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
        // For example, "138-0013 8000" becomes "13800138000", which is the string that is matched,
        // highlighted and passed to the detail screen.
        if (!EmptyUtils.isEmpty(number)) {
            // 去掉号码间空格
            number = number.replaceAll(" ", "");
            number = number.replaceAll("-","");
        }

        final String mName = name;
        final String mPhone = number;

        // Rows with a negative id show only the plain name, with no detail button and no
        // highlighting.
        if(id < 0){
            viewHolder.detailView.setVisibility(View.GONE);
            viewHolder.numberView.setVisibility(View.GONE);
            viewHolder.nameView.setText(name);
        }else{
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.numberView.setVisibility(View.VISIBLE);

            viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContactDetailActicity.class);
                    //这里必须用个临时变量获取值
                    intent.putExtra("NAME_KEY", mName);
                    intent.putExtra("NUMBER_KEY", mPhone);
                    mContext.startActivity(intent);
                }
            });

            if (numberColumn != 0) {
                final String headNumber = cursor.getString(numberColumn);
                // The result is used as a pair: element 0 picks the matched term in searchTerms,
                // and element 1 is where the match starts in the text.
                int []indices = findSearchMatch(number);
                if (indices != null) {
                    SpannableString result = new SpannableString(number);
                    // In this mode, a number match wins, and the name is then shown without any
                    // highlight.
                    result.setSpan(highlightSpan, indices[1], indices[1] + searchTerms.get(indices[0]).length(), 0);
                    viewHolder.numberView.setText(result);
                    viewHolder.nameView.setText(name);
                } else {
                    viewHolder.numberView.setText(number);

                    indices = findSearchMatch(name);
                    // With no direct name match, a prefix of the name as long as the first term is
                    // highlighted, counting each space as extra length. For example, name "Li
                    // Ming" with first term "lm" sets matchedLength to 1 at 'L', increases
                    // position to 3 at the space, and stops at 'M', so "Li " is highlighted.
                    if (indices == null) {
                        String firstWord = (searchTerms != null && searchTerms.size() > 0) ? searchTerms.get(0) : null;
                        final int firstWordLength = firstWord.length();
                        int position = firstWordLength;
                        int matchedLength = 0;

                        // spaces in the name extend the highlighted range
                        final int length = name.length();
                        String mString;
                        for (int i = 0; i < length; i++) {
                            mString = name.substring(i, i + 1);
                            if (!mString.equals(" ")) {
                                matchedLength++;
                                if (matchedLength >= firstWordLength) {
                                    break;
                                }
                            } else {
                                position++;
                            }
                        }

                        // Keeps the span end inside the name when the name is shorter than the
                        // term.
                        position = Math.min(position, name.length());

                        // The prefix is highlighted only when the value read from numberColumn
                        // starts with the first term.
                        if (firstWord != null && headNumber.startsWith(firstWord)) {
                            final SpannableString result = new SpannableString(name);
                            result.setSpan(highlightSpan, 0, position, 0);
                            viewHolder.nameView.setText(result);
                        } else {
                            viewHolder.nameView.setText(name);
                        }
                    } else {
                        final SpannableString result = new SpannableString(name);

                        final int start = indices[1];
                        final int maxLength = result.length();
                        final int end = start + searchTerms.get(indices[0]).length();
                        // The span is only applied when the match starts inside the name.
                        if (indices[1] < maxLength && start < maxLength) {
                            result.setSpan(highlightSpan, indices[1], end, 0);
                        }
                        viewHolder.nameView.setText(result);
                    }
                }
            } else {
                // search name and phone number
                int []indices = findSearchMatch(name);
                if (indices != null) {
                    final SpannableString result = new SpannableString(name);
                    final int start = indices[1];
                    final int maxLength = result.length();
                    final int end = start + searchTerms.get(indices[0]).length();
                    if (indices[1] < maxLength && start < maxLength) {
                        result.setSpan(highlightSpan, indices[1], end, 0);
                    }
                    viewHolder.nameView.setText(result);
                } else {
                    viewHolder.nameView.setText(name);
                }

                indices = findSearchMatch(number);
                if (indices != null) {
                    final SpannableString result = new SpannableString(number);
                    result.setSpan(highlightSpan, indices[1], indices[1] + searchTerms.get(indices[0]).length(), 0);
                    viewHolder.numberView.setText(result);
                } else {
                    viewHolder.numberView.setText(number);
                }
            }
        }
    }

    /**
     * Takes effect on the next bind, since nothing here rebinds the list.
     */
    public void setNumberColumn(int mode) {
        numberColumn = mode;
    }

    public void setQueryType(int query_id) {
        queryType = query_id;
    }
    
	
    /**
     * Returns the number as stored in the cursor, without the space and dash stripping done in
     * bindView. Query types other than 1, 2 and 3 give an empty string.
     */
    public String getNumber(int position) {
        String number = "";
        final Cursor cursor = getCursor();
        final int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        if (queryType == 2) {
            number = cursor.getString(cursor.getColumnIndex("number"));
        } else if (queryType == 1 || queryType == 3) {
            number = cursor.getString(3);
        }

        cursor.moveToPosition(oldPosition);
        return number;
    }
    
    /**
     * Only type 2 cursors carry data1, so every other query type returns 0.
     */
    public int getSimId(int position) {
    	int simId = 0;
        final Cursor cursor = getCursor();
        final int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        if (queryType == 2) {
        	simId = IdParser.toInt(cursor.getString(cursor.getColumnIndex("data1")));
        }

        cursor.moveToPosition(oldPosition);
        return simId;
    }

    /**
     * Type 2 reads _id as an int widened to long, while types 1 and 3 read column 0 as a long.
     * Other types return 0, and the cursor position is restored before returning.
     */
    @Override
    public long getItemId(int position) {
        long contact_id = 0;
        final Cursor cursor = getCursor();
        final int oldPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        Logger2.getInstance().log("getItemId query_id:" + queryType);

        if (queryType == 2) {
            contact_id = cursor.getInt(cursor.getColumnIndex("_id"));
        } else if (queryType == 1 || queryType == 3) {
            contact_id = cursor.getLong(0);
        }

        cursor.moveToPosition(oldPosition);
        return contact_id;
    }

    static final class ContactSearchHolder {
        private TextView nameView;
        private TextView numberView;
        private ImageView detailView;
    }
}
