/*
 * Plain data holder for one track's fields, with no behavior of its own.
 */
package us.pelvivia.bandmate.datamodel.music;

public class Track {

	public String trackID;
	public String title;
	public String duration;
	public String artworkPath;
	public String playbackURL;
	public String storeURL;
	public boolean onSale;
	public boolean available;
}
