/*
 * Holds a mode record made of an id, a name, three icon integers and, for each of the left and
 * right wheels, four numbered groups plus a master switch per side. Each group has an action
 * string, a direction string and a loop flag. The class has no logic: state is set field by field
 * through setters, or in one call through the 31-argument constructor, and is read back through
 * getters. All fields use wrapper types, so on an object built with the no-argument constructor
 * every field except totalSwitch is null.
 */
package com.robot.td.minirobot.model.db.bean;

/**
 * 仿生模式
 */
public class ModeBean {
    private Long id;
    private String name;
    /**
     * The three icon fields are Integer wrappers with no initializer, so each stays null until
     * set, and this class does not check their values.
     */
    private Integer icon;
    private Integer leftIcon;
    private Integer rightIcon;
    private String interMode1;//第一组左轮执行动作
    private String interOrient1;//第一组左轮方向
    private Boolean interSwitch1;//第一组左轮是否循环

    /**
     * Groups 2 to 4 repeat group 1's layout for the left wheel: action, direction and loop flag,
     * numbered by group.
     */
    private String interMode2;
    private String interOrient2;
    private Boolean interSwitch2;

    private String interMode3;
    private String interOrient3;
    private Boolean interSwitch3;

    private String interMode4;
    private String interOrient4;
    private Boolean interSwitch4;
    /**
     * The left-side master switch starts as true on every new object, including ones from the
     * no-argument constructor; the full constructor replaces it with its argument, which may be
     * null.
     */
    private Boolean totalSwitch = true;

    /**
     * The right-wheel groups mirror the left ones field for field, with Right inserted before the
     * group number.
     */
    private String interModeRight1;//第一组右轮执行动作
    private String interOrientRight1;//第一组右轮方向
    private Boolean interSwitchRight1;//第一组右轮是否循环

    private String interModeRight2;
    private String interOrientRight2;
    private Boolean interSwitchRight2;

    private String interModeRight3;
    private String interOrientRight3;
    private Boolean interSwitchRight3;

    private String interModeRight4;
    private String interOrientRight4;
    private Boolean interSwitchRight4;

    /**
     * Unlike totalSwitch, the right-side master switch has no initializer, so it is null until
     * set; unboxing it to boolean while null throws NullPointerException.
     */
    private Boolean totalSwitchRight;


    /**
     * Leaves every field at its Java default, which is null for all wrappers except totalSwitch,
     * kept true by its initializer.
     */
    public ModeBean() {
    }

