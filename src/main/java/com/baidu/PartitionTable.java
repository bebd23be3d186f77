/*
 * Splits a stream of counts into groups whose slot sizes add up to at most bitCount. create
 * configures one shared instance, each encode call turns a count into a slot width and places it
 * in the last open node, and getNode and getSizes read the nodes back. Nodes sit in 128-node
 * blocks that are allocated when first needed. The scratch node current records whether the last
 * node is closed and the raw counts of the open node; in modes 1 and 2 it also holds the common
 * slot width. create must run before encode, because reset leaves unit at 0 and encode divides by
 * it.
 */
package com.baidu;

import java.util.Arrays;

public class PartitionTable {
    /**
     * Every successful create returns this object, so a second create resets and reconfigures it
     * under earlier callers.
     */
    private static PartitionTable instance = null;
    private int bitCount;
    /**
     * Thirty-two blocks of 128 nodes give room for 4096 nodes.
     */
    private PartitionBlock[] blocks;
    private PartitionNode current = new PartitionNode(this);
    /**
     * Counts encode calls since reset; a newly opened node records it as its value.
     */
    private int cursor;
    private byte mode;
    private int size;
    private int unit;

    PartitionTable() {
        this.current.reset();
        this.blocks = new PartitionBlock[32];
    }

    /**
     * Lengths outside 2 to 8 yield null. Mode rules: an odd length gives mode 2 when partition is
     * 1, otherwise 0; an even length gives mode 0 when partition is 2, otherwise 1.
     */
    public static PartitionTable create(byte length, int unit, byte partition) {
        if (length < (byte) 2 || length > (byte) 8) {
            return null;
        }
        if (instance == null) {
            instance = new PartitionTable();
        } else {
            instance.reset();
        }
        if (instance == null) {
            return null;
        }
        instance.bitCount = length;
        instance.unit = unit;
        instance.mode = (byte) 0;
        // Starting out closed makes the first encode open node 0.
        instance.current.closed = (byte) 1;
        if ((length & 1) != 0) {
            if (partition == (byte) 1) {
                instance.mode = (byte) 2;
            }
        } else if (partition == (byte) 2) {
            instance.mode = (byte) 0;
        } else {
            instance.mode = (byte) 1;
        }
        return instance;
    }

    int totalSize(PartitionNode node) {
        int total = 0;
        for (int n = 0; n < node.count; n++) {
            total += node.sizes[n];
        }
        return total;
    }

    /**
     * An index splits into block index>>7 and slot index&127, e.g. 130 gives block 1, slot 2;
     * indexes at or past size yield null.
     */
    public PartitionNode getNode(int index) {
        if (index < this.size) {
            int n = index & 127;
            PartitionBlock block = this.blocks[index >> 7];
            if (block != null) {
                return block.nodes[n];
            }
        }
        return null;
    }

    /**
     * Resets current, so the new node's raw counts start empty, and sets current.value to 1 as the
     * smallest slot width.
     */
    PartitionNode appendNode(int srcPos) {
        int numBlock = this.size >> 7;
        if (this.blocks[numBlock] == null) {
            this.blocks[numBlock] = new PartitionBlock(this);
        }
        this.size++;
        this.current.reset();
        PartitionNode node = getNode(this.size - 1);
        node.value = srcPos;
        this.current.value = 1;
        return node;
    }

