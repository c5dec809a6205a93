package unnamed;

/**
 * The tags of one audio file, as MusicEditorUtils.readAudioTags reads them.
 */
public class AudioTagInfo {
    /**
     * Every tag is kept as text as read, so disc and track are Strings and not numbers.
     */
    public String title;
    public String artist;
    public String album;
    public String composer;
    public String disc;
    public String track;

    public void setTitle(String title) {
        this.title = title;
    }

    /** Carries the COMPOSER tag (see readAudioTags). */
    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDiscNo(String disc) {
        this.disc = disc;
    }

    public void setTrack(String track) {
        this.track = track;
    }
}
