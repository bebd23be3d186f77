/*
 * Holds one skin element built from attribute text. parseAttr turns each id/value pair into
 * per-state character codes and names, a bounds rectangle, a clip rectangle, sprite slot ids with
 * offset indices, and a (code, value) table. The drawing methods read these fields and BoardSkin's
 * shared skin data: drawBackground paints the background slot and then the sprites, drawSprites
 * paints sprites or their labels, and both place each sprite through layoutSprite. init must run
 * after the last attribute and before drawing, because the drawing loops index the offsets array
 * that init supplies. getValue, textForState, buildCharSet and lookupCode read the parsed data
 * back.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;

public final class ElementData extends TextParser {
    public int normalValue;
    public int pressedValue;
    public int hoverValue;
    public int focusedValue;
    public int disabledValue;
    public int defaultValue;
    public int colorKey;
    public int backgroundId;
    public int[] spriteIds;
    public int[] spriteOffsets;
    /**
     * Flat (code, value) pairs from attribute 45; null until that attribute has been parsed.
     */
    private short[] stateCodes = null;
    public Rect bounds = new Rect();
    public Rect clipRect = new Rect();
    public boolean hasStates = false;
    private boolean hasClip = false;
    public boolean hasSegments = false;
    public int[] gridIndex = null;
    private String normalName;
    private String disabledName;
    private String pressedName;
    private String focusedName;
    private String defaultName;
    public String label;
    public int alignValue;
    public int rawFlags;
    /**
     * Bounds height cut to a short whenever bounds are set or copied; getHeight returns the
     * smaller of this and the live bounds height.
     */
    short heightRaw;

    // Parses "code_value|code_value..." pairs.
    private final void parseStates(byte[] data, int length) {
        // Each '_' opens one pair, so the table gets two slots per underscore; e.g. "3_7|5_9" has
        // two underscores and fills {3,7,5,9}.
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (data[i] == 95) {
                count++;
            }
        }
        this.stateCodes = new short[count << 1];
        int idx = 0;
        short value = 0;
        for (int pos = 0; pos < length; pos++) {
            byte c = data[pos];
            if (c >= 48 && data[pos] <= 57) {
                // Digits build up in a short, so values above 32767 wrap; any byte other than a
                // digit, '_' or '|' is ignored.
                value = (short) ((short) (value * 10) + (c & 0xf));
            } else if (c == 95) {
                // The bound check drops values beyond the counted slots, such as a field that
                // follows an extra '|'.
                if (idx < this.stateCodes.length) {
                    this.stateCodes[idx] = value;
                }
                idx++;
                value = 0;
            } else if (c == 124) {
                if (idx < this.stateCodes.length) {
                    this.stateCodes[idx] = value;
                }
                idx++;
                value = 0;
            }
        }
        // The last value has no separator after it, so it is stored here; a final 0 is skipped,
        // but that slot already holds 0.
        if (value > 0 && idx < this.stateCodes.length) {
            this.stateCodes[idx] = value;
        }
    }

    /**
     * Keys follow the state numbering that parseAttr adds to marker codes: 0 or 5 is normal, 1 is
     * pressed, 3 is focused, 4 is disabled, 6 is the color key and 7 is hover. Key 2 and any other
     * key fall to the default value.
     */
    public final int getValue(byte key) {
        int value;
        switch (key) {
            case 0:
            case 5:
                value = this.normalValue;
                break;
            case 1:
                value = this.pressedValue;
                break;
            case 3:
                value = this.focusedValue;
                break;
            case 4:
                value = this.disabledValue;
                break;
            case 6:
                value = this.colorKey;
                break;
            case 7:
                value = this.hoverValue;
                break;
            default:
                value = this.defaultValue;
                break;
        }
        return value;
    }

    // Slots 0-4 digits, 5-9 lowercase letters, 10-14 other characters; 15 total, 16-18 per-group counts.
    public final char[] buildCharSet(boolean allowLower) {
        // Only keys 0-4 are read (normal, pressed, default, focused, disabled). Zero codes are
        // skipped, and so are codes with any bit in 0xf0000, which leaves out the 0x10000 and
        // 0x20000 markers and the 'B'/'F'-prefixed codes from parseCharCode.
        char[] chars = new char[20];
        for (byte k = 0; k < 5; k++) {
            int code = getValue(k);
            if (code != 0 && (0xf0000 & code) == 0) {
                if (code >= 48 && code <= 57) {
                    for (int slot = 0; slot < 5; slot++) {
                        if (chars[slot] == 0) {
                            chars[slot] = (char) code;
                            chars[15]++;
                            chars[16]++;
                            break;
                        }
                        // Slots fill in order, so a repeated code meets its earlier copy before an
                        // empty slot and is stored once; e.g. normal '1' and default '1' fill only
                        // slot 0, with a total of 1.
                        if (chars[slot] == code) {
                            break;
                        }
                    }
                    continue;
                }
                if (code >= 97 && code <= 122) {
                    if (allowLower) {
                        for (int slot = 5; slot < 10; slot++) {
                            if (chars[slot] == 0) {
                                chars[slot] = (char) code;
                                chars[17]++;
                                chars[15]++;
                                break;
                            }
                            if (chars[slot] == code) {
                                break;
                            }
                        }
                    }
                } else if (code < 65 || code > 90) {
                    for (int slot = 10; slot < 15; slot++) {
                        if (chars[slot] == 0) {
                            chars[slot] = (char) code;
                            chars[15]++;
                            chars[18]++;
                            break;
                        }
                        if (chars[slot] == code) {
                            break;
                        }
                    }
                }
            }
        }
        return chars;
    }

    /**
     * Ids with no case are ignored. A value is only complete once init has run.
     */
    public final void parseAttr(int id, byte[] data, int len) {
        boolean yes = true;
        switch (id) {
            case 6:
                this.backgroundId = parseUnsigned(data, len);
                break;
            case 7:
                this.spriteIds = parseIntList(data, len, 5);
                break;
            case 9:
                this.defaultValue = parseCharCode(data, len);
                // parseCharCode returns 65536 for multi-character text and 131072 for a
                // 'Z'-prefixed value. These markers get the state number added (2 for default,
                // matching getValue's key 2) and keep the raw UTF-8 text for textForState.
                if (this.defaultValue != 65536 && this.defaultValue != 131072) {
                    break;
                }
                try {
                    this.defaultValue += 2;
                    this.defaultName = new String(data, 0, len, "UTF-8");
                    break;
                } catch (UnsupportedEncodingException e) {
                    break;
                }
            case 16: {
                // The value is x,y,width,height; e.g. "10,20,30,40" gives bounds (10,20)-(40,60).
                int[] vals = parseIntList(data, len, 4);
                this.bounds.left = vals[0];
                this.bounds.top = vals[1];
                this.bounds.right = vals[0] + vals[2];
                this.bounds.bottom = vals[1] + vals[3];
                // The clip follows the bounds only until id 26 has set its own clip, so the two
                // attributes may come in either order.
                if (!this.hasClip) {
                    this.clipRect.set(this.bounds);
                }
                this.heightRaw = (short) this.bounds.height();
                break;
            }
            case 17:
            case 68:
                this.normalValue = parseCharCode(data, len);
                if (this.normalValue == 65536 || this.normalValue == 131072) {
                    try {
                        // Adding 0 keeps normal on state 0; pressed, focused and disabled add 1, 3
                        // and 4 the same way.
                        this.normalValue += 0;
                        this.normalName = new String(data, 0, len, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                // hasStates is set only by ids 17/68, 18, 19 and 20; it stops init from emptying
                // the clip.
                this.hasStates = true;
                break;
            case 18:
                this.disabledValue = parseCharCode(data, len);
                if (this.disabledValue == 65536 || this.disabledValue == 131072) {
                    try {
                        this.disabledValue += 4;
                        this.disabledName = new String(data, 0, len, "UTF-8");
                    } catch (Exception e) {
                    }
                }
                this.hasStates = true;
                break;
            case 19:
                this.pressedValue = parseCharCode(data, len);
                if (this.pressedValue == 65536 || this.pressedValue == 131072) {
                    try {
                        this.pressedValue++;
                        this.pressedName = new String(data, 0, len, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                this.hasStates = true;
                break;
            case 20:
                this.focusedValue = parseCharCode(data, len);
                if (this.focusedValue == 65536 || this.focusedValue == 131072) {
                    try {
                        this.focusedValue += 3;
                        this.focusedName = new String(data, 0, len, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                this.hasStates = true;
                break;
            case 21:
                this.alignValue = parseCharCode(data, len);
                break;
            case 22:
            case 66:
                this.colorKey = parseCharCode(data, len);
                break;
            case 24:
                this.spriteOffsets = parseIntList(data, len, 5);
                break;
            case 26: {
                this.hasClip = true;
                int[] vals = parseIntList(data, len, 4);
                this.clipRect.left = vals[0];
                this.clipRect.top = vals[1];
                this.clipRect.right = vals[0] + vals[2];
                this.clipRect.bottom = vals[1] + vals[3];
                break;
            }
            case 45:
                parseStates(data, len);
                // parseStates always allocates the table, so seeing id 45 makes hasSegments true.
                this.hasSegments = this.stateCodes == null ? false : yes;
                break;
            case 67:
                this.hoverValue = parseCharCode(data, len);
                break;
            case 93:
                // The label is decoded with the platform default charset, unlike the UTF-8 state
                // names, and the color key is then set to a fixed code.
                this.label = new String(data, 0, len);
                this.colorKey = 983162;
                break;
            case 95:
                this.gridIndex = parseIntList(data, len, 2);
                break;
        }
    }

    /**
     * Mode 3 draws each sprite's label text with labelValue; every other mode draws the sprite
     * image in state 0.
     */
    public final void drawSprites(Canvas canvas, Paint paint, Rect rect, int dx, byte mode, int labelValue) {
        // This is a quarter of the element height. In mode 3, a sprite whose vertical offset is
        // larger in magnitude than this is drawn as an image instead of a label; e.g. height 80
        // gives 20, so an offset of 25 draws the image.
        int threshold = this.bounds.height() >> 2;
        if (this.spriteIds != null) {
            // Slots are read in order and the first zero id ends the list. The spriteOffsets read
            // relies on init having allocated that array when only ids were parsed.
            for (int index = 0; index < 5 && this.spriteIds[index] != 0; index++) {
                KeyLabel sprite = BoardSkin.skinData.getSlot(this.spriteIds[index]);
                if (sprite != null) {
                    layoutSprite(rect, false, sprite, this.spriteOffsets[index]);
                    // layoutSprite leaves an empty rect when the image layer is missing, and this
                    // check skips such a sprite.
                    if (rect.width() > 0) {
                        rect.left += dx;
                        rect.right += dx;
                        int useLabel;
                        if (mode == 3) {
                            useLabel = 1;
                            if (this.spriteOffsets != null && this.spriteOffsets[index] > 0 && this.spriteOffsets[index] <= BoardSkin.mapCount && Math.abs(BoardSkin.scaledOffsets[(this.spriteOffsets[index] << 1) + 1]) > threshold) {
                                useLabel = 0;
                            }
                        } else {
                            useLabel = 0;
                        }
                        if (useLabel != 0) {
                            sprite.drawLabel(canvas, labelValue, rect);
                        } else {
                            // The paint belongs to the caller, so its alpha is reset to opaque
                            // before each image is drawn.
                            paint.setAlpha(255);
                            sprite.drawState(canvas, paint, rect, false, (byte) 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * rect is the caller's scratch rectangle. It is overwritten for the background and then for
     * each sprite, so on return it holds the last drawn area.
     */
    public final void drawBackground(Canvas canvas, Paint paint, boolean pressed, int dx, Rect rect, boolean skipSprites) {
        int idx = 0;
        KeyLabel bg = BoardSkin.skinData.getSlot(this.backgroundId);
        if (bg != null) {
            rect.set(this.bounds);
            rect.left += dx;
            rect.right += dx;
            // The background state byte is 1 when the element is not pressed and themeMode is
            // non-zero, and 0 otherwise. The sprites below use 2 or 3 according to themeMode
            // alone.
            bg.drawState(canvas, paint, rect, pressed, !pressed && BoardSkin.themeMode != 0 ? (byte) 1 : (byte) 0);
        }
        if (!skipSprites && this.spriteIds != null) {
            for (; idx < 5 && this.spriteIds[idx] != 0; idx++) {
                KeyLabel sprite = BoardSkin.skinData.getSlot(this.spriteIds[idx]);
                if (sprite != null) {
                    layoutSprite(rect, pressed, sprite, this.spriteOffsets[idx]);
                    if (rect.width() > 0) {
                        rect.left += dx;
                        rect.right += dx;
                        paint.setAlpha(255);
                        sprite.drawState(canvas, paint, rect, pressed, BoardSkin.themeMode == 0 ? (byte) 2 : (byte) 3);
                    }
                }
            }
        }
    }

    /**
     * Writes the sprite's draw rectangle into rect. The rectangle is centred on the bounds and
     * moved by the offset pair that index selects. rect is left untouched when the element has no
     * sprites.
     */
    public final void layoutSprite(Rect rect, boolean pressed, KeyLabel label, int index) {
        if (this.spriteIds != null) {
            int[] size;
            // A text sprite is sized as width 1 by textSize; an image sprite takes the size of its
            // pressed or normal layer.
            if (label.text != null) {
                size = new int[]{1, label.textSize};
            } else {
                SkinImage img;
                if (pressed) {
                    img = BoardSkin.skinData.getLayer(label.pressedImageIndex);
                } else {
                    img = BoardSkin.skinData.getLayer(label.normalImageIndex);
                }
                if (img == null) {
                    // An empty rect tells the drawing loops to skip this sprite.
                    rect.set(0, 0, 0, 0);
                    return;
                }
                size = img.getSize();
            }
            // centre in the bounds, then shift by the configured offset pair
            rect.left = this.bounds.centerX() - (size[0] >> 1);
            rect.top = this.bounds.centerY() - (size[1] >> 1);
            // Index 0 or any index above mapCount means no offset. Otherwise the pair is
            // scaledOffsets[2i] and [2i+1]; e.g. bounds (0,0,100,80) and size 40x20 give left 30
            // and top 30, and a pair (5,-4) moves this to (35,26)-(75,46).
            if (index > 0 && index <= BoardSkin.mapCount) {
                rect.left = BoardSkin.scaledOffsets[index << 1] + rect.left;
                rect.top = BoardSkin.scaledOffsets[(index << 1) + 1] + rect.top;
            }
            rect.right = rect.left + size[0];
            int top = rect.top;
            rect.bottom = top + size[1];
        }
    }

    /**
     * Copies only the bounds and their short height; the clip, sprites and codes stay as they are.
     */
    public final void copyBoundsFrom(ElementData other) {
        this.bounds.set(other.bounds);
        this.heightRaw = other.heightRaw;
    }

    public final String textForState(int state) {
        String text;
        switch (state) {
            case 0:
                text = this.normalName;
                break;
            case 1:
                text = this.pressedName;
                break;
            case 3:
                text = this.focusedName;
                break;
            case 4:
                text = this.disabledName;
                break;
            default:
                text = this.defaultName;
                break;
        }
        return text;
    }

    public final int getHeight() {
        return this.heightRaw < this.bounds.height() ? this.heightRaw : this.bounds.height();
    }

    /**
     * Supplies a zero offsets array when sprite ids were parsed without offsets. It also empties
     * the clip when the element has neither a default value nor any state attribute.
     */
    public final void init(boolean flag) {
        if (this.spriteIds != null && this.spriteOffsets == null) {
            this.spriteOffsets = new int[5];
        }
        if (this.defaultValue == 0 && !this.hasStates) {
            this.clipRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Returns the value of the first pair whose code has its flag set in AppState.configFlags, or
     * 0 when none does. It reads the id 45 table; e.g. {3,7,5,9} with flag 3 off and flag 5 on
     * returns 9.
     */
    public final short lookupCode() {
        short code = 0;
        int length = this.stateCodes.length;
        if (length != 2) {
            for (int i = 0; i < length; i += 2) {
                // Only codes under 48 are looked up, and the test uses each pair's own code.
                if (this.stateCodes[i] < 48 && this.stateCodes[i] >= 0
                        && this.stateCodes[i] < com.baidu.input.pub.AppState.configFlags.length
                        && i + 1 < length
                        && com.baidu.input.pub.AppState.configFlags[this.stateCodes[i]]) {
                    short[] codes = this.stateCodes;
                    i++;
                    return codes[i];
                }
            }
            return code;
        }
        if (this.stateCodes[0] < 48 && this.stateCodes[0] >= 0
                && this.stateCodes[0] < com.baidu.input.pub.AppState.configFlags.length
                && com.baidu.input.pub.AppState.configFlags[this.stateCodes[0]]) {
            code = this.stateCodes[1];
        }
        return code;
    }
}
