/*
 * Builds a dialog from one inflated layout whose icon, title, content area and two buttons are
 * each shown or hidden depending on which fields are set. A constructor inflates the layout, looks
 * up its views, stores the texts and wires the button listeners. show() then applies the stored
 * fields to those views through updateViews() and wraps the layout in a new Dialog with the
 * MyAlertDialog style. Listeners receive this object, so they can call dismiss(). The static
 * helpers build and show a dialog in a single call.
 */
package cn.com.evrevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.callback.DialogConfirmListener;

/**
 * 定制的AlertDialog,可以灵活的定制显示某些部分
 */
public class CustomAlertDialog {
	private Dialog dialog;
	private Context context;
	/**
	 * 自定义view
	 */
	private View customView;
	/**
	 * 列表界面
	 */
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * 内容view
	 */
	private View contentView;
	/**
	 * 是否响应返回键	
	 */
	private boolean cancelable = true;
	/**
	 * dialog根部局
	 */
	private ViewGroup rootLayout;
	/**
	 * 头角部放置view
	 */
	private View headerView;
	/**
	 * title布局容器
	 */
	private ViewGroup titleLayout;
	/**
	 * 对话框content布局容器
	 */
	private ViewGroup contentLayout;
	/**
	 * title文本控件
	 */
	private TextView titleView;
	/**
	 * content文本
	 */
	private TextView contentText;
	/**
	 * 取消按钮
	 */
	private Button cancelButton;
	/**
	 * 确定按钮
	 */
	private Button okButton;
	/**
	 * 两个按钮之间的竖线分割
	 */
	private View buttonDivider;
	/**
	 * 按钮线性布局
	 */
	private LinearLayout buttonLayout;
	/**
	 * 左上角ICON
	 */
	private ImageView iconView;
	private String title;
	private String content;
	private String okText;
	private String cancelText;
	private DialogConfirmListener cancelListener;
	private DialogConfirmListener okListener;
	private Spanned spannedContent;
	private int iconResId = -1;
	/**
	 * Full form: a null cancelText or okText hides that button, and a null listener leaves that
	 * button with no click handler.
	 */
	public CustomAlertDialog(Context mContext,String title,String content,
			String cancelText,DialogConfirmListener cancelListener,
			String okText,DialogConfirmListener okListener){
		this.context=mContext;
		this.initViews();
		this.title = title;
		this.content = content;
		this.cancelText = cancelText;
		this.cancelListener = cancelListener;
		this.okText = okText;
		this.okListener = okListener;
		// Must run after initViews(), because it attaches handlers to the buttons found there. The
		// listener fields were already assigned just above, so the null checks inside only skip a
		// repeated assignment.
		this.setClickListeners(cancelListener, okListener);
	}
	/**
	 * Message-only form: cancelText stays null, so the cancel button and divider are hidden. The
	 * OK button takes its label from R.string.ok and only dismisses the dialog.
	 */
	public CustomAlertDialog(Context mContext,String title,String content){
		this.context=mContext;
		this.initViews();
		this.title = title;
		this.content = content;
		this.okText = mContext.getString(R.string.ok);
		this.setClickListeners(null,new DialogConfirmListener(){
			@Override
			public void onConfirm(CustomAlertDialog dialog, Object value) {
				CustomAlertDialog.this.dismiss();
			}
		});
	}
	/**
	 * Bare form: with every text null, show() hides the icon, title, content and button areas.
	 */
	public CustomAlertDialog(Context mContext){
		this.context=mContext;
		this.initViews();
	}
	/**
	 * Inflates with no parent so the tree can later become the Dialog's content view. Every later
	 * method reads the view fields set here, so this must run first in each constructor.
	 */
	private void initViews(){
		this.contentView = ((LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_dialog_layout,null);
		this.rootLayout = ((ViewGroup)this.contentView.findViewById(R.id.custom_dialog_root));
		this.titleLayout = ((ViewGroup)this.contentView.findViewById(R.id.custom_dialog_title_linear));
		this.contentLayout = ((ViewGroup)this.contentView.findViewById(R.id.custom_dialog_content_linear));
		this.titleView = ((TextView)this.contentView.findViewById(R.id.custom_dialog_title));
		this.contentText = ((TextView)this.contentView.findViewById(R.id.custom_dialog_content));
		this.cancelButton = ((Button)this.contentView.findViewById(R.id.custom_dialog_cancelbtn));
		this.okButton = ((Button)this.contentView.findViewById(R.id.custom_dialog_okbtn));
		this.buttonDivider = this.contentView.findViewById(R.id.custom_dialog_btnline);
		this.iconView = ((ImageView)this.contentView.findViewById(R.id.custom_dialog_icon));
		this.listView = ((ListView)this.contentView.findViewById(R.id.custom_dialog_content_listview));
		this.buttonLayout = ((LinearLayout)this.contentView.findViewById(R.id.custom_dialog_button_linear));
	}
	private void setClickListeners(DialogConfirmListener cancelListener,
			DialogConfirmListener okListener){
		// A null argument keeps whatever listener is already stored instead of clearing it.
		if(cancelListener != null)
			this.cancelListener = cancelListener;
		if(okListener != null)
			this.okListener = okListener; 
		if(this.okListener != null ){
			this.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is read at click time, and null is always passed as the value.
					CustomAlertDialog.this.okListener.onConfirm(
							CustomAlertDialog.this,null);
				}
			});
		}
		if(this.cancelListener != null){
			this.cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomAlertDialog.this.cancelListener.onConfirm(
							CustomAlertDialog.this,null);
				}
			});
		}
	}
	/**
	 * Maps the stored fields onto the views; show() calls it just before the Dialog is built.
	 */
	private void updateViews(){
		if(this.iconResId == -1){
			this.iconView.setVisibility(View.GONE);
		}else{
			this.iconView.setVisibility(View.VISIBLE);
			this.iconView.setImageResource(this.iconResId);
		}
		if(this.title == null){
			this.titleLayout.setVisibility(View.GONE);
		}else{
			this.titleView.setText(this.title);
		}
		// The content area is hidden only when no kind of content at all is set.
		if(this.content == null && this.customView ==null && this.adapter==null&&this.spannedContent==null){
			this.contentLayout.setVisibility(View.GONE);
		}else{
			// Priority is plain text, then spanned text, then the adapter's list, then the custom
			// view. For example, with both content and an adapter set, only the text shows and the
			// list is hidden.
			if((this.content == null) && (this.spannedContent ==null)){
				if(this.adapter != null){
					this.contentText.setVisibility(View.GONE);
					this.listView.setAdapter(this.adapter);
				    this.listView.setVisibility(View.VISIBLE);
				}else if(this.customView != null){
					this.contentLayout.addView(this.customView);
					this.contentText.setVisibility(View.GONE);
				}
			}else{
				if(this.content != null)
					this.contentText.setText(this.content);
				else{
					this.contentText.setText(this.spannedContent);
				}
				this.listView.setVisibility(View.GONE);
			}
		}
		
		//自定义 view
		if(this.headerView != null){
			// Index 0 places the header above everything else in the root layout.
			this.rootLayout.addView(this.headerView,0);
		}
		
		// Either missing button also hides the divider, since it only separates two buttons.
		if(this.cancelText == null){
			this.cancelButton.setVisibility(View.GONE);
			this.buttonDivider.setVisibility(View.GONE);
		}else{
			this.cancelButton.setText(this.cancelText);
		}
		if(this.okText == null){
			this.okButton.setVisibility(View.GONE);
			this.buttonDivider.setVisibility(View.GONE);
		}else{
			this.okButton.setText(this.okText);
		}
		// For example, with cancelText null and okText set, the cancel button and divider go, the
		// OK button stays and the bar remains visible. Only both texts being null hides the bar.
		if((this.cancelText == null) && (this.okText ==null)){
			this.buttonLayout.setVisibility(View.GONE);
		}else{
			this.buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A new Dialog is built on every call around the same inflated view. Any exception is printed
	 * and not rethrown.
	 */
	public void show(){
		try{
			this.updateViews();
			this.dialog = new Dialog(this.context,R.style.MyAlertDialog);
			this.dialog.setContentView(this.contentView);
			this.dialog.setCancelable(this.cancelable);
			this.dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing before the first show() or once the dialog is no longer showing.
	 */
	public void dismiss(){
		if(this.dialog != null && this.dialog.isShowing())
			this.dialog.dismiss();
	}
	
	/**
	 * 弹出自定义的对话框----带有取消、确定按钮
	 * @param mContext
	 * @param title
	 * @param content
	 * @param cancelText
	 * @param cancelListener
	 * @param okText
	 * @param okListener
	 */
	public static void showWithButtons(Context mContext,String title,String content,
			String cancelText,DialogConfirmListener cancelListener,
			String okText,DialogConfirmListener okListener){
		CustomAlertDialog customDialog = new CustomAlertDialog(mContext,title,content,
				cancelText,cancelListener,okText,okListener);
		customDialog.show();
	}
	/**
	 * 非按钮的，只有确认点击按钮
	 * @param mContext
	 * @param title
	 * @param content
	 */
	public static void showSimple(Context mContext,String title,String content){
		CustomAlertDialog customDialog = new CustomAlertDialog(mContext,title,content);
		customDialog.show();
	}
}
