package help;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class for holding HTML files used in the help center. Storage and display is
 * done using their URL.
 *
 */
public class HelpInfo {
    private String title; // title of HTML file
    private URL helpURL; // url to HTML file

    /**
     * Sets the title of HTML file as well as the URL to the file <br>
     * if the file could be found it is set, otherwise an error is displayed
     */
    public HelpInfo(String title, String filename) {
        this.title = title;
        // The path is relative, so the file is looked up under helphtml/ in the working directory;
        // for example "main.html" becomes "helphtml/main.html".
        filename = new StringBuffer("helphtml/").append(filename).toString();
		File file = new File(filename);
        // A missing file leaves helpURL null, and HelpTree then shows "File Not Found" for this
        // node.
        if(!file.exists()) {
			// could not find file
			helpURL = null;
			System.out.println(new StringBuffer("'").append(filename).
                    append("' not exists!").toString());
			return;
		}
		
		try {
			helpURL = file.toURI().toURL();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
		
		if (helpURL == null)
            System.err.println(new StringBuffer("Couldn't find file: ").
                    append(filename).toString());
    }

    /**
     * should be used to diplays a file in JTree
     *
     * @return the title of the file
     */
    public String toString() {
        return title;
    }

    /**
     * @return the file's URL
     */
    public URL getURL() {
        return helpURL;
    }
}
