/*
 * Holds shared static helpers for an audio editing app: folder paths under external storage,
 * string keys and titles, and the lists of items shown in menus. createAppDirectories makes the
 * app root folder and one subfolder per feature, and getEditorItems then reports each of those
 * folders with its entry count. getFileInDir, createFreshFile and the two unique-name helpers take
 * a folder path plus a name and work out a target file inside it. Other methods format sizes,
 * dates and durations, read duration, title and tags from media files, and ask the media scanner
 * to index a file. The builders keep their last result in static fields.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.best.ringtonemaker.mp3.editor.R;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * A final class with only static members, used without an instance.
 */
public final class MusicEditorUtils
{
    /**
     * String keys: the exact text, spelling included, is what has to match wherever it is read, so
     * use these fields rather than retyped literals.
     */
    public static String audioConverterKey = "IS_AUDIO_CONVETER";
    public static String appendSongKey = "IsAppendSong";
    public static String compressAudioKey = "CompressAudio";
    public static String consentMessage = "We would like to inform you regarding the 'Consent to Collection and Use Of Data'\n\nTo save generate Music in your local phone, allow access to storage permission.\n\nWe store your data on your device only, we don’t store them on our server.";
    public static int consentRequestCode = 596;
    public static String dateTimePattern = " dd/MM/yyyy HH:mm";
    public static String futureTermsUrl = "http://terms.example/terms/app/index.html";
    public static String imageUrlKey = "imageUrl";
    public static String mixAudioKey = "IS_MIX_AUDOIO";
    public static String muteKey = "IS_MUTE";
    public static String mutePartKey = "IS_MUTE_PART";
    public static String passModelValuesKey = "PASS_MODEL_VALUES";
    public static String passValueKey = "PassValue";
    public static String removeKey = "IS_REMOVE";
    public static String removeOrMuteKey = "iS_REMOVE_OR_MUTE";
    public static String removePartKey = "IS_REMOVE_PART";
    public static String reverseAudioKey = "ReverseAudio";
    /**
     * Each title also names that feature's subfolder in the Dir fields below, so changing a title
     * changes where that feature's folder is.
     */
    public static String audioConverterTitle = "Audio Converter";
    public static String compressAudioTitle = "Compress Audio";
    public static String mergeAudioTitle = "Merge Audio";
    public static String mixAudioTitle = "Mix Audio";
    public static String mutePartTitle = "Mute Part";
    public static String removePartTitle = "Remove Part";
    public static String reverseAudioTitle = "Reverse Audio";
    public static String speedEditorKey = "SpeedEditor";
    public static String speedEditorTitle = "Speed Editor";
    public static String splitAudioKey = "SplitAudio";
    public static String splitAudioTitle = "Split Audio";
    public static String tagEditorKey = "IS_TAG_EDITOR";
    public static String tagEditorTitle = "Tag Editor";
    public static String termsOfServiceUrl = "http://terms.example/terms/app/termsofservice.html";
    public static String trimAudioKey = "TRIM_AUDIO";
    public static String trimAudioTitle = "Trim Audio";
    public static String videoConverterKey = "IS_VIDEO_CONVERTER";
    public static String videoToAudioTitle = "Video to Audio Converter";
    public static String volumeBoosterKey = "IS_VOLUME_BOOSTER";
    public static String volumeBoosterTitle = "Volume Booster";
    /**
     * Scratch field that createAppDirectories overwrites for each folder it checks; after that
     * call it holds the volumeBoosterDir folder.
     */
    public static File currentFile;
    /**
     * Set by getBasicFeatureItems and getAdvancedFeatureItems to each item they build, so
     * afterwards it refers to the last item of whichever list was built last.
     */
    public static FeatureItem currentFeatureItem;
    /**
     * Set by getEditorItems to each entry it builds, leaving it on the Volume Booster entry after
     * the call.
     */
    public static CreationItem currentFolderItem;
    public static String assetUrlPrefix = "file:///android_asset/";
    /**
     * Request codes; the three values differ, so a result handler can tell which request came
     * back.
     */
    public static int mediaRequestCode = 1001;
    public static int editRequestCode = 2001;
    /** Result code of Music_FolderWiseFile when files were deleted there. */
    public static int RESULT_FILES_DELETED = 3001;
    /**
     * Bitrate choices as display text, lowest first, from 32 to 320 kbps.
     */
    public static String[] bitrateOptions = new String[]{"32 kbps", "96 kbps", "128 kbps", "192 kbps", "256 kbps", "320 kbps"};
    /**
     * Built once from dateTimePattern, whose leading space makes every string formatted with it
     * begin with a space.
     */
    public static final DateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
    public static String[] sampleRateOptions = new String[]{"8000 Hz", "11025 Hz", "22050 Hz", "32000 Hz", "44100 Hz", "48000 Hz"};
    /**
     * Both storage permissions, kept in one array so they can be requested together.
     */
    public static String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Each path is built once, when the class loads, from the external storage root, the app
     * folder and the feature title; createAppDirectories makes these folders and getEditorItems
     * lists them.
     */
    public static String trimDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + trimAudioTitle;
    public static String mergeDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + mergeAudioTitle;
    public static String audioConverterDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + audioConverterTitle;
    public static String videoConverterDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + videoToAudioTitle;
    public static String mixDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + mixAudioTitle;
    public static String compressDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + compressAudioTitle;
    public static String tagEditorDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + tagEditorTitle;
    public static String splitAudioDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + splitAudioTitle;
    public static String reverseDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + reverseAudioTitle;
    public static String speedEditorDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + speedEditorTitle;
    public static String removePartDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + removePartTitle;
    public static String mutePartDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + mutePartTitle;
    public static String volumeBoosterDir = Environment.getExternalStorageDirectory() + "/Music Editor/" + volumeBoosterTitle;

