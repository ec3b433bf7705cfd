package us.pelvivia.bandmate.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import us.pelvivia.bandmate.BandMateApp;
import us.pelvivia.bandmate.datamodel.music.Album;

/**
 * The albums of the band pack's music/musicLibrary.json, in file order; an entry that Album cannot
 * read is left out.
 */
public class ArtistAlbumsModel {

    private ArrayList<Album> albums = new ArrayList<>();

    public ArtistAlbumsModel() throws JSONException {
        JSONArray musicAlbums = BandMateApp.getMainApp().getBandPack().getMusicAlbums();
        for (int i = 0; i < musicAlbums.length(); i++) {
            Album album = Album.getFromJSON(musicAlbums.getJSONObject(i));
            if (album != null) {
                albums.add(album);
            }
        }
    }

    public int getNumberOfAlbums() {
        return albums.size();
    }

    public Album getAlbumAtIndex(int index) {
        return albums.get(index);
    }
}
