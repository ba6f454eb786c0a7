import rentevan.js.datareader.DataReader;
import rentevan.js.datareader.DataReaderFactory;
import rentevan.js.datareader.DataSet;
import rentevan.swing.MDIApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program: opens a plot window for each data set in the data files named on the command line.
 */
public class PlotApp extends MDIApplication {

    private PlotApp() {
        super(ResourceBundle.getBundle("PlotApp"));
    }

    /**
     * Opens the data files named on the command line.
     *
     * @param args The data files' paths.
     */
    public static void main(String[] args) {
        // Built before the argument check so that the usage text comes from its resource bundle.
        PlotApp app = new PlotApp();
        if (args.length == 0) {
            System.out.println(app.getResourceBundle().getString("usage"));
            return;
        }
        // The windows are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            for (String arg : args) {
                app.open(new File(arg));
            }
        });
    }

    /**
     * Reads a data file with the reader for its extension and opens a plot window for each data
     * set in it. A file that can't be opened is reported in an error dialog.
     */
    private void open(File file) {
        ResourceBundle res = getResourceBundle();
        try {
            DataReader reader = null;
            // The match ignores the case of the file name, and the last matching reader wins.
            for (DataReader r : DataReaderFactory.getAllReaders()) {
                if (file.getName().toLowerCase().endsWith("." + r.getExtension())) {
                    reader = r;
                }
            }
            if (reader == null) {
                throw new IOException(MessageFormat.format(res.getString("noReaderMsg"), file.getName()));
            }
            // The stream is closed after reading, even when reading fails.
            try (InputStream input = new FileInputStream(file)) {
                // One window for each data set, each titled with the file's name.
                for (DataSet dSet : reader.read(input, file.getName())) {
                    PlotWindow window = new PlotWindow(file.getName(), dSet);
                    window.pack();
                    window.setVisible(true);
                }
            }
        } catch (IOException | IllegalArgumentException | NoSuchMethodException e) {
            // The failure is shown and caught here, so the remaining files on the command line
            // still open.
            JOptionPane.showMessageDialog(null, file.getName() + ": " + e.getMessage(),
                    res.getString("openErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
