package com.baidu;

/**
 * Header values for a layout, from its [CAN] section.
 */
public final class HeaderSection extends TextParser {
    public int rowCount;    // Number of rows
    public int colCount;    // Number of columns
    public int[] margins = new int[4];
    public int lineHeight;  // Line height for text
    public short fontId;    // Font ID
    public short styleId;   // Style ID
    public short shadowId;  // Shadow effect ID
    public short colorId;   // Color ID
    public short spacing;    // Key spacing
    public int padding;     // Internal padding
    public short flags;     // Layout flags
    public boolean hasData;  // Whether the font slot's pressed image has paddings

    // Default constructor
    public HeaderSection() {
        super();
    }

    // Handle attribute parsing
    @Override
    public final void applyAttr(int paramId, byte[] buffer, int chunkLen) {
        switch (paramId) {
            case 31: // Row count
                // rowCount and colCount size the row and cell arrays of LayoutData. They must be
                // set before those sections appear.
                rowCount = parseUnsigned(buffer, chunkLen);
                break;
                
            case 44: // Column count
                colCount = parseUnsigned(buffer, chunkLen);
                break;

            case 42: // Margins
                // Four values are expected. resize scales entries 0 and 2 by scaleY and entries 1
                // and 3 by scaleX.
                margins = parseIntList(buffer, chunkLen, 4);
                break;
                
            case 59: // Line height
                lineHeight = parseUnsigned(buffer, chunkLen);
                break;
                
            case 6: // Font ID
                fontId = (short) parseUnsigned(buffer, chunkLen);
                // hasData is set only when the slot exists and its pressed layer has paddings. It
                // needs BoardSkin.skinData to be parsed already.
                hasData = false;
                KeyLabel ft = BoardSkin.skinData.getSlot(fontId);
                if (ft != null) {
                    SkinImage im = BoardSkin.skinData.getLayer(ft.pressedImageIndex);
                    if (im != null && im.paddings != null) hasData = true;
                }
                break;
                
            case 7: // Style ID
                styleId = (short) parseUnsigned(buffer, chunkLen);
                break;
                
            case 63: // Shadow ID
                shadowId = (short) parseUnsigned(buffer, chunkLen);
                break;
                
            case 58: // Color ID
                colorId = (short) parseUnsigned(buffer, chunkLen);
                break;
                
            case 52: // Layout flags
                flags = (short) parseUnsigned(buffer, chunkLen);
                break;
                
            case 37: // Key spacing
                spacing = (short) parseUnsigned(buffer, chunkLen);
                break;
                
            case 38: // Padding
                padding = parseUnsigned(buffer, chunkLen);
                break;
        }
    }
    
    // Resize all dimensions with scale factors
    public final void resize(float scaleX, float scaleY) {
        // Compound assignment converts the float product back to the field type, truncating it.
        margins[0] *= scaleY;
        margins[1] *= scaleX;
        margins[2] *= scaleY;
        margins[3] *= scaleX;
        lineHeight *= scaleX;
        padding *= scaleY;
        spacing *= scaleY;
    }
}
