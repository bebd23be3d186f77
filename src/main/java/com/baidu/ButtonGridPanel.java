package com.baidu;

/**
 * Candidate bar whose cells snap to equal columns: the content width is split into as many
 * columns as fit two characters of the candidate text, and each candidate takes a whole number of
 * them, with room for its trailing icon.
 */
public class ButtonGridPanel extends ButtonListPanel {

    public ButtonGridPanel() {
        super(false);
    }

    @Override
    protected int cellUnit() {
        int width = contentArea.width();
        // Columns two characters wide: 300 pixels at text size 20 give 7 columns of 42 pixels. The
        // max keeps a text size of 0 from dividing by zero.
        int columns = width / Math.max(1, candTextSize << 1);
        // Content narrower than one column makes the whole width the unit.
        return columns > 0 ? width / columns : width;
    }
}
