/*
 * Tracks up to two touch pointers, folding pointer-down and pointer-up actions into plain down and
 * up so that callers see one gesture.
 */
package com.baidu;

import android.graphics.Point;
import android.view.MotionEvent;

public final class TouchTracker extends SingleTouchTracker {
   public TouchTracker() {
      this.maxPointers = 2;
      this.startPoints = new Point[2];
      this.currentPoints = new Point[2];

      for(int i = 0; i < this.maxPointers; ++i) {
         this.startPoints[i] = new Point();
         this.currentPoints[i] = new Point();
      }

      this.reset();
   }

   @Override
   public final void begin(MotionEvent event) {
      this.action = event.getAction();
      // activePointers is the acting pointer's index plus one, taken from bits 8 to 15 of the
      // action.
      this.activePointers = ((this.action & 0xff00) >> 8) + 1;
      this.action &= 255;
      // Other actions, such as move, keep their masked value.
      switch(this.action) {
      case 0:
      case 5:
         this.action = 0;
         break;
      case 1:
      case 6:
         this.action = 1;
      }

      this.trackedPointers = event.getPointerCount();
      // handled marks a two-pointer gesture; otherwise the second start point is 0,0.
      this.handled = this.trackedPointers > 1;
      this.startPoints[0].x = (int)event.getX();
      this.startPoints[0].y = (int)event.getY();
      this.startPoints[1].x = this.handled?(int)event.getX(1):0;
      this.startPoints[1].y = this.handled?(int)event.getY(1):0;
   }

   @Override
   public void update(MotionEvent event) {
      int action = event.getAction() & 255;
      int pointer = (event.getAction() & 0xff00) >> 8;
      if(this.handled) {
         if(action != 1 && action != 6) {
            this.currentPoints[0].x = (int)event.getX();
            this.currentPoints[0].y = (int)event.getY();
            this.currentPoints[1].x = (int)event.getX(1);
            this.currentPoints[1].y = (int)event.getY(1);
         } else {
            // When a pointer lifts, the one that stays is copied to slot 0 and slot 1 is zeroed;
            // e.g. lifting pointer 0 moves pointer 1's position into slot 0.
            if(pointer == 0) {
               this.currentPoints[0].x = (int)event.getX(1);
               this.currentPoints[0].y = (int)event.getY(1);
            } else {
               this.currentPoints[0].x = (int)event.getX();
               this.currentPoints[0].y = (int)event.getY();
            }

            this.currentPoints[1].x = 0;
            this.currentPoints[1].y = 0;
         }
      } else {
         this.currentPoints[0].x = (int)event.getX();
         this.currentPoints[0].y = (int)event.getY();
         this.currentPoints[1].x = 0;
         this.currentPoints[1].y = 0;
      }

   }
}
