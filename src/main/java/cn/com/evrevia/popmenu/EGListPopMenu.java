/*
 * Shows a titled single-choice list inside the base pop menu. bindViews, the base-class hook
 * override, finds the title and list views and installs one click handler. The setters below rely
 * on those views already being bound. setItems wraps SimpleItem data in ItemAdapter, which
 * inflates rows, caches their views in ItemViewHolder and colours the selected entry. A tap is not
 * reported at once: it goes through setAnimEndListener, and the caller's listener runs only when
 * that end callback fires.
 */
package cn.com.evrevia.popmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.util.AnimationHelper;

import com.nineoldandroids.animation.Animator;

import java.util.List;

/**
 * 列表样式的EGPopMenu
 */
public class EGListPopMenu extends EGBasePopMenu {

  public EGListPopMenu(Context context) {
    super(context);
  }

  private TextView titleView;
  private ListView listView;
  /**
   * Last adapter given to setAdapter or built by setItems; the ListView always shows this same
   * one.
   */
  private ListAdapter adapter;
  /**
   * May stay null; taps are still routed through the end callback but nothing is reported.
   */
  private AdapterView.OnItemClickListener itemClickListener;

  @Override
  protected int getLayoutId() {
    return R.layout.eg_popmenu_list;
  }

  @Override
  protected void bindViews(View popMenuView) {
    titleView = (TextView) popMenuView.findViewById(R.id.egPopmenuTitle);
    listView = (ListView) popMenuView.findViewById(R.id.egPopmenuListView);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position,
          final long id) {
        // The click arguments are final so they can be replayed later, when onAnimEnd is invoked,
        // instead of being handled on the tap itself.
        setAnimEndListener(new AnimationHelper.AnimatorEndListener() {
          @Override
          public void onAnimEnd(Animator animator) {
            if (itemClickListener != null)
              itemClickListener.onItemClick(parent, view, position, id);
          }
        });
      }
    });
  }

  public EGListPopMenu setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  public EGListPopMenu setAdapter(ListAdapter adapter) {
    this.adapter = adapter;
    listView.setAdapter(this.adapter);
    return this;
  }

  /**
   * Goes through setAdapter so the field and the ListView stay in step.
   */
  public EGListPopMenu setItems(List<SimpleItem> items) {
    adapter = new ItemAdapter(context, R.layout.eg_popmenu_list_item, items);
    setAdapter(adapter);
    return this;
  }

  public EGListPopMenu setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
    return this;
  }

  private static class ItemViewHolder {
    public ImageView icon;
    public TextView label;

    public ItemViewHolder(View view) {
      icon = (ImageView) view.findViewById(R.id.egPopmenuListItemImage);
      label = (TextView) view.findViewById(R.id.egPopmenuListItemText);
    }
  }

  /**
   * Row data: an optional drawable resource, the label text and a selected flag that picks the
   * label colour.
   */
  public static class SimpleItem {
    public int imageRes;
    public String text;
    public boolean selected;

    public SimpleItem() {

    }

    public SimpleItem(int imageRes, String text, boolean isSelect) {
      this.imageRes = imageRes;
      this.text = text;
      this.selected = isSelect;
    }

    @Override
    public String toString() {
      return "SimpleItem [imageRes=" + imageRes + ", text=" + text + ", isSelect=" + selected + "]";
    }
  }

  public static class ItemAdapter extends ArrayAdapter<SimpleItem> {

    private int layoutResId;

    public ItemAdapter(Context context, int resource, List<SimpleItem> objects) {
      super(context, resource, objects);
      layoutResId = resource;
    }

    /**
     * Inflates a row and tags it with a new holder only when no view is recycled; a recycled view
     * brings its holder in the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ItemViewHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(getContext(), layoutResId, null);
        holder = new ItemViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ItemViewHolder) convertView.getTag();
      }
      SimpleItem item = getItem(position);
      // Ids above zero show the icon; 0 or less hides it with GONE, so an entry made by the empty
      // constructor shows text only.
      holder.icon.setVisibility(item.imageRes > 0 ? View.VISIBLE : View.GONE);
      holder.icon.setImageResource(item.imageRes);
      holder.label.setText(item.text);
      // 选中项使用不同的文字颜色
      holder.label.setTextColor(getContext().getResources().getColor(
          item.selected ? R.color.eg_popmenu_list_text_sel : R.color.eg_popmenu_big_text));
      return convertView;
    }
  }
}
