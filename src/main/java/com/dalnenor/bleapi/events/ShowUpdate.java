/*
 * Immutable carrier for one string; the constructor argument, even null, replaces the empty
 * default.
 */
package com.dalnenor.bleapi.events;

public class ShowUpdate {
    private String data = "";

    public ShowUpdate(String data)
    {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
