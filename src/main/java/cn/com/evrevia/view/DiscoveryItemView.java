/*
 * Compound LinearLayout that inflates a title text, a right-hand text and a grid, then exposes
 * setters for the two texts, the column count and the grid adapter. Grid taps are forwarded to an
 * optional listener.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.evrevia.R;

/**
 * Both constructors inflate the layout and look up the title, right and grid views.
 */
public class DiscoveryItemView extends LinearLayout {

	private GridView gridView;
	Context context;
	public TextView titleView;
	public TextView rightView;
	/**
	 * Stays null until setButtonItemClick is called.
	 */
	ImageItemClickListener itemClickListener;
	public interface ImageItemClickListener{
		/**
		 * item is the tapped grid position. This class always passes an empty string for str.
		 */
		public abstract void onImageItemClick(int item, String str);
	}
	
	public void setButtonItemClick(ImageItemClickListener imageItemClick){
		itemClickListener = imageItemClick;
	}
	
	public DiscoveryItemView(Context context) {
		super(context);
		initView(context);
	}

	public DiscoveryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/** 
     * 初始化视图 
     *  
     * @param context 
     *            上下文对象 
     */  
    private void initView(Context context){
    	this.context = context;
		// The layout is inflated into this view, which must happen before the findViewById lookups
		// below can find its children.
		LayoutInflater.from(context).inflate(R.layout.view_discovery_item, this);
		titleView = (TextView) findViewById(R.id.tv_discovery_title);
		rightView = (TextView) findViewById(R.id.tv_discovery_right);
		gridView = (GridView) findViewById(R.id.gv_discovery);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reports the grid position with an empty string. Clicks before a listener is set
				// are ignored.
				if (itemClickListener != null) {
					itemClickListener.onImageItemClick(position, "");
				}
			}
		});
    }
	
	public void setTvTitleTxt(String txt){
		titleView.setText(txt);
	}
	
	public void setTvRightTxt(String txt){
		rightView.setText(txt);
	}
	
	private BaseAdapter adapter;
	public void setAdapter(BaseAdapter baseAdapter){
		// Only the first adapter is kept. Later calls ignore their argument and just ask the
		// original adapter to refresh.
		if(adapter==null){
			adapter = baseAdapter;
			gridView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	public void setGridViewNumColumns(int i){
		gridView.setNumColumns(i);
	}
	
}
