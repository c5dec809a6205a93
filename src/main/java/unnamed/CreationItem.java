package unnamed;

/**
 * One output folder of the creations screen.
 */
public class CreationItem {
    /**
     * The text shown on the row, e.g. "Trimmed".
     */
    public String title;
    /** The feature title, e.g. "Trim Audio". */
    public String type;
    /** Asset file name, appended to MusicEditorUtils.assetUrlPrefix. */
    public String imageName;
    /**
     * Shown as "(n)". MyCreation lowers it after deletions without counting again.
     */
    public int fileCount;
    /** The output folder. */
    public String path;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(String imageName) {
        this.imageName = imageName;
    }

    public void setCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
