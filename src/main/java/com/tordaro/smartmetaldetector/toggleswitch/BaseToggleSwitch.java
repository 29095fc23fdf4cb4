/*
 * Builds a horizontal row of equal-width items from the android:entries labels, one LayoutHolder
 * per label, and passes taps to the subclass as positions. Subclasses decide the state through
 * isActive and onToggleSwitchClicked. They report changes with onCheckedPositionChanged, which
 * asks isActive for the value it passes on. activate colours only one item, so a repaint that
 * leaves a single active item needs deactivateAll first. Child index and label position are the
 * same throughout.
 */
package com.tordaro.smartmetaldetector.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.ui.LayoutHolder;

/**
 * A row of items, one per label of the layout's android:entries; a tap on an item hands its
 * position to the subclass, which says which items are active.
 */
public abstract class BaseToggleSwitch extends LinearLayout {

	public interface OnToggleSwitchChangeListener {
		void onToggleSwitchChanged(int position, boolean isChecked);
	}

	private static final int ACTIVE_BACKGROUND = Color.parseColor("#1565C0");
	private static final int ACTIVE_TEXT = Color.WHITE;
	private static final int INACTIVE_BACKGROUND = Color.parseColor("#E0E0E0");
	private static final int INACTIVE_TEXT = Color.parseColor("#424242");

	private final CharSequence[] labels;
	private OnToggleSwitchChangeListener onToggleSwitchChangeListener;

	public BaseToggleSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads only android:entries, which sits at index 0 of this one-attribute array. The
		// TypedArray must be recycled after use.
		TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
		labels = attributes.getTextArray(0);
		attributes.recycle();
		rebuild();
	}

	protected LinearLayout getToggleSwitchesContainer() {
		return this;
	}

	protected void rebuild() {
		removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			LayoutHolder item = new LayoutHolder(getContext());
			item.getMessageText().setText(labels[i]);
			// Copied to a final local so each click lambda keeps its own position.
			final int position = i;
			item.getRootView().setOnClickListener(v -> onToggleSwitchClicked(position));
			// Zero width with weight 1 gives every item an equal share of the row.
			addView(item.getRootView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	protected void activate(int position) {
		setColors(position, ACTIVE_BACKGROUND, ACTIVE_TEXT);
	}

	protected void deactivateAll() {
		for (int i = 0; i < getChildCount(); i++) {
			setColors(i, INACTIVE_BACKGROUND, INACTIVE_TEXT);
		}
	}

	private void setColors(int position, int background, int text) {
		// Reuses the child that rebuild made at that index, so position must be below the item
		// count.
		LayoutHolder item = new LayoutHolder(getChildAt(position));
		item.getRootView().setBackgroundColor(background);
		item.getMessageText().setTextColor(text);
	}

	protected abstract boolean isActive(int position);

	protected abstract void onToggleSwitchClicked(int position);

	protected void onCheckedPositionChanged(int position) {
		// With no listener set, changes go unreported.
		if (onToggleSwitchChangeListener != null) {
			onToggleSwitchChangeListener.onToggleSwitchChanged(position, isActive(position));
		}
	}

	public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
		this.onToggleSwitchChangeListener = listener;
	}
}
