package com.belnonix.model.local;

/**
 * Measured size of a list or grid cell in pixels.
 */
public class Measurement {

    private int width;
    private int height;

    public Measurement(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
