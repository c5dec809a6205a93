/*
 * Holds static app-wide values: a shared, mutable list of selected paths and two display strings.
 */
package unnamed;

import java.util.ArrayList;

public final class AppConstants {
	public static ArrayList<String> selectedPaths = new ArrayList<>();
	public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Apps+Studio",
		appName = "MP3 Editor";
}
