/*
 * Advances the owner's frame on each timer tick, wrapping it at the alpha table's length, then
 * asks the owner's view to redraw the padded bounds from the timer thread via postInvalidate.
 */
package com.baidu;

import java.util.TimerTask;

class ArrowTickTask extends TimerTask {
	final ArrowAnimator owner;

	ArrowTickTask(ArrowAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.frame++;
		owner.frame %= ArrowAnimator.ALPHA_LEVELS.length;
		if (owner.view != null) {
			int padding = owner.getPadding();
			// In reverse mode the arrows also point sideways, so the redraw area is padded
			// horizontally as well as vertically.
			if (owner.reverse) {
				owner.view.postInvalidate(owner.bounds.left - padding,
						owner.bounds.top - padding, owner.bounds.right + padding,
						owner.bounds.bottom + padding);
			} else {
				owner.view.postInvalidate(owner.bounds.left,
						owner.bounds.top - padding, owner.bounds.right,
						owner.bounds.bottom + padding);
			}
		}
	}
}