    public void encode(int cnt) {
        // Ceiling division: with unit 3, cnt 7 gives (3+7-1)/3 = 3 slots.
        int value = ((this.unit + cnt) - 1) / this.unit;
        boolean breakFlag = true;
        PartitionNode node = null;
        while (breakFlag) {
            if (this.current.closed > (byte) 0) {
                node = appendNode(this.cursor);
            } else {
                node = getNode(this.size - 1);
            }
            // The clamp ensures a fresh node, which has delta equal to bitCount, always accepts
            // the value, so the mode-0 loop ends by its second pass.
            if (value > this.bitCount) {
                value = this.bitCount;
            }
            if (this.mode == (byte) 0) {
                int total = totalSize(node);
                int delta = this.bitCount - total;
                if (delta >= value) {
                    node.sizes[node.count] = (byte) value;
                    node.count = (byte) (node.count + 1);
                    this.current.sizes[this.current.count] = (byte) cnt;
                    this.current.count = (byte) (this.current.count + 1);
                    if (delta == value) {
                        this.current.closed = (byte) 1;
                    }
                    breakFlag = false;
                } else if (delta < value) {
                    for (int n = 0; n < delta; n++) {
                        int r = 0;
                        int p = 0;
                        for (int j = 0; j < node.count; j++) {
                            int ratio = this.current.sizes[j] / node.sizes[j];
                            // A strict comparison keeps the earliest entry on ties, and with every
                            // ratio at 0 the slot goes to entry 0.
                            if (ratio > r) {
                                r = ratio;
                                p = j;
                            }
                        }
                        node.sizes[p] = (byte) (node.sizes[p] + 1);
                    }
                    this.current.closed = (byte) 1;
                    breakFlag = true;
                } else {
                    breakFlag = false;
                }
            } else {
                breakFlag = false;
            }
        }
        this.cursor++;
        // Modes 1 and 2 keep every entry of a node at the same width, which must divide bitCount.
        if (this.mode == (byte) 1 || this.mode == (byte) 2) {
            if (value > this.current.value) {
                // Rounds the width up to a divisor, e.g. bitCount 8 turns value 3 into 4.
                while (this.bitCount % value != 0) {
                    value++;
                }
                boolean continueFlag = true;
                while (continueFlag) {
                    // If the node has room for its entries plus this one at the new width, all
                    // existing entries are widened to it.
                    if (this.bitCount / value > node.count) {
                        for (int n = 0; n < node.count; n++) {
                            node.sizes[n] = (byte) value;
                        }
                        this.current.value = value;
                        continueFlag = false;
                    } else {
                        // Otherwise the smallest divisor width at or above the current one is
                        // found that leaves no more slots than entries. The node keeps that many
                        // entries and is closed, and the rest move to a new node.
                        int offset = this.current.value;
                        while (this.bitCount % offset != 0 || this.bitCount / offset > node.count) {
                            offset++;
                        }
                        int count = this.bitCount / offset;
                        // Copies are needed because appendNode resets current and node is then
                        // rewritten.
                        PartitionNode nodeCopy = new PartitionNode(this);
                        nodeCopy.copyFrom(node);
                        PartitionNode currentCopy = new PartitionNode(this);
                        currentCopy.copyFrom(this.current);
                        // Close the current node with equal sizes and carry the rest over to a new node
                        PartitionNode next = appendNode(nodeCopy.value + count);
                        node.count = (byte) count;
                        node.closed = (byte) 1;
                        for (int n = 0; n < node.count; n++) {
                            node.sizes[n] = (byte) offset;
                        }
                        int remaining = nodeCopy.count - node.count;
                        next.count = (byte) remaining;
                        this.current.count = (byte) remaining;
                        this.current.value = currentCopy.value;
                        for (int n = 0; n < remaining; n++) {
                            next.sizes[n] = nodeCopy.sizes[n + count];
                            this.current.sizes[n] = currentCopy.sizes[n + count];
                        }
                        continueFlag = true;
                        node = next;
                    }
                }
            }
            // Example with bitCount 8, unit 1: encode(3) widens to 4 and fills half the node;
            // encode(2) is raised to 4, fills it exactly, and closes it.
            int total = totalSize(node);
            int delta = this.bitCount - total;
            if (value < this.current.value) {
                value = this.current.value;
            }
            node.sizes[node.count] = (byte) value;
            node.count = (byte) (node.count + 1);
            this.current.sizes[this.current.count] = (byte) cnt;
            this.current.count = (byte) (this.current.count + 1);
            if (delta == value) {
                this.current.closed = (byte) 1;
            }
        }
    }

    /**
     * out must hold at least 8 bytes. A missing node returns 0, the same result as an empty node.
     */
    public int getSizes(int offset, byte[] out) {
        Arrays.fill(out, 0, 8, (byte) 0);
        PartitionNode node = getNode(offset);
        if (node == null) {
            return 0;
        }
        for (int j = 0; j < node.count && j <= 8; j++) {
            out[j] = node.sizes[j];
        }
        return node.count;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Blocks and nodes are cleared but kept, so later appends reuse them without allocating.
     */
    void reset() {
        this.bitCount = 0;
        this.unit = 0;
        this.mode = (byte) 0;
        this.size = 0;
        this.cursor = 0;
        this.current.reset();
        if (this.blocks != null) {
            for (int n = 0; n < this.blocks.length; n++) {
                if (this.blocks[n] != null) {
                    this.blocks[n].reset();
                }
            }
        }
    }
}
