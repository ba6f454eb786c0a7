package rentevan.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import rentevan.io.ExtFilenameFilter;

/**
 * Utility methods for Swing applications.
 */
public final class AppUtilities {

    private AppUtilities() {
    }

    /**
     * Returns the location that centres a dialog over its owner, or over the screen when it has
     * none.
     *
     * @param dialog The dialog to position.
     * @return The location of the dialog's top left corner.
     */
    public static Point dialogPosition(Window dialog) {
        Window owner = dialog.getOwner();
        // The owner is used only while it is showing; otherwise the dialog is centred on the
        // screen size.
        Rectangle area = (Objects.nonNull(owner) && owner.isShowing()) ? owner.getBounds()
                : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        Dimension size = dialog.getSize();
        // The dialog's size must already be set, e.g. by pack(). For example, an owner at
        // (100,100) sized 800x600 and a dialog of 200x100 give (400,350). A dialog larger than the
        // area gets a position left of or above it.
        return new Point(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
    }

    /**
     * Asks the user for a file to save to.
     *
     * @param parent The component the dialog belongs to.
     * @param title The title of the dialog.
     * @param directory The folder the dialog starts in, or null.
     * @param defaultName The file name offered.
     * @param filter The filter of the files shown.
     * @param extension The extension (without the dot) added when the chosen name lacks it.
     * @param existsMsgFmt The question asked when the file exists ({0} is the file's name).
     * @param warningTitle The title of that question.
     * @return The chosen file, or null if the user cancelled or would not replace the file.
     */
    public static File selectFile4Save(Component parent, String title, String directory, String defaultName,
            ExtFilenameFilter filter, String extension, String existsMsgFmt, String warningTitle) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(filter);
        // The offered name is placed in the folder the chooser starts in.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultName));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        // This check is case sensitive, so "data.TXT" becomes "data.TXT.txt".
        if (!file.getName().endsWith("." + extension)) {
            file = new File(file.getParentFile(), file.getName() + "." + extension);
        }
        // Checked after the extension is added, so the question is about the file actually
        // returned.
        if (file.exists()) {
            int answer = JOptionPane.showConfirmDialog(parent, MessageFormat.format(existsMsgFmt, file.getName()),
                    warningTitle, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Closing the question without answering counts as No.
            if (answer != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return file;
    }
}
