/*
 * Draws SideBar.LETTERS in equal-height slots down the view and turns the height of a touch into a
 * letter index. The list given to setListView must have an adapter that implements SectionIndexer
 * with sections numbered like LETTERS, as TongxunluAdapter does, and it must be set before the
 * first touch. The text view is optional.
 */
package com.garvazo.qtim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A letter index beside a list: touching a letter shows it in the text view and moves the list to
 * the first entry of that letter, as the list adapter's SectionIndexer places it.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView listView;
	private TextView textView;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot. On a 540-pixel view each of the 27 slots is 20 pixels, so y=45 gives
		// 45*27/540 = 2, which is C. The max with 1 avoids dividing by zero before layout.
		int index = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		// The clamp handles touches dragged above or below the view.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (textView != null) {
			textView.setText(LETTERS[index]);
			textView.setVisibility(View.VISIBLE);
		}
		SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
		int position = indexer.getPositionForSection(index);
		// -1 means no entry starts with that letter, so the list stays where it is.
		if (position != -1) {
			listView.setSelection(position);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(height * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		for (int i = 0; i < LETTERS.length; i++) {
			// Each baseline sits one fifth of a slot above the bottom of its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - height * 0.2f, paint);
		}
	}
}
