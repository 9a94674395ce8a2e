/*
 * Plain data holder counting completed against total for a level and category, starting at zero.
 */
package com.ralvivex.skesl.apps.grammar.model;

public class GLevelItem {

    public int level=0;
    public String category="";
    public int completed=0;
    public int total=0;

    public GLevelItem() {
    }
}
