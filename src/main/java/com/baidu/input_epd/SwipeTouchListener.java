/*
 * Hides the keyboard when a touch moves right quickly, using a VelocityTracker kept on the search
 * activity that lives from the first move to the up or cancel event.
 */
package com.baidu.input_epd;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {
    final ImeSearchActivity searchActivity;

    SwipeTouchListener (ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.searchActivity.velocityTracker == null) {
                    this.searchActivity.velocityTracker = VelocityTracker.obtain();
                }

                this.searchActivity.velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, so a rightward speed above 750 px/s hides
                // the keyboard; leftward speeds are negative and never do.
                this.searchActivity.velocityTracker.computeCurrentVelocity(1000);
                if (this.searchActivity.velocityTracker.getXVelocity() > 750) {
                    this.searchActivity.hideKeyboard(this.searchActivity.searchEditText);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(this.searchActivity.velocityTracker != null) {
                    // Recycling and nulling the tracker lets the next gesture obtain a fresh one.
                    this.searchActivity.velocityTracker.recycle();
                    this.searchActivity.velocityTracker = null;
                }
                break;
        }
        // Always false, so the view still handles every touch itself.
        return result;
    }
}
