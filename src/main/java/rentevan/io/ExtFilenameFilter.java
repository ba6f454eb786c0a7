package rentevan.io;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts folders and the files with a given extension, in any case.
 */
public class ExtFilenameFilter extends FileFilter {

    /**
     * The accepted ending, "." + extension, in lower case.
     */
    private final String ending;

    /**
     * The description shown in the file chooser.
     */
    private final String description;

    /**
     * @param extension The accepted extension, without the dot.
     * @param description The description shown in the file chooser.
     */
    public ExtFilenameFilter(String extension, String description) {
        // Lower case with Locale.ROOT, so the match does not depend on the default locale, e.g.
        // "TXT" gives ".txt".
        this.ending = "." + extension.toLowerCase(Locale.ROOT);
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Folders are always accepted so the user can move through them.
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(ending);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
