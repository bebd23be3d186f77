package com.baidu;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * Single-pointer touch tracker; TouchTracker extends it to two pointers. begin() stores the
 * position of the new event in startPoints, update() stores it in currentPoints after the event
 * was handled, so during handling currentPoints still hold the previous position. Pointer
 * numbers are 1-based: activePointers is the pointer index of the event plus one.
 */
public class SingleTouchTracker {
   public int maxPointers;
   public Point[] startPoints;
   public Point[] currentPoints;
   public int action;
   public int activePointers;
   public int trackedPointers;
   public boolean handled;

   public SingleTouchTracker() {
      this.maxPointers = 1;
      this.startPoints = new Point[] { new Point() };
      this.currentPoints = new Point[] { new Point() };
      this.reset();
   }

   public final void reset() {
      for (int i = 0; i < this.maxPointers; ++i) {
         this.startPoints[i].set(0, 0);
         this.currentPoints[i].set(0, 0);
      }
      this.action = -1;
      this.activePointers = 1;
      this.trackedPointers = 0;
      this.handled = false;
   }

   public void begin(MotionEvent event) {
      this.action = event.getAction() & 255;
      this.activePointers = 1;
      this.trackedPointers = 1;
      this.handled = false;
      this.startPoints[0].x = (int) event.getX();
      this.startPoints[0].y = (int) event.getY();
   }

   public void update(MotionEvent event) {
      this.currentPoints[0].x = (int) event.getX();
      this.currentPoints[0].y = (int) event.getY();
   }

   public final boolean isInvalidIndex(int pointer) {
      return pointer < 1 || pointer > this.maxPointers;
   }

   public final Point getStartPoint(int pointer) {
      return isInvalidIndex(pointer) ? null : this.startPoints[pointer - 1];
   }

   public final Point getCurrentPoint(int pointer) {
      return isInvalidIndex(pointer) ? null : this.currentPoints[pointer - 1];
   }

   /**
    * True when the active pointer has moved more than distance on either axis since the last
    * update.
    */
   public final boolean hasMovedBeyond(int distance) {
      Point start = getStartPoint(this.activePointers);
      Point current = getCurrentPoint(this.activePointers);
      if (start == null || current == null) {
         return false;
      }
      return Math.abs(start.x - current.x) > distance || Math.abs(start.y - current.y) > distance;
   }
}
