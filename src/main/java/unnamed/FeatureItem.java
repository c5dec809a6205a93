package unnamed;

/**
 * One card of the home screen: its title, asset icon and colour.
 */
public class FeatureItem {
    public String title;
    /** Asset file name, appended to MusicEditorUtils.assetUrlPrefix. */
    public String iconPath;
    public int color;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
