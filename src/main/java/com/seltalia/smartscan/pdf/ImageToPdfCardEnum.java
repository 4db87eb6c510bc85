/*
 * Holds fixed card and page sizes in points as exact decimals, and tells whether an image
 * rectangle is relatively taller than a given card.
 */
package com.seltalia.smartscan.pdf;

import com.itextpdf.text.Rectangle;

import java.math.BigDecimal;

public enum ImageToPdfCardEnum {

    card1("595", "842"),
    card1_2H("297.5", "842"),
    card1_2W("595", "421"),
    card2_3w("595", "561"),
    card1_3w("595", "280"),
    card1_2_3h("297.5", "561"),
    card1_4("297.5", "421");

    public BigDecimal width;
    public BigDecimal height;

    ImageToPdfCardEnum(String width, String height) {
        this.width = new BigDecimal(width);
        this.height = new BigDecimal(height);
    }

    /**
     * Compares aspect ratios by cross-multiplying. Card 595×842 with a 100×200 rectangle gives
     * 595·200=119000 against 842·100=84200, so the result is true. Equal ratios give false.
     */
    public boolean bigHeight(Rectangle rectangle) {
        BigDecimal left = this.width.multiply(new BigDecimal(rectangle.getHeight()));
        BigDecimal right = this.height.multiply(new BigDecimal(rectangle.getWidth()));
        if (left.compareTo(right) > 0) {
            return true;
        }
        return false;
    }
}
