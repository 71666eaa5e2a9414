package com.robot.td.minirobot.base;

/**
 * Base of the presenters, which hold a screen's logic apart from its views.
 */
public class BasePresenter {
}
