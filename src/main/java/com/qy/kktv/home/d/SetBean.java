/*
 * Row model for the settings lists; the no-argument constructor and the setters let a row be
 * filled in steps.
 */
package com.qy.kktv.home.d;

/**
 * One row of a settings list: its id (the row's position) and text.
 */
public class SetBean {
    private int id;
    private String name;

    public SetBean() {
    }

    public SetBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
