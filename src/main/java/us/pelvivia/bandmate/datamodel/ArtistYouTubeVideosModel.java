/*
 * Reads the video list synchronously from the band pack's youtube.videos data and reports to the
 * listener on the calling thread. Each entry needs title, url and screenshot-url; a missing key or
 * a missing list goes to videosFailedToLoad.
 */
package us.pelvivia.bandmate.datamodel;

import org.json.JSONArray;
import org.json.JSONObject;

import us.pelvivia.bandmate.BandMateApp;

/**
 * The band's videos as info.json lists them under youtube.videos: each names its title, its page
 * and its screenshot image.
 */
public class ArtistYouTubeVideosModel {

    private Video[] videos = new Video[0];

    public void loadVideos(ModelListener listener) {
        try {
            JSONArray videosArray = BandMateApp.getMainApp().getBandPack().getYouTubeVideos();
            if (videosArray == null) {
                throw new Exception("The band pack lists no videos");
            }
            Video[] loadedVideos = new Video[videosArray.length()];
            for (int i = 0; i < videosArray.length(); i++) {
                JSONObject videoJSON = videosArray.getJSONObject(i);
                Video video = new Video();
                video.title = videoJSON.getString("title");
                video.url = videoJSON.getString("url");
                video.screenShotURL = videoJSON.getString("screenshot-url");
                loadedVideos[i] = video;
            }
            // The field is assigned only after every entry has parsed, so one bad entry keeps the
            // previous videos.
            videos = loadedVideos;
        } catch (Exception ex) {
            listener.videosFailedToLoad(ex);
            return;
        }
        // This call is outside the try, so an exception thrown by videosLoaded is not reported as
        // a failed load.
        listener.videosLoaded();
    }

    public int getNumberOfVideos() {
        return videos.length;
    }

    public Video getVideoAtIndex(int index) {
        return videos[index];
    }

    public interface ModelListener {
        public void videosLoaded();
        public void videosFailedToLoad(Exception ex);
    }

    public static class Video {
        public String title;
        public String url;
        public String screenShotURL;
    }
}
