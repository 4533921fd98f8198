/*
 * Message center for push messages. insertMessageAndNotify writes each message as a row of
 * message_tb through CommonDao and posts a notification with a fixed id. Opening this screen
 * clears that notification and reloads every row, newest first, on each resume. A row's read state
 * lives in the model's flag; tapping an unread row sets it both in memory and in the table, then
 * redraws the list.
 */
package cn.com.evrevia;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.adapter.XYBaseAdapter;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.model.http.CustomMessageModel;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.Logger2;

/**
 * 站内消息: push messages stored by insertMessageAndNotify, newest first. Tapping a message marks
 * it read.
 */
public class InnerMessageActivity extends ChildBaseActivity implements AdapterView.OnItemClickListener {

	/** 站内消息通知的ID (1 = sign-in reminder, 2 = call reminder) */
	private static final int NOTIFICATION_ID = 3;

	private ListView listView;
	private View nodataView;
	private MessageAdapter adapter;

	/**
	 * Stores a push message in comon_db's message_tb (the message JSON in "data", read 0) and posts
	 * a notification that opens this screen. Runs on the push receiver's worker thread.
	 */
	public static void insertMessageAndNotify(Context context, CustomMessageModel model, String pushId, String alias,
			String message, String source, String platform) {
		ContentValues values = new ContentValues();
		values.put("push_id", pushId);
		values.put("alias", alias);
		values.put("data", message);
		// read starts at 0, so every new message shows as unread until it is tapped.
		values.put("read", 0);
		values.put("source", source);
		values.put("source_platform", platform);
		// The returned row id is only logged; the notification below is posted whatever the insert
		// returned.
		long id = CommonDao.getInstance().insert("message_tb", values);
		Logger2.getInstance().debug("insertMessageAndNotify id:" + id + " title:" + model.title);

		// Falls back to the message center title when the push has no title, and to the full
		// content when it has no summary.
		String title = TextUtils.isEmpty(model.title) ? context.getString(R.string.message_center) : model.title;
		String text = TextUtils.isEmpty(model.summary) ? model.content : model.summary;
		Intent intent = new Intent(context, InnerMessageActivity.class);
		AppUtils.showNotificationOptionalSound(context, NOTIFICATION_ID, title, title, text, intent, true);
	}

	@Override
	protected void setConView() {
		setContentView(R.layout.activity_innermessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showToolBar(1);
		setHeaderTitle(R.string.message_center);

		listView = (ListView) findViewById(R.id.activity_innermessage_listview);
		nodataView = findViewById(R.id.activity_innermessage_nodatalinear);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume, so coming back here also dismisses a notification that arrived
		// in the meantime.
		AppUtils.cancelNotification(this, NOTIFICATION_ID);
		try {
			// each column goes to CustomMessageModel's setter of that name: data → setData, read → setRead
			adapter.setData(CommonDao.getInstance().<CustomMessageModel>queryList("SELECT * FROM message_tb ORDER BY _id DESC", null, CustomMessageModel.class));
		} catch (Exception e) {
			// When the query fails, setData is skipped and the adapter keeps its previous rows;
			// the empty view below is then decided from those.
			Logger2.getInstance().error("query message_tb: " + e);
		}
		nodataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomMessageModel model = (CustomMessageModel) adapter.getItem(position);
		// Only the first tap on a row writes to the database; taps on rows already read do
		// nothing.
		if (!isRead(model)) {
			model.setRead(1);
			ContentValues values = new ContentValues();
			values.put("read", 1);
			// The update is keyed by the row's _id, which the SELECT * in onResume loads into the
			// model.
			CommonDao.getInstance().update("message_tb", values, "_id=?", new String[] { String.valueOf(model._id) });
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * setRead(1) sets bit 1 of flag.
	 */
	private static boolean isRead(CustomMessageModel model) {
		// For example, flag 3 (binary 11) counts as read and flag 1 as unread.
		return (model.flag & 2) != 0;
	}

	private static class MessageAdapter extends XYBaseAdapter<CustomMessageModel> {

		public MessageAdapter(Context mContext) {
			super(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			// The ListView recycles rows: a row is inflated and its holder stored as the tag only
			// when there is none to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_innermessage_item, null);
				holder = new MessageViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.mMessageTitleText);
				holder.timeText = (TextView) convertView.findViewById(R.id.mMessageTimeText);
				holder.contentText = (TextView) convertView.findViewById(R.id.mMessageContentText);
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			CustomMessageModel model = data.get(position);
			holder.titleText.setText(TextUtils.isEmpty(model.title) ? context.getString(R.string.message_center) : model.title);
			// Read titles are gray and unread ones black; both branches set the color, because a
			// recycled row keeps its old one.
			holder.titleText.setTextColor(isRead(model) ? Color.GRAY : Color.BLACK);
			holder.timeText.setText(model.createdate);
			holder.contentText.setText(model.content);
			return convertView;
		}
	}

	static final class MessageViewHolder {
		private TextView titleText;
		private TextView timeText;
		private TextView contentText;
	}
}
