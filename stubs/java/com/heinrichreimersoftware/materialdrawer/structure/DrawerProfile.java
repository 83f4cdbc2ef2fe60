package com.heinrichreimersoftware.materialdrawer.structure;

/**
 * Stand-in for the material-drawer library's drawer profile (not served): a name and a
 * description.
 */
public class DrawerProfile {

    private String name;
    private String description;

    /** Sets the name. */
    public DrawerProfile setName(String name) {
        this.name = name;
        return this;
    }

    /** Sets the description. */
    public DrawerProfile setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
