/*
 * Shows a bitmap that the user drags under a fixed, centered frame the size of the requested
 * output, dims everything outside that frame, and copies the framed pixels into a new bitmap. The
 * image and output size come from setBitmap or the four-argument constructor. onMeasure centers
 * the image, touch moves shift offsetX and offsetY, limitOffset clamps them, and draw repaints.
 * draw and getResultBitmap both use getFrameRect, which reads the viewWidth and viewHeight that
 * draw last stored, so the crop matches the frame that was last drawn.
 */
package cn.com.evrevia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View { 
		protected Context context; 
		protected Paint paint = new Paint(); 
		protected Bitmap bitmap; 
		// 图片绘制位置的偏移量 
		protected int offsetX, offsetY; 
		protected int viewWidth, viewHeight; 
		protected int bitmapWidth, bitmapHeight; 
		// 输出结果bitmap的大小 
		protected int outputWidth, outputHeight; 
		// 触屏位置 
		private int lastTouchX, lastTouchY; 
		
		
		public CropImageView(Context context){ 
			super(context); 
			this.context = context; 
			setFocusable(true); 
		} 
		
		public CropImageView(Context context, Bitmap bitmap, int outputWidth, int outputHeight){ 
			super(context); 
			this.context = context; 
			this.bitmap = bitmap; 
			this.outputWidth = outputWidth; 
			this.outputHeight = outputHeight; 
			viewWidth = getWidth(); 
			viewHeight = getHeight(); 
			bitmapWidth = bitmap.getWidth(); 
			bitmapHeight = bitmap.getHeight(); 
			setFocusable(true); 
		}
		
		public CropImageView(Context context, AttributeSet atts){ 
			super(context, atts); 
			this.context = context; 
			setFocusable(true); 
		}
		
		public void setBitmap(Bitmap bitmap,int outputWidth,int outputHeight){ 
			this.bitmap = bitmap; 
			this.outputWidth = outputWidth; 
			this.outputHeight = outputHeight; 
			bitmapWidth = bitmap.getWidth(); 
			bitmapHeight = bitmap.getHeight(); 
		} 
		
		@Override 
        public void draw(Canvas canvas){ 
	        viewWidth = getWidth(); 
	        viewHeight = getHeight(); 
	        paint.setColor(0xFF000000); 
	        // The whole bitmap is drawn at its natural size, shifted by the current drag offset.
	        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmapWidth, bitmapHeight), 
	        		new Rect(offsetX, offsetY, bitmapWidth + offsetX, bitmapHeight + offsetY), paint); 
	        // The alpha of 0xAA gives a translucent black mask over the area outside the frame.
	        paint.setColor(0xAA000000); 
	        Rect rect = getFrameRect(); 
	        // Four bands are drawn: one above the frame, one to its left and one to its right
	        // (each covering rows rect.top through rect.bottom), and one below it. The frame
	        // itself stays undimmed.
	        canvas.drawRect(0, 0, viewWidth, rect.top, paint); 
	        canvas.drawRect(0, rect.top, rect.left, rect.bottom + 1, paint); 
	        canvas.drawRect(rect.right + 1, rect.top, viewWidth, rect.bottom + 1, paint); 
	        canvas.drawRect(0, rect.bottom + 1, viewWidth, viewHeight, paint); 
		} 
	    
	    @Override 
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){ 
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	    	// Centers the image, for example a 1080-wide view and a 720-wide bitmap give offsetX
	    	// 180. This runs on each measure pass, so a remeasure discards any drag offset.
	    	offsetX = (getMeasuredWidth() - bitmapWidth) / 2; 
	    	offsetY = (getMeasuredHeight() - bitmapHeight) / 2; 
	    }
	    
	    public Rect getFrameRect(){ 
	    	// For example, a 1080x1920 view with 600x600 output gives the frame (240, 660, 840,
	    	// 1260).
	    	int left = (viewWidth - outputWidth) / 2; 
	    	int top = (viewHeight - outputHeight) / 2; 
	    	int right = left + outputWidth; 
	    	int bottom = top + outputHeight; 
	    	return new Rect(left, top, right, bottom); 
	    }
	    
	    /** 
	     * 获取裁切结果图片 
	     */  
	    public Bitmap getResultBitmap(){ 
	        Bitmap resultBit = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888); 
	        Canvas canvas = new Canvas(resultBit); 
	        Rect rect = getFrameRect(); 
	        // Maps the frame from view coordinates to bitmap coordinates by removing the image
	        // offset, so a frame left of 240 with offsetX 180 reads from bitmap column 60.
	        int left = rect.left - offsetX; 
	        int top = rect.top - offsetY; 
	        int right = left + outputWidth; 
	        int bottom = top + outputHeight; 
	        canvas.drawBitmap(bitmap, new Rect(left, top, right, bottom), 
	        		new Rect(0, 0, outputWidth, outputHeight), null); 
	        canvas.save(); 
	        return resultBit; 
	    } 
	    
	    @Override 
	    public boolean onTouchEvent(MotionEvent event){ 
	        int touchX = (int) event.getX(); 
	        int touchY = (int) event.getY(); 
	        // Masking strips the pointer-index bits, so only the base action is compared.
	        switch (event.getAction() & MotionEvent.ACTION_MASK){ 
	        case MotionEvent.ACTION_DOWN:
	            lastTouchX = touchX; 
	            lastTouchY = touchY; 
	            break; 
	        case MotionEvent.ACTION_MOVE:
	            // Moves the image by the finger's travel since the previous event.
	            offsetX += touchX - lastTouchX; 
	            offsetY += touchY - lastTouchY; 
	            limitOffset(); 
	             
	            // The touch point is stored after clamping, so the next delta is measured from
	            // this event.
	            lastTouchX = touchX; 
	            lastTouchY = touchY; 
	            break; 
	        default: 
	            break; 
	        } 
	        invalidate(); 
	        // Returning true keeps the view receiving the rest of the gesture.
	        return true; 
	    }  
	    
	    /**
	     * Keeps at least 10 px of the image inside the view on each axis. With a 720-wide bitmap,
	     * offsetX cannot go below -710 or above viewWidth - 10.
	     */
	    public void limitOffset(){ 
	        if(offsetX < -bitmapWidth + 10) 
	            offsetX = -bitmapWidth + 10; 
	        if(offsetX + 10 > viewWidth) 
	            offsetX = viewWidth - 10; 
	        if(offsetY < -bitmapHeight + 10) 
	            offsetY = -bitmapHeight + 10; 
	        if(offsetY + 10 > viewHeight) 
	            offsetY = viewHeight - 10; 
	    } 
	}
