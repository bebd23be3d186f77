/*
 * Holds a fixed group of 128 nodes, all created up front, so PartitionTable can index them without
 * null checks. reset clears the nodes but keeps the objects for reuse.
 */
package com.baidu;

class PartitionBlock {
    final PartitionTable owner;
    PartitionNode[] nodes;

    PartitionBlock(PartitionTable owner) {
        this.owner = owner;
        this.nodes = new PartitionNode[128];
        for (int n = 0; n < this.nodes.length; n++) {
            this.nodes[n] = new PartitionNode(owner);
        }
    }

    void reset() {
        for (int n = 0; n < this.nodes.length; n++) {
            this.nodes[n].reset();
        }
    }
}
