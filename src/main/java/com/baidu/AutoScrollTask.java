/*
 * Runs once after a drag crosses the list edge, as scheduled by DragSortLayout.moveDrag, and
 * shifts the list by one row while the drag is still active.
 */
package com.baidu;

class AutoScrollTask implements Runnable {
    final DragSortLayout list;

    AutoScrollTask(DragSortLayout dragSortLayout) {
        this.list = dragSortLayout;
    }

    @Override
    public void run() {
        // Clearing the flag first lets moveDrag swap rows and schedule another scroll, even if the
        // drag has already ended.
        this.list.scrolling = false;
        if (this.list.dragging) {
            // If the dragged row is the first visible one, the list scrolls up a row and dims the
            // row above, clamped to 0; otherwise it scrolls down and dims the row below, clamped
            // to the last item.
            if (this.list.dragPosition == this.list.listView.getFirstVisiblePosition()) {
                this.list.renderer.setDimmedPosition(this.list.dragPosition > 0 ? this.list.dragPosition - 1 : 0);
                this.list.adapter.notifyDataSetChanged();
                this.list.listView.setSelection(this.list.listView.getFirstVisiblePosition() - 1);
                return;
            }
            this.list.renderer.setDimmedPosition(this.list.dragPosition < this.list.adapter.getCount() - 1 ? this.list.dragPosition + 1 : this.list.adapter.getCount() - 1);
            this.list.adapter.notifyDataSetChanged();
            this.list.listView.setSelection(this.list.listView.getFirstVisiblePosition() + 1);
        }
    }
}
