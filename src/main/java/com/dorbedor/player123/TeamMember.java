/*
 * Serializable holder for a team member's number and name, read and written through plain getters
 * and setters. The no-argument constructor gives an empty name and number 0.
 */
package com.dorbedor.player123;

import java.io.Serializable;

public class TeamMember implements Serializable {

    private int number;
    private String name;

    public TeamMember(int number, String name) {

        this.number = number;
        this.name = name;
    }

    public TeamMember() {

        name = "";
        number = 0;
    }

    public void SetNumber(int val) {

        number = val;
    }

    public int GetNumber() {

        return number;
    }

    public void SetName(String val) {

        name = val;
    }

    public String GetName() {

        return name;
    }
}