 /**
  * Sums the byte length of every regular file under the given path, descending into subfolders;
  * folders themselves add nothing. A plain file returns its own length, and a path that is neither
  * file nor folder, or a folder that cannot be listed, returns 0.
  */
 public static long getFolderSize(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (file.isDirectory() && children != null) {
            for (File child : children)
                    size += (child.isFile()) ? child.length() : getFolderSize(child);
        } else if (file.isFile())
            size += file.length();
        return size;
    }


    /**
     * Reads the duration metadata, a millisecond count stored as text, and parses it. A missing or
     * non-numeric value makes parseLong throw NumberFormatException, a subclass of
     * IllegalArgumentException, so it lands in the same catch as a rejected path and 0 is
     * returned. The retriever is released on both paths.
     */
    public static long getDurationMillis(String path) {

        MediaMetadataRetriever retriever = null;
        long duration = 0;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try { retriever.release(); } catch (java.io.IOException e) { }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try { retriever.release(); } catch (java.io.IOException e2) { }
        }
        return duration;
    }


    /**
     * Makes the folder, with any missing parents, when it is absent, and returns a File for the
     * name inside it without creating the file; an existing file of that name is left in place,
     * unlike in createFreshFile.
     */
    public static File getFileInDir(String filePath, String fileName) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(file.getPath() + File.separator + fileName);
    }



    /**
     * Picks the power of 1024 from the base-1024 logarithm and prints at most one decimal. For
     * 1536, log10(1536)/log10(1024) is about 1.06, cut to 1, and 1536/1024 gives "1.5 KB". 1000
     * stays at index 0 and gives "1,000 B". Zero and negative sizes return "0" with no unit.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * The caller chooses the format, for example dateTimeFormat; date is epoch milliseconds, as
     * java.util.Date takes them.
     */
    public static String formatDate(long date, DateFormat dateFormat) {
        return dateFormat.format(new Date(date));
    }



    /**
     * Opens the media with MediaPlayer only to read its length, then releases it. If create
     * returns null because the media could not be prepared, the duration stays 0 and "00:00" is
     * returned. Minutes are not capped at 59 and there is no hour field: 125000 ms gives "02:05"
     * and 3725000 ms gives "62:05".
     */
    public static String getDurationText(Context context, String path) {
        int duration = 0;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.parse(path));
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    // Returns the source file's base name, numbered until no file with that name and suffix exists in the folder
    public static String getUniqueFileName(String path, String filePath, String suffix) {
        File file;
        int i = 1;
        File sourceFile = new File(filePath);
        String fileName = "";
        String baseName;

        try {
            // The name is cut at its last dot, so "a.b.mp3" gives the base "a.b", and the suffix
            // replaces the original extension.
            fileName = sourceFile.getName().substring(0 , sourceFile.getName().lastIndexOf(".")) + suffix;
            baseName = sourceFile.getName().substring(0 , sourceFile.getName().lastIndexOf("."));
        } catch (Exception e) {
            // A name with no dot makes lastIndexOf return -1 and substring throw, so the full file
            // name is the base, numbered below like any other.
            baseName = sourceFile.getName();
            fileName = baseName + suffix;
            e.printStackTrace();
        }
        file = new File(path, fileName);
        String fileNameToSend = baseName;
        // Numbers are appended with no separator, starting at 1. For "song.mp3" with suffix
        // ".wav", if "song.wav" and "song1.wav" exist, the loop stops at "song2.wav" and returns
        // "song2" without the suffix.
        while (file.exists())
        {
            fileName = baseName + i + suffix;
            fileNameToSend = baseName + i;
            i++;

            file = new File(path, fileName);
        }
        return fileNameToSend;
    }



    /**
     * Adds "_part_1" when isStart is true, else "_part_2", to the name cut at its last dot, so
     * "track.mp3" gives "track_part_1". A name with no dot is returned whole with no part suffix,
     * so isStart has no effect then.
     */
    public static String getPartFileName(boolean isStart, String filePath) {

        File sourceFile = new File(filePath);
        String fileName = "";
        String fileNameToSend = "";

        try {
            fileName = sourceFile. getName().substring(0 , sourceFile. getName().lastIndexOf("."));
            if (isStart)
                fileNameToSend = fileName + "_part_1";
            else
                fileNameToSend = fileName + "_part_2";

        } catch (Exception e) {
            fileName = sourceFile. getName();
            e.printStackTrace();
            return fileName;
        }

        return fileNameToSend;
    }

    /**
     * Builds one entry per feature output folder, 13 in all, in a fixed order. Each entry gets a
     * display title, its feature title as type, an icon name, the folder path, and as its count
     * the number of entries listFiles reports, subfolders included. listFiles gives null for a
     * folder that is missing or cannot be read, so createAppDirectories has to have run first.
     */
    public static ArrayList<CreationItem> getEditorItems()
    {
        ArrayList<CreationItem> itemArrayList = new ArrayList<>();

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Trimmed");
        currentFolderItem.setType(trimAudioTitle);
        currentFolderItem.setCount(new File(trimDir).listFiles().length);
        // Icon names are the same strings the feature lists use, so a folder and its feature share
        // one image.
        currentFolderItem.setIcon("trim_audio.png");
        currentFolderItem.setPath(trimDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Merged");
        currentFolderItem.setType(mergeAudioTitle);
        currentFolderItem.setCount(new File(mergeDir).listFiles().length);
        currentFolderItem.setIcon("merge_audio.png");
        currentFolderItem.setPath(mergeDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Converted");
        currentFolderItem.setType(audioConverterTitle);
        currentFolderItem.setCount(new File(audioConverterDir).listFiles().length);
        currentFolderItem.setIcon("audio_conveter.png");
        currentFolderItem.setPath(audioConverterDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Video to Audio");
        currentFolderItem.setType(videoToAudioTitle);
        currentFolderItem.setCount(new File(videoConverterDir).listFiles().length);
        currentFolderItem.setIcon("video_to_audio.png");
        currentFolderItem.setPath(videoConverterDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Mixed");
        currentFolderItem.setType(mixAudioTitle);
        currentFolderItem.setCount(new File(mixDir).listFiles().length);
        currentFolderItem.setIcon("mix_audio.png");
        currentFolderItem.setPath(mixDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Compressed");
        currentFolderItem.setType(compressAudioTitle);
        currentFolderItem.setCount(new File(compressDir).listFiles().length);
        currentFolderItem.setIcon("compress_audio.png");
        currentFolderItem.setPath(compressDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Tag Editor");
        currentFolderItem.setType(tagEditorTitle);
        currentFolderItem.setCount(new File(tagEditorDir).listFiles().length);
        currentFolderItem.setIcon("tag_editor.png");
        currentFolderItem.setPath(tagEditorDir);

        itemArrayList.add(currentFolderItem);


        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Split");
        currentFolderItem.setType(splitAudioTitle);
        currentFolderItem.setCount(new File(splitAudioDir).listFiles().length);
        currentFolderItem.setIcon("split_audio.png");
        currentFolderItem.setPath(splitAudioDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Reversed");
        currentFolderItem.setType(reverseAudioTitle);
        currentFolderItem.setCount(new File(reverseDir).listFiles().length);
        currentFolderItem.setIcon("reverse_audio.png");
        currentFolderItem.setPath(reverseDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Speed Editor");
        currentFolderItem.setType(speedEditorTitle);
        currentFolderItem.setCount(new File(speedEditorDir).listFiles().length);
        currentFolderItem.setIcon("speed_editor.png");


        currentFolderItem.setPath(speedEditorDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Remove Part");
        currentFolderItem.setType(removePartTitle);
        currentFolderItem.setCount(new File(removePartDir).listFiles().length);
        currentFolderItem.setIcon("remove_part.png");
        currentFolderItem.setPath(removePartDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Mute Part");
        currentFolderItem.setType(mutePartTitle);
        currentFolderItem.setCount(new File(mutePartDir).listFiles().length);
        currentFolderItem.setIcon("mute_part.png");
        currentFolderItem.setPath(mutePartDir);

        itemArrayList.add(currentFolderItem);

        currentFolderItem = new CreationItem();
        currentFolderItem.setTitle("Volume Booster");
        currentFolderItem.setType(volumeBoosterTitle);
        currentFolderItem.setCount(new File(volumeBoosterDir).listFiles().length);
        currentFolderItem.setIcon("volume_booster.png");
        currentFolderItem.setPath(volumeBoosterDir);

        itemArrayList.add(currentFolderItem);



        return itemArrayList;
    }


    /**
     * Builds the four basic feature entries in display order: trim, merge, audio converter and
     * video to audio. Titles and colors come from app resources, so each id must exist or
     * getString and getColor throw Resources.NotFoundException.
     */
    public static ArrayList<FeatureItem> getBasicFeatureItems(Context context)
    {
        ArrayList<FeatureItem> featureItemArrayList = new ArrayList<>();

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.trimAudio));
        currentFeatureItem.setIcon("trim_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.trimAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.mergeAudio));
        currentFeatureItem.setIcon("merge_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.mergeAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.audioConveter));
        currentFeatureItem.setIcon("audio_conveter.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.audioConveter));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.videoToAudio));
        currentFeatureItem.setIcon("video_to_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.videoToAudio));
        featureItemArrayList.add(currentFeatureItem);

        return featureItemArrayList;

    }


    /**
     * Sends an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast carrying a file URI for the path, asking
     * the media scanner to index that file. The broadcast is delivered asynchronously, and any
     * exception raised while building or sending it is only printed.
     */
    public static void refreshGallery(String path, Context context) {
        File file = new File(path);
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            Log.i("refreshGallery" , "refreshGallery: " + contentUri);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Works like getFileInDir, but first deletes any existing file of that name so the caller
     * starts with no file at the path.
     */
    public static File createFreshFile(String path, String fileName) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        File fileTemp = new File(file.getPath() + File.separator + fileName);

        if (fileTemp.exists()) {
            fileTemp.delete();
        }

        return fileTemp;
    }


    /**
     * Same minutes:seconds layout as getDurationText, from a length the caller already has: 59000
     * ms gives "00:59" and 3725000 ms gives "62:05".
     */
    public static String formatDuration(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Looks up the MediaStore audio row whose DATA column equals the given path and returns its
     * TITLE. If several rows match, the last one read wins; if none match, or on any error, the
     * result is the empty string.
     */
    public static String getTitleFromMedia(String path, Context context) {
        String title = "";
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.DATA + " = ?", new String[]{new File(path).getPath()}, "");
            while (cursor.moveToNext())
            {
                try
                {
                    title = cursor.getString(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return title;
                }
            }

            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return title;
    }



    /**
     * Numbering uses a space and starts at 1.
     * For example, "rec" with ".mp3" tries "rec.mp3", then "rec 1.mp3", and returns "rec 1"
     * without the extension.
     */
    public static String getIndexedUniqueFileName(String path, String baseName, String fileType) {
       File file;
        int count = 0;
        String fileName = "";

        try {
            fileName = baseName + fileType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        file = new File(path, fileName);
        String fileNameToSend = baseName;

        // Tries "rec 1", "rec 2" and so on in order, so it stops at the lowest free number even
        // when higher numbers are taken.
        while (file.exists())
            {
                count++;
               fileName = baseName + " " + count + fileType;
               fileNameToSend = baseName + " " + count;

              file = new File(path, fileName);
            }
        return fileNameToSend;
    }


    /**
     * Builds the nine advanced feature entries in display order: mix, compress, tag editor, split,
     * reverse, speed editor, remove part, mute part and volume booster. They are built the same
     * way as in getBasicFeatureItems.
     */
    public static ArrayList<FeatureItem> getAdvancedFeatureItems(Context context)
    {
        ArrayList<FeatureItem> featureItemArrayList = new ArrayList<>();

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.mixAudio));
        currentFeatureItem.setIcon("mix_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.mixAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.compressAudio));
        currentFeatureItem.setIcon("compress_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.compressAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.tagEditor));
        currentFeatureItem.setIcon("tag_editor.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.tagEditor));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.splitAudio));
        currentFeatureItem.setIcon("split_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.splitAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.reverseAudio));
        currentFeatureItem.setIcon("reverse_audio.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.reverseAudio));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.speedEditor));
        currentFeatureItem.setIcon("speed_editor.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.speedEditor));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.removePart));
        currentFeatureItem.setIcon("remove_part.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.removePart));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.mutePart));
        currentFeatureItem.setIcon("mute_part.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.mutePart));

        featureItemArrayList.add(currentFeatureItem);

        currentFeatureItem = new FeatureItem();
        currentFeatureItem.setTitle(context.getResources().getString(R.string.volumeBooster));
        currentFeatureItem.setIcon("volume_booster.png");
        currentFeatureItem.setColor(context.getResources().getColor(R.color.volumeBooster));

        featureItemArrayList.add(currentFeatureItem);

        return featureItemArrayList;
    }


    /**
     * Reads the file with jaudiotagger and copies six text fields into a new AudioTagInfo. A file
     * with no tag gets a default tag for its format, attached only to the in-memory AudioFile, so
     * getFirst has a tag to read; nothing here writes it back. Any failure, such as an unreadable
     * or unsupported file, is printed and null is returned, so callers must check for null.
     */
    public static AudioTagInfo readAudioTags(String path)
    {

        AudioFile audioHandler;
        Tag tag;

        AudioTagInfo tagInfo = new AudioTagInfo();

        try {

            audioHandler = AudioFileIO.read(new File(path));
            tag = audioHandler.getTag();
            if (tag == null) {
                tag = audioHandler.createDefaultTag();
                audioHandler.setTag(tag);
            }

            tagInfo.setTitle(tag.getFirst(FieldKey.TITLE));
            tagInfo.setComposer(tag.getFirst(FieldKey.COMPOSER));
            tagInfo.setArtist(tag.getFirst(FieldKey.ARTIST));
            tagInfo.setAlbum(tag.getFirst(FieldKey.ALBUM));
            tagInfo.setDiscNo(tag.getFirst(FieldKey.DISC_NO));
            tagInfo.setTrack(tag.getFirst(FieldKey.TRACK));


            return tagInfo;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * File.mkdir creates only the last level of a path, so the app root folder has to be made
     * before the feature subfolders under it. Folders that already exist are skipped.
     */
    public static void createAppDirectories() {

        String filePath = String.valueOf(Environment.getExternalStorageDirectory());

        currentFile = new File(filePath + "/Music Editor");
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(trimDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(mergeDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(audioConverterDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(videoConverterDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(mixDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(compressDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(tagEditorDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(splitAudioDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(reverseDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(speedEditorDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(removePartDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(mutePartDir);
        if (!currentFile.exists())
            currentFile.mkdir();

        currentFile = new File(volumeBoosterDir);
        if (!currentFile.exists())
            currentFile.mkdir();

    }



    /**
     * Splits the length into whole hours, minutes within the hour and seconds within the minute.
     * The hour field appears only when it is at least one: 3725000 ms gives "01:02:05", while
     * 125000 ms gives "02:05".
     */
    public static String formatTimeWithHours(long millis) {

        long hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millis) % 60);

        if (hours > 0)
        {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            return String.format("%02d:%02d", minutes, seconds);

        }
    }





}
