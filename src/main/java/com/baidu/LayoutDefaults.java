/*
 * Holds three short side-bar offsets. They are copied from the current skin's sideBar when one
 * exists and then overwritten by parsed ids 6 (left), 7 (top) and 92 (bottom).
 */
package com.baidu;

public class LayoutDefaults extends TextParser {
    public short leftOffset;
    public short topOffset;
    public short bottomOffset;
    private boolean bottomOffsetSet;

    public LayoutDefaults() {
        if (BoardSkin.currentSkin != null) {
            LayoutDefaults other = BoardSkin.currentSkin.sideBar;
            if (other != null) {
                this.leftOffset = other.leftOffset;
                this.topOffset = other.topOffset;
                this.bottomOffset = other.bottomOffset;
            }
        }
    }

    public void applyAttr(int id, byte[] data, int len) {
        switch (id) {
            case 6:
                this.leftOffset = (short) parseUnsigned(data, len);
                break;
            case 7:
                this.topOffset = (short) parseUnsigned(data, len);
                // Bottom mirrors top until id 92 has been seen, so an explicit bottom wins in
                // either attribute order. Values above 32767 wrap in the short cast.
                if (!this.bottomOffsetSet) {
                    this.bottomOffset = this.topOffset;
                }
                break;
            case 92:
                this.bottomOffsetSet = true;
                this.bottomOffset = (short) parseUnsigned(data, len);
                break;
        }
    }
}
