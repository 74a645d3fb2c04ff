/*
 * Entry for a ChooserDialog: the text to show, a callback run when chosen, and whether it needs
 * the pro purchase; the three-argument constructor makes the option free.
 */
package com.eltato.ghostDetectorCommunicator.utils;

public class Option {
    public String title;
    public String description;
    public Runnable callback;
    public boolean onlyPro;

    public Option(String title, String description, Runnable callback, boolean onlyPro) {
        this.title = title;
        this.description = description;
        this.callback = callback;
        this.onlyPro = onlyPro;
    }

    public Option(String title, String description, Runnable callback) {
        this(title, description, callback, false);
    }
}
