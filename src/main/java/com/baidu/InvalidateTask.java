/*
 * Clears the current renderer's dirty mark and asks the owning view to redraw.
 */
package com.baidu;

class InvalidateTask implements Runnable {
  final CandidateView3 owner;
  InvalidateTask(CandidateView3 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.renderers[owner.currentMode].setDirty(false);
    owner.postInvalidate();
  }
}
