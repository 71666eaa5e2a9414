/*
 * Holds a record made of an id, a name, an icon, a master switch and four numbered groups, each
 * with a gear number, a direction flag, a duration and an on/off flag. The class has no logic:
 * values enter through setters or the 20-argument constructor and leave through getters. Fields
 * are wrapper types, so all but totalSwitch start as null.
 */
package com.robot.td.minirobot.model.db.bean;

public class ShortcutBean {
    private Long id;
    private String name;
    private Integer icon;
    /**
     * The master switch starts true on every new object, and the full constructor overwrites it
     * with its argument, which may be null.
     */
    private Boolean totalSwitch = true;

    private Integer interGear1;//第一组档位
    /**
     * Direction here is a Boolean, not a String as in ModeBean, so it has three states: true,
     * false, and null when unset.
     */
    private Boolean interOrient1;//第一组方向
    /**
     * Duration is an Integer with no unit fixed by this class, and it stays null until set.
     */
    private Integer duration1;//第一组执行时间
    private Boolean interSwitch1;//第一组开关

    /**
     * Groups 2 to 4 repeat the gear, direction, duration and switch layout of group 1.
     */
    private Integer interGear2;//第二组档位
    private Boolean interOrient2;//第二组方向
    private Integer duration2;//第二组执行时间
    private Boolean interSwitch2;//第二组开关

    private Integer interGear3;//第三组档位
    private Boolean interOrient3;//第三组方向
    private Integer duration3;//第三组执行时间
    private Boolean interSwitch3;//第三组开关

    private Integer interGear4;//第四组档位
    private Boolean interOrient4;//第四组方向
    private Integer duration4;//第四组执行时间
    private Boolean interSwitch4;//第四组开关


    /**
     * Leaves all fields null except totalSwitch, which stays true.
     */
    public ShortcutBean() {
    }

    /**
     * Assigns fields positionally: id, name, icon, totalSwitch, then groups 1 to 4 as gear,
     * orient, duration, switch. Unlike ModeBean, the master switch comes before the groups. Gear
     * and duration are both Integer, so swapping them compiles; for example, passing 30 as gear
     * and 2 as duration stores gear 30.
     */
    public ShortcutBean(Long id, String name, Integer icon, Boolean totalSwitch, Integer interGear1,
            Boolean interOrient1, Integer duration1, Boolean interSwitch1, Integer interGear2, Boolean interOrient2,
            Integer duration2, Boolean interSwitch2, Integer interGear3, Boolean interOrient3, Integer duration3,
            Boolean interSwitch3, Integer interGear4, Boolean interOrient4, Integer duration4, Boolean interSwitch4) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.totalSwitch = totalSwitch;
        this.interGear1 = interGear1;
        this.interOrient1 = interOrient1;
        this.duration1 = duration1;
        this.interSwitch1 = interSwitch1;
        this.interGear2 = interGear2;
        this.interOrient2 = interOrient2;
        this.duration2 = duration2;
        this.interSwitch2 = interSwitch2;
        this.interGear3 = interGear3;
        this.interOrient3 = interOrient3;
        this.duration3 = duration3;
        this.interSwitch3 = interSwitch3;
        this.interGear4 = interGear4;
        this.interOrient4 = interOrient4;
        this.duration4 = duration4;
        this.interSwitch4 = interSwitch4;
    }

    /**
     * Accessors run from group 4 down to group 1, then the master switch, icon, name and id;
     * getters return the stored wrappers unchanged, and setters store their arguments without
     * checks.
     */
    public Boolean getInterSwitch4() {
        return interSwitch4;
    }

    public void setInterSwitch4(Boolean interSwitch4) {
        this.interSwitch4 = interSwitch4;
    }

    public Integer getDuration4() {
        return duration4;
    }

    public void setDuration4(Integer duration4) {
        this.duration4 = duration4;
    }

    public Boolean getInterOrient4() {
        return interOrient4;
    }

    public void setInterOrient4(Boolean interOrient4) {
        this.interOrient4 = interOrient4;
    }

    public Integer getInterGear4() {
        return interGear4;
    }

    public void setInterGear4(Integer interGear4) {
        this.interGear4 = interGear4;
    }

    public Boolean getInterSwitch3() {
        return interSwitch3;
    }

    public void setInterSwitch3(Boolean interSwitch3) {
        this.interSwitch3 = interSwitch3;
    }

    public Integer getDuration3() {
        return duration3;
    }

    public void setDuration3(Integer duration3) {
        this.duration3 = duration3;
    }

    public Boolean getInterOrient3() {
        return interOrient3;
    }

    public void setInterOrient3(Boolean interOrient3) {
        this.interOrient3 = interOrient3;
    }

    public Integer getInterGear3() {
        return interGear3;
    }

    public void setInterGear3(Integer interGear3) {
        this.interGear3 = interGear3;
    }

    public Boolean getInterSwitch2() {
        return interSwitch2;
    }

    public void setInterSwitch2(Boolean interSwitch2) {
        this.interSwitch2 = interSwitch2;
    }

    public Integer getDuration2() {
        return duration2;
    }

    public void setDuration2(Integer duration2) {
        this.duration2 = duration2;
    }

    public Boolean getInterOrient2() {
        return interOrient2;
    }

    public void setInterOrient2(Boolean interOrient2) {
        this.interOrient2 = interOrient2;
    }

    public Integer getInterGear2() {
        return interGear2;
    }

    public void setInterGear2(Integer interGear2) {
        this.interGear2 = interGear2;
    }

    public Boolean getInterSwitch1() {
        return interSwitch1;
    }

    public void setInterSwitch1(Boolean interSwitch1) {
        this.interSwitch1 = interSwitch1;
    }

    public Integer getDuration1() {
        return duration1;
    }

    public void setDuration1(Integer duration1) {
        this.duration1 = duration1;
    }

    public Boolean getInterOrient1() {
        return interOrient1;
    }

    public void setInterOrient1(Boolean interOrient1) {
        this.interOrient1 = interOrient1;
    }

    public Integer getInterGear1() {
        return interGear1;
    }

    public void setInterGear1(Integer interGear1) {
        this.interGear1 = interGear1;
    }

    /**
     * Reads true on a fresh object, but after setTotalSwitch(null), unboxing the result to boolean
     * throws NullPointerException.
     */
    public Boolean getTotalSwitch() {
        return totalSwitch;
    }

    public void setTotalSwitch(Boolean totalSwitch) {
        this.totalSwitch = totalSwitch;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
