/*
 * Shows game entries in a grid. getView reuses or builds a holder and attaches a click handler to
 * the row's action button, then bindView copies the game's rounded icon, title and type into the
 * holder. The button handler passes only the position, with an empty url, to the registered
 * listener.
 */
package cn.com.evrevia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.FindPageRsp;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.service2.ImageLoaderHelper;

import com.lidroid.xutils.BitmapUtils;

public class DiscoveryGameAdapter extends XYBaseAdapter<FindPageRsp.Game>{
	private BitmapUtils bitmapUtils;
	GameItemClickListener itemClickListener;
	
	public DiscoveryGameAdapter(Context mContext) {
		super(mContext);
		bitmapUtils = BitmapHelper.getInstance().getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.yellowpage_navigation_banner_default_icon);
		bitmapUtils.configDefaultImageLoadAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in));
	}
	
	public void setItemClickListener(GameItemClickListener imageItemClick){
		itemClickListener = imageItemClick;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GameViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new GameViewHolder();
			convertView = inflater.inflate(R.layout.discovery_game_gridview_item, null);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.discory_game_item_icon);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.discory_game_item_title);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.discory_game_item_type);
			viewHolder.actionButton = (Button) convertView.findViewById(R.id.discory_game_item_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GameViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, not only at inflation. Otherwise a recycled
		// button would keep reporting the position of the row it was first made for.
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				itemClickListener.onImageItemClick(position, "");
			}
		});
		bindView(viewHolder, position);
		return convertView;
	}

	public void bindView(GameViewHolder viewHolder, int position) {
		
		FindPageRsp.Game game = (FindPageRsp.Game) getItem(position);
		// When the item comes back null, the row keeps whatever the recycled view last showed.
		if(game != null){
			ImageLoaderHelper.displayRounded(game.img, viewHolder.iconImage, 8);
			viewHolder.titleText.setText(game.title);
			// An empty or null gametype falls back to a fixed default label, so the type field is
			// never left blank.
			viewHolder.typeText.setText(TextUtils.isEmpty(game.gametype) ? "角色扮演" : game.gametype);
		}

	}

	final static class GameViewHolder {
		private ImageView iconImage;
		private TextView titleText;
		private TextView typeText;
		private Button actionButton;
	}
	
	public interface GameItemClickListener{
		void onImageItemClick(int position, String url);
	}

}
