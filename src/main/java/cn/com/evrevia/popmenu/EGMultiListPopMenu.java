/*
 * Shows a multi-select list with a title and two buttons. Tapping a row first lets the adapter
 * flip that row's selection when it implements ItemToggler, then tells the optional item listener.
 * Tapping a button goes through setAnimEndListener; when that end callback fires, the button's
 * listener gets its index and the entries of items whose selected flag is set. Selection is read
 * from the items list, not from the adapter, so both must hold the same SimpleMultiItem objects.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.ListViewUtil;

import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表样式的EGPopMenu
 */
public class EGMultiListPopMenu extends EGBasePopMenu implements View.OnClickListener {

  public EGMultiListPopMenu(Context context) {
    super(context);
  }

  private TextView titleView;
  private ListView listView;
  private Button leftButton;
  private Button rightButton;
  private ListAdapter adapter;
  /**
   * Source for getSelectItems; set together with the adapter by setAdapterAndItems.
   */
  private List<SimpleMultiItem> items;
  private AdapterView.OnItemClickListener itemClickListener;
  private ButtonClickListener leftListener;
  private ButtonClickListener rightListener;

  @Override
  protected int getLayoutId() {
    return R.layout.eg_popmenu_list_multi;
  }

  @Override
  protected void bindViews(View popMenuView) {
    titleView = (TextView) popMenuView.findViewById(R.id.egPopmenuTitle);
    listView = (ListView) popMenuView.findViewById(R.id.egPopmenuListView);
    leftButton = (Button) popMenuView.findViewById(R.id.egPopmenuLeftButton);
    rightButton = (Button) popMenuView.findViewById(R.id.egPopmenuRightButton);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toggle runs before the caller's listener, so a listener reading item.selected
        // already sees the new state.
        if (listView.getAdapter() instanceof ItemToggler) {
          ItemToggler toggler = (ItemToggler) listView.getAdapter();
          toggler.toggle(view, position);
        }
        if (itemClickListener != null)
          itemClickListener.onItemClick(parent, view, position, id);
      }
    });
  }

  /**
   * Which button was clicked is checked only when the end callback runs; index 0 goes to
   * leftListener, 1 to rightListener, and a null listener is skipped.
   */
  @Override
  public void onClick(final View v) {
    setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
      @Override
      public void onAnimEnd(Animator animator) {
        if (v == leftButton) {
          if (leftListener != null) {
            leftListener.onButtonClick(0, v, getSelectItems());
          }
        } else if (v == rightButton) {
          if (rightListener != null)
            rightListener.onButtonClick(1, v, getSelectItems());
        }
      }
    });
  }

  /**
   * Returns null when EmptyUtils.isEmpty reports items empty; otherwise a new list of the selected
   * entries in list order, empty if none is selected. Example: A (selected), B, C (selected) gives
   * [A, C].
   */
  private List<SimpleMultiItem> getSelectItems() {
    List<SimpleMultiItem> selectItems = null;
    if (!EmptyUtils.isEmpty(items)) {
      selectItems = new ArrayList<EGMultiListPopMenu.SimpleMultiItem>();
      for (SimpleMultiItem item : items) {
        if (item.selected) {
          selectItems.add(item);
        }
      }
    }
    return selectItems;
  }

  public EGMultiListPopMenu setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  /**
   * A caller's own adapter must flip the same objects held in items, because the buttons report
   * selection from items. ListViewUtil.adjustHeight runs only after the adapter is on the list.
   */
  public EGMultiListPopMenu setAdapterAndItems(ListAdapter adapter, List<SimpleMultiItem> items) {
    this.items = items;
    this.adapter = adapter;
    listView.setAdapter(this.adapter);
    ListViewUtil.adjustHeight(listView);
    return this;
  }

  /**
   * Passes the same list as both adapter data and items, so toggles and reported selections agree.
   */
  public EGMultiListPopMenu setItems(List<SimpleMultiItem> items) {
    adapter = new MultiItemAdapter(context, R.layout.eg_popmenu_list_multi_item, items);
    setAdapterAndItems(adapter, items);
    return this;
  }

  public EGMultiListPopMenu setRightText(String text) {
    rightButton.setText(text);
    return this;
  }

  public EGMultiListPopMenu setRightListener(ButtonClickListener listener) {
    this.rightListener = listener;
    return this;
  }

  private static class MultiItemViewHolder {
    public ImageView image;
    public TextView largeTextView;
    public TextView smallTextView;

    public MultiItemViewHolder(View view) {
      image = (ImageView) view.findViewById(R.id.egPopmenuMultiListItemImage);
      largeTextView = (TextView) view.findViewById(R.id.egPopmenuMultiListItemLargeText);
      smallTextView = (TextView) view.findViewById(R.id.egPopmenuMultiListItemSmallText);
    }
  }

  /**
   * Lets an adapter change a row's selection in place when the row is tapped.
   */
  public interface ItemToggler {
    public void toggle(View view, int position);
  }

  public interface ButtonClickListener {
    /**
     * @param index
     *          0--左按钮，1--右按钮
     * @param button
     *          被点击的按钮
     * @param selectItems
     *          复选项中已选中的项，是SimpleMultiItem的List
     */
    public void onButtonClick(int index, View button, List<SimpleMultiItem> selectItems);
  }

  /**
   * selectOffRes and selectOnRes are the two images swapped by selected; largeText and smallText
   * are optional lines. The five-argument constructor leaves resId at 0.
   */
  public static class SimpleMultiItem {
    public int resId;
    public int selectOffRes;
    public int selectOnRes;
    public String largeText;
    public String smallText;
    public boolean selected;

    public SimpleMultiItem() {

    }

    public SimpleMultiItem(int selectOffRes, int selectOnRes, String largeText, String smallText,
        boolean isSelect) {
      this.selectOffRes = selectOffRes;
      this.selectOnRes = selectOnRes;
      this.largeText = largeText;
      this.smallText = smallText;
      this.selected = isSelect;
    }

    public SimpleMultiItem(int resId, int selectOffRes, int selectOnRes, String largeText,
        String smallText, boolean isSelect) {
      this.resId = resId;
      this.selectOffRes = selectOffRes;
      this.selectOnRes = selectOnRes;
      this.largeText = largeText;
      this.smallText = smallText;
      this.selected = isSelect;
    }

    @Override
    public String toString() {
      return "SimpleMultiItem [resId=" + resId + ", selectOffRes=" + selectOffRes
          + ", selectOnRes=" + selectOnRes + ", largeText=" + largeText + ", smallText="
          + smallText + ", isSelect=" + selected + "]";
    }
  }

  public static class MultiItemAdapter extends ArrayAdapter<SimpleMultiItem> implements
      ItemToggler {

    private int layoutResId;

    public MultiItemAdapter(Context context, int resource, List<SimpleMultiItem> objects) {
      super(context, resource, objects);
      layoutResId = resource;
    }

    /**
     * The image follows selected; each text line is hidden with GONE when EmptyUtils.isEmpty
     * reports it empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      MultiItemViewHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(getContext(), layoutResId, null);
        holder = new MultiItemViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (MultiItemViewHolder) convertView.getTag();
      }
      SimpleMultiItem item = getItem(position);
      holder.image.setImageResource(item.selected ? item.selectOnRes : item.selectOffRes);
      holder.largeTextView.setVisibility(EmptyUtils.isEmpty(item.largeText) ? View.GONE
          : View.VISIBLE);
      holder.largeTextView.setText(item.largeText);
      holder.smallTextView.setVisibility(EmptyUtils.isEmpty(item.smallText) ? View.GONE
          : View.VISIBLE);
      holder.smallTextView.setText(item.smallText);
      return convertView;
    }

    /**
     * Ignores a null view or a position outside 0 to getCount()-1, e.g. position 3 with three
     * rows, and a view whose tag holds no holder. Otherwise it flips the model flag and repaints
     * only that view's image, without notifying the adapter.
     */
    @Override
    public void toggle(View view, int position) {
      if (position < 0 || position >= getCount() || view == null) {
        return;
      }
      MultiItemViewHolder holder = (MultiItemViewHolder) view.getTag();
      if (holder != null) {
        SimpleMultiItem item = getItem(position);
        item.selected = !item.selected;
        holder.image.setImageResource(item.selected ? item.selectOnRes : item.selectOffRes);
      }
    }
  }

}
