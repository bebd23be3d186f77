/*
 * Holds one group of up to 8 slot sizes with its entry count, closed flag and an int value.
 * copyFrom copies every field, writing into this node's own sizes array, and reset zeroes them
 * all.
 */
package com.baidu;

import java.util.Arrays;

class PartitionNode {
    byte closed;
    byte count;
    final PartitionTable owner;
    byte[] sizes;
    int value;

    PartitionNode(PartitionTable owner) {
        this.owner = owner;
        this.sizes = new byte[8];
    }

    void copyFrom(PartitionNode node) {
        this.count = node.count;
        this.closed = node.closed;
        this.value = node.value;
        System.arraycopy(node.sizes, 0, this.sizes, 0, 8);
    }

    void reset() {
        Arrays.fill(this.sizes, (byte) 0);
        this.count = (byte) 0;
        this.closed = (byte) 0;
        this.value = 0;
    }
}
