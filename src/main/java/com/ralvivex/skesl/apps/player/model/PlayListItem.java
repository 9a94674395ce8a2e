/*
 * Holds a playlist's number, name and image; the number defaults to 0.
 */
package com.ralvivex.skesl.apps.player.model;

public class PlayListItem {

    public int playListNo = 0;
    public String strPlayListName;
    public String strPlayListImage;


    public PlayListItem()
    {
    }
}
