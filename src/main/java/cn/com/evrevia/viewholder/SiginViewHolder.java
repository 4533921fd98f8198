/*
 * Inflates the sign-in header, keeps its text and GIF views, and loads the icon_sign GIF resource
 * into signDrawable without attaching it to the image view.
 */
package cn.com.evrevia.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evrevia.R;

import com.way.gif.GifDrawable;
import com.way.gif.GifImageView;

import java.io.IOException;

public class SiginViewHolder {
	public ViewGroup headerView;
	public TextView siginText;
	public GifImageView siginImage;
	public GifDrawable signDrawable;
	
	public SiginViewHolder(Context context){
		headerView = (ViewGroup) View.inflate(context, R.layout.sigin_header_layout, null);		
		siginText = (TextView) headerView.findViewById(R.id.mSiginText);
		siginImage = (GifImageView) headerView.findViewById(R.id.mSiginImage);
		// A missing resource or a read failure only prints a stack trace and leaves signDrawable
		// null.
		try {
			signDrawable = new GifDrawable(context.getResources(), R.drawable.icon_sign);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