    /**
     * Assigns all 31 fields positionally in this order: id, name, icon, leftIcon, rightIcon, then
     * left groups 1 to 4 as mode, orient, switch, then totalSwitch, then right groups 1 to 4 in
     * the same triple order, then totalSwitchRight. Adjacent mode and orient parameters are both
     * String, so swapping them still compiles; for example, passing a direction as interMode1
     * stores it as the action.
     */
    public ModeBean(Long id, String name, Integer icon, Integer leftIcon, Integer rightIcon, String interMode1,
            String interOrient1, Boolean interSwitch1, String interMode2, String interOrient2, Boolean interSwitch2,
            String interMode3, String interOrient3, Boolean interSwitch3, String interMode4, String interOrient4,
            Boolean interSwitch4, Boolean totalSwitch, String interModeRight1, String interOrientRight1,
            Boolean interSwitchRight1, String interModeRight2, String interOrientRight2, Boolean interSwitchRight2,
            String interModeRight3, String interOrientRight3, Boolean interSwitchRight3, String interModeRight4,
            String interOrientRight4, Boolean interSwitchRight4, Boolean totalSwitchRight) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.interMode1 = interMode1;
        this.interOrient1 = interOrient1;
        this.interSwitch1 = interSwitch1;
        this.interMode2 = interMode2;
        this.interOrient2 = interOrient2;
        this.interSwitch2 = interSwitch2;
        this.interMode3 = interMode3;
        this.interOrient3 = interOrient3;
        this.interSwitch3 = interSwitch3;
        this.interMode4 = interMode4;
        this.interOrient4 = interOrient4;
        this.interSwitch4 = interSwitch4;
        this.totalSwitch = totalSwitch;
        this.interModeRight1 = interModeRight1;
        this.interOrientRight1 = interOrientRight1;
        this.interSwitchRight1 = interSwitchRight1;
        this.interModeRight2 = interModeRight2;
        this.interOrientRight2 = interOrientRight2;
        this.interSwitchRight2 = interSwitchRight2;
        this.interModeRight3 = interModeRight3;
        this.interOrientRight3 = interOrientRight3;
        this.interSwitchRight3 = interSwitchRight3;
        this.interModeRight4 = interModeRight4;
        this.interOrientRight4 = interOrientRight4;
        this.interSwitchRight4 = interSwitchRight4;
        this.totalSwitchRight = totalSwitchRight;
    }

    /**
     * The accessors below run in reverse field order, starting with the right side; each getter
     * returns the stored wrapper as it is, possibly null, and each setter stores its argument
     * without checks.
     */
    public Boolean getTotalSwitchRight() {
        return totalSwitchRight;
    }

    public void setTotalSwitchRight(Boolean totalSwitchRight) {
        this.totalSwitchRight = totalSwitchRight;
    }

    /**
     * Right groups follow from 4 down to 1, each as loop flag, direction, then action.
     */
    public Boolean getInterSwitchRight4() {
        return interSwitchRight4;
    }

    public void setInterSwitchRight4(Boolean interSwitchRight4) {
        this.interSwitchRight4 = interSwitchRight4;
    }

    public String getInterOrientRight4() {
        return interOrientRight4;
    }

    public void setInterOrientRight4(String interOrientRight4) {
        this.interOrientRight4 = interOrientRight4;
    }

    public String getInterModeRight4() {
        return interModeRight4;
    }

    public void setInterModeRight4(String interModeRight4) {
        this.interModeRight4 = interModeRight4;
    }

    public Boolean getInterSwitchRight3() {
        return interSwitchRight3;
    }

    public void setInterSwitchRight3(Boolean interSwitchRight3) {
        this.interSwitchRight3 = interSwitchRight3;
    }

    public String getInterOrientRight3() {
        return interOrientRight3;
    }

    public void setInterOrientRight3(String interOrientRight3) {
        this.interOrientRight3 = interOrientRight3;
    }

    public String getInterModeRight3() {
        return interModeRight3;
    }

    public void setInterModeRight3(String interModeRight3) {
        this.interModeRight3 = interModeRight3;
    }

    public Boolean getInterSwitchRight2() {
        return interSwitchRight2;
    }

    public void setInterSwitchRight2(Boolean interSwitchRight2) {
        this.interSwitchRight2 = interSwitchRight2;
    }

    public String getInterOrientRight2() {
        return interOrientRight2;
    }

    public void setInterOrientRight2(String interOrientRight2) {
        this.interOrientRight2 = interOrientRight2;
    }

    public String getInterModeRight2() {
        return interModeRight2;
    }

    public void setInterModeRight2(String interModeRight2) {
        this.interModeRight2 = interModeRight2;
    }

    public Boolean getInterSwitchRight1() {
        return interSwitchRight1;
    }

    public void setInterSwitchRight1(Boolean interSwitchRight1) {
        this.interSwitchRight1 = interSwitchRight1;
    }

    public String getInterOrientRight1() {
        return interOrientRight1;
    }

    public void setInterOrientRight1(String interOrientRight1) {
        this.interOrientRight1 = interOrientRight1;
    }

    public String getInterModeRight1() {
        return interModeRight1;
    }

    public void setInterModeRight1(String interModeRight1) {
        this.interModeRight1 = interModeRight1;
    }

    /**
     * Left-side accessors start here with the master switch, which reads true unless a setter or
     * the full constructor changed it.
     */
    public Boolean getTotalSwitch() {
        return totalSwitch;
    }

    public void setTotalSwitch(Boolean totalSwitch) {
        this.totalSwitch = totalSwitch;
    }

    /**
     * Left groups follow from 4 down to 1, each as loop flag, direction and action.
     */
    public Boolean getInterSwitch4() {
        return interSwitch4;
    }

    public void setInterSwitch4(Boolean interSwitch4) {
        this.interSwitch4 = interSwitch4;
    }

    public String getInterOrient4() {
        return interOrient4;
    }

    public void setInterOrient4(String interOrient4) {
        this.interOrient4 = interOrient4;
    }

    public String getInterMode4() {
        return interMode4;
    }

    public void setInterMode4(String interMode4) {
        this.interMode4 = interMode4;
    }

    public Boolean getInterSwitch3() {
        return interSwitch3;
    }

    public void setInterSwitch3(Boolean interSwitch3) {
        this.interSwitch3 = interSwitch3;
    }

    public String getInterOrient3() {
        return interOrient3;
    }

    public void setInterOrient3(String interOrient3) {
        this.interOrient3 = interOrient3;
    }

    public String getInterMode3() {
        return interMode3;
    }

    public void setInterMode3(String interMode3) {
        this.interMode3 = interMode3;
    }

    public Boolean getInterSwitch2() {
        return interSwitch2;
    }

    public void setInterSwitch2(Boolean interSwitch2) {
        this.interSwitch2 = interSwitch2;
    }

    public String getInterOrient2() {
        return interOrient2;
    }

    public void setInterOrient2(String interOrient2) {
        this.interOrient2 = interOrient2;
    }

    public String getInterMode2() {
        return interMode2;
    }

    public void setInterMode2(String interMode2) {
        this.interMode2 = interMode2;
    }

    public Boolean getInterSwitch1() {
        return interSwitch1;
    }

    public void setInterSwitch1(Boolean interSwitch1) {
        this.interSwitch1 = interSwitch1;
    }

    public String getInterOrient1() {
        return interOrient1;
    }

    public void setInterOrient1(String interOrient1) {
        this.interOrient1 = interOrient1;
    }

    public String getInterMode1() {
        return interMode1;
    }

    public void setInterMode1(String interMode1) {
        this.interMode1 = interMode1;
    }

    /**
     * Icon accessors return null until set, as these fields have no initializer.
     */
    public Integer getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(Integer rightIcon) {
        this.rightIcon = rightIcon;
    }

    public Integer getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(Integer leftIcon) {
        this.leftIcon = leftIcon;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    /**
     * The name is returned as stored, unlike DeviceConnectBean's device ID, which is replaced by
     * an empty string when null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * id is a Long, so null means it has not yet been assigned on this object.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
