/*
 * Holds one track's gender, dialog text, image, album and three audio versions (normal, slow and
 * very slow), each paired with an int time.
 */
package com.ralvivex.skesl.apps.player.model;

public class PTrackItem {

    public String strGender;
    public String strDialog;
    public String strTrackImage;
    public String strAudioNormal;
    public int mNormalTime;
    public String strAudioSlow;
    public int mSlowTime;
    public String strAudioVerySlow;
    public int mVerySlowTime;
    public String strFirst;
    public String strSecond;
    public String strAlbumName;
    public int mAlbumNumber;
    public String strAudioSlowType;
    public String strTrackType;
    public String strTrackName;

    /**
     * A selection flag, false by default.
     */
    public boolean bCheckState = false;

    public PTrackItem()
    {
    }
}
