/*
 * Plain data holder for one stored block program. It is built empty and filled through its
 * setters, or given every field at once through the four-argument constructor. Nothing is checked
 * or copied, and the id is a boxed Long, so it may be null.
 */
package com.robot.td.minirobot.model.db.bean;

/**
 * A saved block program: its name, the icon number chosen for it and the Blockly workspace XML.
 */
public class BlockProgramBean {
    private Long id;
    private String name;
    private String icon;
    private String program;

    public BlockProgramBean() {
    }

    public BlockProgramBean(Long id, String name, String icon, String program) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.program = program;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }
}
