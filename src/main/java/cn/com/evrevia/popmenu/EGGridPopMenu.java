/*
 * Builds a grid chooser dialog. setItems or setItemsWithCountDown wraps SimpleListItem entries in
 * a CountDownAdapter and sizes the grid, and show starts the adapter's one-second countdown.
 * Either a tap or the countdown reaching zero dismisses the menu with animation, then reports the
 * item to the registered OnItemClickListener. The adapter shows the remaining seconds beside the
 * selected item and remembers its view and position so the timeout can report them. A tap stops
 * the countdown first, so only one report is made.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.model.SimpleListItem;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.EmptyUtils;

import com.nineoldandroids.animation.Animator;

import java.util.List;

public class EGGridPopMenu extends EGBasePopMenu {
	private TextView titleView;
	private GridView gridView;
	private Button dismissButton;
	private ListAdapter adapter;
	private OnItemClickListener itemClickListener;

	public EGGridPopMenu(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.eg_popmenu_grid;
	}

	@Override
	protected void bindViews(View view) {
		titleView = (TextView) view.findViewById(R.id.egPopmenuTitle);
		gridView = (GridView) view.findViewById(R.id.egPopmenuGridView);
		dismissButton = (Button) view.findViewById(R.id.egPopmenuButton);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// 如果是倒计时，那么停掉
				if (adapter instanceof CountDownAdapter) {
					((CountDownAdapter) adapter).stopCountDown();
				}

				// The listener is called only after the dismiss animation ends, with the original
				// click arguments.
				setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
					@Override
					public void onAnimEnd(Animator animator) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(parent, view, position, id);
						}
					}
				});
			}
		});

		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();

		// The countdown starts only once the menu is shown; an adapter passed to setAdapter gets
		// none unless it is a CountDownAdapter.
		if (adapter instanceof CountDownAdapter) {
			((CountDownAdapter) adapter).startCountDown();
		}
	}

	public EGGridPopMenu setTitle(String text) {
		titleView.setText(text);
		return this;
	}

	public EGGridPopMenu setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		gridView.setAdapter(this.adapter);
		return this;
	}

	public EGGridPopMenu setItems(List<SimpleListItem> list) {
		// -1 means no timer: startCountDown sees a count that is not positive and only clears
		// pending ticks.
		setItemsWithCountDown(list, -1);
		return this;
	}

	public EGGridPopMenu setItemsWithCountDown(List<SimpleListItem> list, int countDown) {
		if (!EmptyUtils.isEmpty(list)) {
			// The grid has at most four columns: 3 items give 3 columns, 6 items give 4 columns
			// over two rows.
			gridView.setNumColumns(list.size() > 4 ? 4 : list.size());

			// 如果是2个，那么加padding
			if (list.size() == 2) {
				int padding = (int) context.getResources().getDimension(R.dimen.eg_popmenu_grid_padding);
				gridView.setPadding(padding, 0, padding, 0);
			}
		}

		// The adapter is built even for an empty list; only the column and padding setup is
		// skipped.
		CountDownAdapter tempAdapter = new CountDownAdapter(context, R.layout.eg_popmenu_grid_item, list);
		tempAdapter.setCountDown(countDown);
		tempAdapter.setCountDownListener(new CountDownListener() {
			@Override
			public void onCountDownFinished(final View view, final int position) {
				setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
					@Override
					public void onAnimEnd(Animator animator) {
						if (itemClickListener != null) {
							// The timeout reports the remembered selected view and position, with
							// id -1 in place of a row id.
							itemClickListener.onItemClick(gridView, view, position, -1);
						}
					}
				});

			}
		});
		adapter = tempAdapter;
		setAdapter(adapter);
		return this;
	}

	public EGGridPopMenu setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		return this;
	}

	private interface CountDownListener {
		void onCountDownFinished(View view, int position);
	}

	public static class CountDownAdapter extends ArrayAdapter<SimpleListItem> {
		private int layoutResId;
		private int countDown = 0;
		private boolean loadingStarted = false;
		private boolean hasSmallText = false;
		private CountDownListener countDownListener;
		private int selectedPosition;
		private View selectedView;
		/**
		 * Created with the no-argument Handler constructor, so the adapter must be constructed on
		 * a thread with a Looper, normally the UI thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Post-decrement on each tick: with countDown 3 the ticks show 2, 1 and 0. The
				// fourth tick, about four seconds after show, finds 0, fires the listener and
				// stops rescheduling.
				if (countDown-- <= 0) {
					if (countDownListener != null) {
						countDownListener.onCountDownFinished(selectedView, selectedPosition);
					}
				} else {
					handler.sendEmptyMessageDelayed(0, 1000);
					// Redraws so the selected label picks up the new count through
					// appendCountDown.
					notifyDataSetChanged();
				}
			}
		};

		public CountDownAdapter(Context context, int resource, List<SimpleListItem> objects) {
			super(context, resource, objects);
			layoutResId = resource;
		}

		public void setCountDown(int countDown) {
			this.countDown = countDown;
		}

		public void setCountDownListener(CountDownListener mCountDownListener) {
			this.countDownListener = mCountDownListener;
		}

		public void startCountDown() {
			if (countDown <= 0) {
				stopCountDown();
			} else {
				// Clearing first keeps repeated calls to show from running two tick chains at
				// once.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}

		public void stopCountDown() {
			handler.removeMessages(0);
		}

		@Override
		public boolean isEnabled(int position) {
			// Items flagged childNotClick are reported disabled, so the grid ignores taps on them.
			SimpleListItem item = getItem(position);
			return !item.childNotClick;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), layoutResId, null);
				viewHolder = new ItemViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			SimpleListItem item = getItem(position);

			viewHolder.icon.setImageResource(item.imageRes);
			viewHolder.loading.setVisibility(item.imageRes2 > 0 ? View.VISIBLE : View.GONE);

			// The indeterminate drawable is applied once per adapter, to the first bound view
			// whose item has a second image.
			if (item.imageRes2 > 0 && !loadingStarted) {
				loadingStarted = true;
				viewHolder.loading.setIndeterminateDrawable(convertView.getResources().getDrawable(item.imageRes2));
			}

			viewHolder.text.setText(item.isSelect ? appendCountDown(item.largeVaule) : item.largeVaule);
			viewHolder.text.setTextColor(getContext().getResources().getColor(
					item.isSelect ? R.color.eg_popmenu_list_text_sel : R.color.eg_popmenu_big_text));
			// For unselected items this replaces the colour just set, using the disabled colour
			// when the item cannot be clicked.
			if (!item.isSelect) {
				viewHolder.text.setTextColor(getContext().getResources().getColor(
						item.childNotClick ? R.color.eg_popmenu_list_text_disable : R.color.eg_popmenu_big_text));
			}

			if (!EmptyUtils.isEmpty(item.smallValue)) {
				// Stays true once set: after any item with small text is bound, every later item
				// shows its title line, empty or not.
				hasSmallText = true;
				viewHolder.title.setText(item.smallValue);
			} else {
				viewHolder.title.setText("");
			}

			// 没有小字则隐藏
			viewHolder.title.setVisibility(hasSmallText ? View.VISIBLE : View.GONE);

			// The last selected item bound wins; its view and position are what the countdown
			// reports.
			if (item.isSelect) {
				selectedView = convertView;
				selectedPosition = position;
			}
			return convertView;
		}

		/**
		 * For example, text Auto with 3 seconds remaining gives Auto (3).
		 */
		private String appendCountDown(String text) {
			return text + " (" + countDown + ")";
		}

	}

	public static class SimpleItem {
		public int imageRes;
		public String text;
		public boolean isSelect;

		public SimpleItem() {
			super();
		}

		public SimpleItem(int imageRes, String text, boolean isSelect) {
			super();
			this.imageRes = imageRes;
			this.text = text;
			this.isSelect = isSelect;
		}

		@Override
		public String toString() {
			return "SimpleItem [imageRes=" + imageRes + ", text=" + text + ", isSelect=" + isSelect + "]";
		}
	}

	/**
	 * Caches the four child views and is stored as the convertView tag, so recycled views skip
	 * findViewById.
	 */
	private static class ItemViewHolder {
		public ImageView icon;
		public ProgressBar loading;
		public TextView text;
		public TextView title;

		public ItemViewHolder(final View view) {
			icon = (ImageView) view.findViewById(R.id.egPopmenuGridItemImage);
			loading = (ProgressBar) view.findViewById(R.id.egPopmenuGridItemLoading);
			text = (TextView) view.findViewById(R.id.egPopmenuGridItemText);
			title = (TextView) view.findViewById(R.id.egPopmenuGridItemTitle);
		}
	}
}
