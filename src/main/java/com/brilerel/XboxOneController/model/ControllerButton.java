package com.brilerel.XboxOneController.model;

import android.graphics.Rect;

/**
 * A touch area of the controller picture and the key code it sends.
 */
public class ControllerButton {

    private final String name;
    private final Rect rect;
    private String keyCode;

    public ControllerButton(String name, int rectStartX, int rectStartY, int rectEndX, int rectEndY) {
        this.name = name;
        this.rect = new Rect(rectStartX, rectStartY, rectEndX, rectEndY);
    }

    public String getName() {
        return name;
    }

    public Rect getRect() {
        return rect;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }
}
