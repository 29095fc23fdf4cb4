/*
 * Makes a toggle group in which exactly one position is checked. Clicks and rebuilds both go
 * through setCheckedTogglePosition into updateCheckedPosition. That method deactivates every
 * toggle, activates one, hides the separators next to it, stores the position and can notify
 * listeners.
 */
package com.tordaro.smartmetaldetector.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.LayoutHolder;

public class ToggleSwitch extends BaseToggleSwitch {

	private int checkedPosition;

	public ToggleSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Visits every child except the last. It hides the children at checkedPosition and
	 * checkedPosition-1 and shows all others, so with position 2 checked, children 1 and 2 are
	 * hidden.
	 */
	private void setSeparatorVisibility(int checkedPosition) {
		for(int i = 0; i < getToggleSwitchesContainer().getChildCount() - 1; ++i) {
			LayoutHolder separatorHolder = new LayoutHolder(getToggleSwitchesContainer().getChildAt(i));

			if(i == checkedPosition || i == checkedPosition - 1)
				separatorHolder.hide();
			else
				separatorHolder.show();
		}
	}

	@Override
	protected void rebuild() {
		super.rebuild();
		// After each rebuild the selection is reset to position 0, and a change notification is
		// sent.
		setCheckedTogglePosition(0);

	}

	public int getCheckedTogglePosition() {
		return checkedPosition;
	}

	@Override
	protected boolean isActive(int position) {
		return checkedPosition == position;
	}

	@Override
	protected void onToggleSwitchClicked(int position) {
		setCheckedTogglePosition(position);
	}

	public void updateCheckedPosition(int checkedPosition, boolean notifyChange) {
		deactivateAll();

		activate(checkedPosition);
		setSeparatorVisibility(checkedPosition);

		this.checkedPosition = checkedPosition;

		// The notifyChange flag controls whether onCheckedPositionChanged is called.
		if(notifyChange)
			onCheckedPositionChanged(checkedPosition);
	}

	public void setCheckedTogglePosition(int checkedPosition) {
		updateCheckedPosition(checkedPosition, true);
	}
}
