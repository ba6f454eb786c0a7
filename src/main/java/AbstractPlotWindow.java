import rentevan.swing.MDIApplication;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * The base of the windows that plot data: a frame with a File menu (export and close) that
 * shows a chart panel.
 */
public abstract class AbstractPlotWindow extends JFrame {

    /**
     * Needed because JFrame is serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The name of the data shown in this window.
     */
    private final String dataName;

    /**
     * The panel showing the chart, or null before the first is created.
     */
    private ChartPanel chartPanel = null;

    /**
     * Creates the window and its menu bar.
     *
     * @param title The title of the window.
     * @param dataName The name of the data shown in the window.
     */
    protected AbstractPlotWindow(String title, String dataName) {
        super(title);
        this.dataName = dataName;
        ResourceBundle res = MDIApplication.getInstance().getResourceBundle();

        JMenu fileMenu = new JMenu(res.getString("fileMenuText"));
        // Called during construction, so an override runs before the subclass's own fields are set
        // and must not rely on them.
        JMenu exportMenu = buildExportMenu(res.getString("exportMenuText"));
        // A null export menu leaves the File menu with only the Close item.
        if (Objects.nonNull(exportMenu)) {
            fileMenu.add(exportMenu);
        }
        JMenuItem closeItem = new JMenuItem(res.getString("closeItemText"));
        closeItem.setToolTipText(res.getString("closeItemToolTip"));
        closeItem.addActionListener(this::handleClose);
        fileMenu.add(closeItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        // The frame's close button does nothing by itself, so closing always goes through
        // handleClose and an override sees both kinds of close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // A null event marks a close from the window frame rather than from the menu.
                handleClose(null);
            }
        });
    }

    /**
     * @return The name of the data shown in this window.
     */
    public String getDataName() {
        return dataName;
    }

    /**
     * Creates the panel that shows a chart and keeps it as this window's chart panel.
     *
     * @param chart The chart to show.
     * @param owner The object using the panel.
     * @return The new chart panel.
     */
    protected ChartPanel createChartPanel(JFreeChart chart, Object owner) {
        // Replaces any earlier panel, so getChartPanel returns the one created last.
        chartPanel = new ChartPanel(chart);
        return chartPanel;
    }

    /**
     * @return The panel showing the chart, or null before the first is created.
     */
    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    /**
     * Builds the export menu of the File menu.
     *
     * @param name The name of the menu.
     * @return The export menu, or null for none.
     */
    protected JMenu buildExportMenu(String name) {
        return null;
    }

    /**
     * Closes and disposes this window.
     *
     * @param event The event that asked for the close, or null.
     */
    public void handleClose(ActionEvent event) {
        // Hidden first, then its native resources are released.
        setVisible(false);
        dispose();
    }
}
