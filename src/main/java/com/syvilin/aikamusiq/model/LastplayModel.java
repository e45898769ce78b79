/*
 * Holds playback state: a song list that is null until set, a GlobalClass.currentPlayingSongList
 * value, a folder, a song number and a sort string.
 */
package com.syvilin.aikamusiq.model;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.store.FavoriteStore;

import java.util.List;

public class LastplayModel {

    public List<FavoriteStore> Songslist = null;
    public GlobalClass.currentPlayingSongList SongFolders;
    public String SongFolder;
    public int Songnumber;
    public String sort;
}
