/*
 * One subsidiary as Gson maps it from the settings JSON, keyed by id.
 */
package com.ixvaza.model;

public class Subsidiary {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    // La lista de sucursales muestra el nombre
    @Override
    public String toString() {
        // ArrayAdapter shows each row through toString, so this is the text in the subsidiary
        // list.
        return name;
    }
}
