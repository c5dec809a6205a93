package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media file, as the Gallery and FileManager tabs fill it and the adapters and editors
 * read it. Sent between screens under passModelValuesKey.
 */
public class AudioItem implements Parcelable {
    public String path;
    /** The media title; a FileManager row starts with the file name. */
    public String title;
    /** Formatted text, e.g. "02:05". */
    public String duration;
    /** Formatted text, e.g. "1.5 KB". */
    public String size;
    /** Keeps the leading dot, e.g. ".mp3". */
    public String extension;
    /** Album-art URI. */
    public String uri;
    public long lastModified;
    public boolean isPlaying;
    /** False for a video. */
    public boolean isAudio;

    /**
     * getParcelableExtra uses CREATOR to rebuild the item on the receiving screen.
     */
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public AudioItem() {
    }

    /**
     * duration, size, extension and uri stay null. writeString accepts null and readString gives
     * it back.
     */
    public AudioItem(String path, String name, long lastModified) {
        this.path = path;
        this.title = name;
        this.lastModified = lastModified;
    }

    public AudioItem(String path, String name, long lastModified, String size, boolean isAudio) {
        this(path, name, lastModified);
        this.size = size;
        this.isAudio = isAudio;
    }

    /**
     * This copies field by field, so a new field must be added here as well.
     */
    public AudioItem(AudioItem other) {
        path = other.path;
        title = other.title;
        duration = other.duration;
        size = other.size;
        extension = other.extension;
        uri = other.uri;
        lastModified = other.lastModified;
        isPlaying = other.isPlaying;
        isAudio = other.isAudio;
    }

    /**
     * Reads in exactly writeToParcel's order. A field added to one side but not at the same place
     * on the other shifts every later field.
     */
    protected AudioItem(Parcel in) {
        path = in.readString();
        title = in.readString();
        duration = in.readString();
        size = in.readString();
        extension = in.readString();
        uri = in.readString();
        lastModified = in.readLong();
        // Each boolean travels as one byte, 1 for true.
        isPlaying = in.readByte() != 0;
        isAudio = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(duration);
        dest.writeString(size);
        dest.writeString(extension);
        dest.writeString(uri);
        dest.writeLong(lastModified);
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (isAudio ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The item holds no file descriptors.
        return 0;
    }
}
