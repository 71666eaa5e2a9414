/*
 * Immutable pair of a practice entry's text and whether it was passed, both fixed when the object
 * is built.
 */
package com.robot.td.minirobot.model.bean;

public class PracticeBean {

    private String text;
    private boolean passed;

    public PracticeBean(String text, boolean passed) {
        this.text = text;
        this.passed = passed;
    }

    public boolean getPassed() {
        return passed;
    }

    public String getText() {
        return text;
    }
}
