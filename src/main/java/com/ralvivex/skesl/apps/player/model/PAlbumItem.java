/*
 * Holds one album's number, title, type and pending flag, with the number stored as text.
 */
package com.ralvivex.skesl.apps.player.model;

public class PAlbumItem
{
    public String strAlbumNumber = "";
    public String strAlbumTitle = "";
    public String strAlbumType;
    public boolean bPending = false;

    public PAlbumItem()
    {
    }

    /**
     * "12" gives 12; empty, null or non-numeric text gives -1.
     */
    public int getAlbumNumber()
    {
        try
        {
            int no = Integer.parseInt(strAlbumNumber);
            return no;
        }
        catch (Exception e)
        {
        }

        return -1;
    }
}
