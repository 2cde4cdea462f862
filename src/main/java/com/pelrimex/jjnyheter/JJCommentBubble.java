/*
 * Draws a light-grey, shadowed, rounded speech bubble behind an inflated comment layout that shows
 * a comment's title, signature and text. Call init after construction: it inflates and fills the
 * content, sets its margins and picks the arrow side. Each onLayout then rebuilds the outline path
 * from the content's height, and onDraw fills it. Direction 1 puts a pointer on the right edge,
 * direction 0 on the left edge, and any other value draws no pointer.
 */
package com.pelrimex.jjnyheter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class JJCommentBubble extends FrameLayout {
	
	/**
	 * RADIUS, POINTERSIZE and INSET are dp values; the code multiplies them by the display density
	 * wherever it uses them.
	 */
	final static int PADDING = 8;
	final static int RADIUS = 4;
	final static int POINTERSIZE = 12;
	/**
	 * Margin on each side of the content, which is also the bubble's left and right edge, so a
	 * pointer of POINTERSIZE (12dp) fits in the 25dp gap.
	 */
	final static int INSET = 25;
	
	private View commentView = null;
	private int bubbleColor = 0;
	private Paint painter = null;
	private Path bubblePath = null;
	private int direction = 0;
	
	public JJCommentBubble(Context context) {
		super(context);
		
		bubbleColor = Color.rgb(241, 241, 241);
		
		painter = new Paint(Paint.ANTI_ALIAS_FLAG);
		painter.setColor(bubbleColor);
		painter.setStyle(Paint.Style.FILL);
		// A shadow of radius 3, offset 2px right and down, in translucent black, drawn with the
		// fill.
		painter.setShadowLayer(3, 2, 2, 0x2e000000);
		
		bubblePath = new Path();
		
		// FrameLayout skips onDraw by default, so without this call the bubble path would never be
		// painted.
		setWillNotDraw(false);
	}
	
	public void init(Context ctx, JJNewsComment item, int arrowDirection) {
		
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its layout parameters come only from the
		// params passed to addView below.
		commentView = inflater.inflate(R.layout.commentbubble, null);
		// The content background is made transparent so the bubble fill shows through behind the
		// text.
		commentView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		TextView titleView = (TextView)commentView.findViewById(R.id.commentTitle);
		titleView.setText(item.title);
		
		TextView sigView = (TextView)commentView.findViewById(R.id.commentSignature);
		sigView.setText(item.signature);
		
		TextView textView = (TextView)commentView.findViewById(R.id.commentText);
		textView.setText(item.content);
		
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Read by onLayout to choose which side gets the pointer.
		direction = arrowDirection;
		
		float density = ctx.getResources().getDisplayMetrics().density;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// For example, at density 2 each side gets a 50px margin, keeping the content inside the
		// bubble's edges.
		params.setMargins((int)(JJCommentBubble.INSET * density), 0, (int)(JJCommentBubble.INSET * density), 0);
		addView(commentView, params);
	}
	
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) 
    { 
        super.onLayout(changed, left, top, right, bottom);
        
        if (commentView != null) {
	        // The path's height follows the content view, not this view, so the bubble wraps the
	        // text.
	        int neededHeight = commentView.getHeight();
	        float density = getResources().getDisplayMetrics().density;
	        float midX = getWidth()/2;
	        float maxX = getWidth() - (JJCommentBubble.INSET * density);
	        float minX = (JJCommentBubble.INSET * density);
	        // Example: content 200px high at density 2 gives r = 8 and maxY = 192.
	        float maxY = neededHeight - (JJCommentBubble.RADIUS * density);
	        float minY = 0;
	        
	        float r = JJCommentBubble.RADIUS * density;
	        float p = JJCommentBubble.POINTERSIZE * density;
	        
	        bubblePath.reset();
	        // The outline starts at the top middle and runs clockwise, drawing the top-right
	        // corner arc from 270° (the top).
	        bubblePath.moveTo(midX, minY);
	        bubblePath.arcTo(new RectF(maxX - 2 * r, minY, maxX, minY + 2 * r), 270, 90);
	        if (direction == 1) {
	        	// Right pointer, with density 2, maxY 192, r 8 and p 24: the line goes down to
	        	// (maxX, 152), out to the tip (maxX+24, 176), then back to (maxX, 176) above the
	        	// bottom corner.
	        	bubblePath.lineTo(maxX, maxY - (RADIUS * 2 * density) - p);
	        	bubblePath.lineTo(maxX + p, maxY - (RADIUS * 2 * density));
	        	bubblePath.lineTo(maxX, maxY - (RADIUS * 2 * density));
	        }
	        // Bottom-right corner arc, followed by the bottom-left corner arc.
	        bubblePath.arcTo(new RectF(maxX - 2 * r, maxY - 2 * r, maxX, maxY), 0, 90);
	        bubblePath.arcTo(new RectF(minX, maxY - 2 * r, minX + 2 * r, maxY), 90, 90);
	        if (direction == 0) {
	        	// Left pointer: from the top of the bottom-left corner, out p to the tip, then
	        	// back up to p above that point.
	        	bubblePath.lineTo(minX, maxY - 2 * r);
	        	bubblePath.lineTo(minX - p, maxY - 2 * r);
	        	bubblePath.lineTo(minX, maxY - 2 * r - p);
	        }
	        // The top-left corner arc; close() then joins back to the top-middle start.
	        bubblePath.arcTo(new RectF(minX, minY, minX + 2 * r, minY + 2 * r), 180, 90);
	        bubblePath.close();
	        
	        // The path changed, so a redraw is requested.
	        invalidate();
        }
    }
	
    protected void onDraw(Canvas canvas) 
    { 
        super.onDraw(canvas);
        // The bubble is filled before the children are drawn, so it sits behind the comment
        // content.
        canvas.drawPath(bubblePath, painter);
    }
}
