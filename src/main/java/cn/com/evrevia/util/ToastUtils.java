/*
 * Shows toasts through one shared static Toast that is reused across calls, so a new message
 * replaces the shown text instead of stacking. When an image resource is given, an icon is put
 * first in the toast's LinearLayout and the toast is centred. Otherwise any icon is removed and
 * the bottom position from the first toast is restored.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    private static int yOffset;

    private static ImageView icon;

    public static void show(Context context, String text, int imageRes, int duration) {
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, duration);
            // Saves the platform's default vertical offset so a later icon-less toast can return
            // to the bottom after a centred one; duration is used only when the toast is first
            // created.
            yOffset = toast.getYOffset();
        }

        try {
            LinearLayout toastView = (LinearLayout) toast.getView();
            // Text toasts have no view when targeting API 30+: then the text shows without the icon.
            if(imageRes!=0&&toastView!=null){
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Reuses the icon only if it is still the first child of this toast's view;
                // otherwise it builds a new ImageView with the current context.
                if(icon!=null&&toastView.getChildAt(0)==icon){
                    icon.setImageResource(imageRes);
                }
                else{
                      icon = new ImageView(context);
                    icon.setImageResource(imageRes);
                    toastView.addView(icon, 0);  
                }
              
                
            }else{
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                if(icon!=null&&toastView!=null&&toastView.getChildAt(0)==icon){
                    toastView.removeView(icon);
                }
               
            }
            
            // Any exception, such as the toast view not being a LinearLayout, is caught here, so
            // nothing is shown and the caller gets no error.
            toast.show();
        } catch (Exception e) {
           
        }

    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getString(resId), 0, duration);
    }

    public static void show(Context context, String text, int duration) {
        show(context, text, 0, duration);
    }

}
