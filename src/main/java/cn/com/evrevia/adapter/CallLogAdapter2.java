/*
 * Binds each row of a call-log cursor into a list item showing a name or number, a location or
 * number line, a formatted date, a call-direction icon and a SIM slot icon. newView inflates the
 * row and caches its child views in a CallLogHolder tag, and bindView reads that tag back to fill
 * the views. The trailing image opens the contact detail screen in normal mode and acts as a
 * checkbox in selection mode. Selection is kept as a list of phone numbers. bindView reads that
 * list, the toggle methods change it, and notifyDataSetChanged rebinds the visible rows so they
 * show it.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.ContactDetailActicity;
import cn.com.evrevia.R;
import cn.com.evrevia.callog.CallsInfo;
import cn.com.evrevia.dao.attribution.AttributionService;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.IdParser;
import cn.com.evrevia.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter2 extends CursorAdapter {
    /**
     * Kept so the click listener created in bindView can start the detail activity and so colors
     * can be looked up.
     */
    private Context context;
    private LayoutInflater inflater;
    private ClickableArrayAdapter.OnChildClickListener itemClickListener;
    /**
     * When true, the detail image shows a checkbox and a click toggles selection instead of
     * opening the detail screen.
     */
    private boolean selectionMode;
    /**
     * Flipped by toggleSelectAll and set directly by setSelectAll. Per-row toggles never change
     * it.
     */
    private boolean allSelected;
    /**
     * Holds numbers, not positions, so every row with the same number shows as checked once that
     * number is in the list.
     */
    private List<String> selectedNumbers;

    public CallLogAdapter2(Context context, Cursor c) {
        super(context, c);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedNumbers = new ArrayList<String>();
    }

    @Override
    public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
        final CallLogHolder viewHolder = new CallLogHolder();
        // Inflated with a null parent. The holder lookups are done once here so bindView can reuse
        // the same row without calling findViewById again.
        View convertView = inflater.inflate(R.layout.home_calllog_list_item, null);
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.home_calllog_item_name);
        viewHolder.attributionView = (TextView) convertView.findViewById(R.id.home_calllog_item_attributton);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.home_calllog_item_time);
        viewHolder.simIconView = (ImageView) convertView.findViewById(R.id.mSimCallogImage);
        viewHolder.infoImageView = (ImageView) convertView.findViewById(R.id.home_calllog_item_info_image);
        viewHolder.detailView = (ImageView) convertView.findViewById(R.id.home_calllog_action_detail);
        viewHolder.commentView = (ImageView) convertView.findViewById(R.id.home_calllog_action_comment);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {
        final CallLogHolder viewHolder = (CallLogHolder)view.getTag();

        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final int type = cursor.getInt(cursor.getColumnIndex("type"));
        String attributton = cursor.getString(cursor.getColumnIndex("attributton"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        // The data1 column is parsed as the SIM id that SimCardManager maps to a slot below.
        int simId = IdParser.toInt(cursor.getString(cursor.getColumnIndex("data1")));
        String showNum = number;
        // The "-1" number is replaced only for display. The raw number is still what goes into the
        // selection list and the detail intent.
        if("-1".equals(number)){
            showNum = "未知号码";
        }
        Logger2.getInstance().log("number:"+number+"  attributton:"+attributton+"  name:"+name);
        // A row with no stored location asks AttributionService to look the number up. This bind
        // still shows whatever the cursor holds now.
        if(EmptyUtils.isEmpty(attributton)){
            //根据归属地查询
            AttributionService.getInstance().queryNumber(number);
        }
        // Three layouts are possible. With a name, the rows are name / number / date. Without a
        // name but with a location, they are number / location / date. With neither, they are
        // number / date / empty.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.nameView.setText(name);
            viewHolder.attributionView.setText(showNum);
            viewHolder.timeView.setText(AppUtils.formatMessageDate(date));
        } else {
            viewHolder.nameView.setText(showNum);
            if(!EmptyUtils.isEmpty(attributton)){
                viewHolder.attributionView.setText(attributton);
                viewHolder.timeView.setText(AppUtils.formatMessageDate(date));
            }else {
                viewHolder.attributionView.setText(AppUtils.formatMessageDate(date));
                viewHolder.timeView.setText("");
            }
        }
        // Every branch sets both the name color and the icon visibility, because recycled rows
        // would otherwise keep a missed call's red text or an outgoing icon. A type of -1 is shown
        // the same way as an outgoing call.
        if (type == CallLog.Calls.MISSED_TYPE) {
            // 未接来电
            viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.red));
            viewHolder.infoImageView.setVisibility(View.INVISIBLE);
        } else if (type == CallLog.Calls.INCOMING_TYPE) {
            // 来电
            viewHolder.infoImageView.setVisibility(View.INVISIBLE);
            viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (type == CallLog.Calls.OUTGOING_TYPE) {
            // 去电
            viewHolder.infoImageView.setVisibility(View.VISIBLE);
            viewHolder.infoImageView.setImageResource(R.drawable.dialer_ic_call_log_header_outgoing_call);
            viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
        } else if (type == -1) {
            viewHolder.infoImageView.setVisibility(View.VISIBLE);
            viewHolder.infoImageView.setImageResource(R.drawable.dialer_ic_call_log_header_outgoing_call);
            viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
        }else{
            viewHolder.infoImageView.setVisibility(View.INVISIBLE);
            viewHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.black));
        }

        // Slots 0 to 2 get their own icon. Any other slot clears the image so a recycled row does
        // not keep the previous one.
        switch (SimCardManager.getInstance()
                .getSlotId(simId)) {
            case 0:
                viewHolder.simIconView.setImageResource(R.drawable.sim_callog_0);
                break;
            case 1:
                viewHolder.simIconView.setImageResource(R.drawable.sim_callog_1);
                break;
            case 2:
                viewHolder.simIconView.setImageResource(R.drawable.sim_callog_2);
                break;
            default:
                viewHolder.simIconView.setImageDrawable(null);
                break;
        }

        // The drawable is chosen per mode, and the selected flag, taken from the number list,
        // drives the selector state of either drawable.
        viewHolder.detailView.setImageResource(selectionMode ? R.drawable.btn_checkbox_yellow_selector : R.drawable.home_arr_right_selector);
        viewHolder.detailView.setSelected(selectedNumbers.contains(number));
        // the cursor moves on after binding, so keep this row's position
        final int position = cursor.getPosition();
        viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode) {
                    Intent intent = new Intent(CallLogAdapter2.this.context, ContactDetailActicity.class);
                    intent.putExtra("NAME_KEY", name);
                    intent.putExtra("NUMBER_KEY", number);
                    CallLogAdapter2.this.context.startActivity(intent);
                } else {
                    toggleSelection(viewHolder, number);
                }

                // The listener is told about both kinds of click, always with child index 0 and
                // the row position captured at bind time.
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, 0, position);
                }
            }
        });
    }

    /**
     * Saves the cursor position, reads the requested row into a CallsInfo, then moves back so the
     * cursor is left where it was. With no cursor set, it returns null.
     */
    public CallsInfo getCallsInfo(int position) {
        final Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }

        final int old = cursor.getPosition();
        cursor.moveToPosition(position);
        final CallsInfo callsInfo = new CallsInfo(cursor);
        cursor.moveToPosition(old);
        return callsInfo;
    }

    /**
     * Every mode change empties the selection and rebinds, so no row stays checked when switching
     * in or out. allSelected is not reset here.
     */
    public void setSelectionMode(boolean isSelect) {
        selectionMode = isSelect;
        selectedNumbers.clear();
        notifyDataSetChanged();
    }

    /**
     * The view's own selected flag is flipped first, and the list then follows it: added when now
     * selected, removed when not. List.remove drops one occurrence per call.
     */
    public void toggleSelection(CallLogHolder holder, String number) {
        holder.detailView.setSelected(!holder.detailView.isSelected());
        if (holder.detailView.isSelected()) {
            selectedNumbers.add(number);
        } else {
            selectedNumbers.remove(number);
        }
    }

    /**
     * Turning select-all on adds one number per cursor row, so a number that appears in two rows
     * is added twice. Turning it off leaves the list empty. Either way, the rows are rebound.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        selectedNumbers.clear();

        if (allSelected) {
            // Requires a cursor to be set, because getCursor() is used directly for the count.
            for (int i = 0; i < getCursor().getCount(); i++) {
                CallsInfo info = getCallsInfo(i);
                if (info != null) {
                    selectedNumbers.add(info.number);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does not rebind, so visible checkboxes keep their look until the next bind.
     */
    public void clearSelection() {
        selectedNumbers.clear();
    }

    /**
     * Changes only the flag. The selected number list is left as it is.
     */
    public void setSelectAll(boolean isSelect){
        allSelected = isSelect;
    }

    public boolean isSelectAll() {
        return allSelected;
    }

    public void setItemClickListener(ClickableArrayAdapter.OnChildClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns the adapter's own list, so changes made by a caller change the selection state.
     */
    public List<String> getSelectedNumbers() {
        return selectedNumbers;
    }

    public static final class CallLogHolder {
        private TextView nameView;
        private TextView attributionView;
        private TextView timeView;
        private ImageView simIconView;
        private ImageView infoImageView;
        private ImageView commentView;
        private ImageView detailView;
    }
}
