/*
 * Holds one track entry in a numbered playlist. It keeps only the normal audio and its time, not
 * the slower versions. It is Serializable, so instances can pass through Java serialization.
 */
package com.ralvivex.skesl.apps.player.model;

import java.io.Serializable;

public class PlayListIDatatem implements Serializable {

    public int playListNo = 0;
    public String strPlayListName;
    public int no;
    public String strAlbumName;
    public String strTrackImage;
    public String strGender;
    public String strDialog;
    public String strFirst;
    public String strSecond;
    public int mNormalTime;
    public int mAlbumNumber;
    public String strSlowType;
    public String strAudioSlowType;
    public String strAudioNormal;
    public String strTrackName;

    public PlayListIDatatem() {

    }
}
