/*
 * Holds a fixed-size array of image slots and a count; clear resets every slot's rectangles,
 * drawable and text to null and its index to -1, leaving count unchanged.
 */
package com.baidu;

class ItemBuffer {
    int count;
    ImageSlot[] slots;

    public ItemBuffer(int size) {
        slots = new ImageSlot[size];
    }

    final void clear() {
        if(slots != null) {
             int len = slots.length;
             for(int i=0; i<len; i++) {
                ImageSlot slot = slots[i];
                slot.rect = null;
                slot.drawRect = null;
                slot.drawable = null;
                slot.text = null;
                slot.index = -1;
             }
        }
    }
}
