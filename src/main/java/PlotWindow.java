import rentevan.io.ExtFilenameFilter;
import rentevan.js.datareader.ArrayParam;
import rentevan.js.datareader.DataCase;
import rentevan.js.datareader.DataReader;
import rentevan.js.datareader.DataReaderFactory;
import rentevan.js.datareader.DataSet;
import rentevan.js.datareader.SelectParamsDialog;
import rentevan.js.datareader.UnitParameter;
import rentevan.swing.AppUtilities;
import rentevan.swing.MDIApplication;
import rentevan.swing.SortedListModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.measure.quantity.Dimensionless;
import javax.measure.unit.Unit;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import javolution.util.FastTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Window for plotting one data set.
 *
 */
public class PlotWindow extends AbstractPlotWindow {

    private static final long serialVersionUID = 1L;

    // -----------------------------------------------------------------------
    // USER INTERFACE OBJECT ATTRIBUTES:
    // -----------------------------------------------------------------------
    /**
     * Main panel of window.
     */
    protected JPanel _centerPanel = new JPanel(new BorderLayout());

    /**
     * List item index mouse is over.
     */
    private int _mouseOverIndex = 0;

    /**
     * UI check box for controlling the legend's visibility.
     */
    private JCheckBox _showLegendCB = null;

    /**
     * Plot legend.
     */
    private LegendTitle _plotLegend = null;

    //-----------------------------------------------------------------------
    // DATA ATTRIBUTES:
    //-----------------------------------------------------------------------
    /**
     * Vector holding the all of the data to be plotted.
     */
    private DataSet _allData;
    
    /**
     * Vector holding the "plotted" or dependent data arrays.
     */
    private final List<ArrayParam> _plottedData = new ArrayList<>();

    /**
     * Vector holding the "independent" data arrays for the "_plottedData".
     */
    private final List<ArrayParam> _indepData = new ArrayList<>();

    /**
     * Reference to the JList of parameters.
     */
    private JList _paramList;

    /**
     * Reference to Sortable list model that wraps a DefaultListModel.
     */
    private SortedListModel _sortedListModel;

    /**
     * Flag telling the ListSelectionListener that a selection range has changed
     * programmatically and should be ignored.
     */
    private boolean _autoSelectionChange = false;

    // ------------------------------------------------------------------------
    // CONSTRUCTOR:
    // ------------------------------------------------------------------------
    /**
     * Creates a new PlotWindow that displays the given data.
     *
     * @param name The name of this plot window.
     * @param dataCase Contains the data to be plotted.
     * @exception NoSuchMethodException Thrown while creating the chart panel.
     * @exception IllegalArgumentException Thrown if there is a problem with the
     * data in the data set.
     */
    public PlotWindow(String name, DataCase dataCase) throws NoSuchMethodException,
            IllegalArgumentException {
        // The same name is passed for both constructor arguments.
        super(name, name);

        //  Add the supplied data case to a new temporary data set.
        DataSet dSet = DataSet.newInstance("tmp");
        dSet.add(dataCase);

        // A single case is wrapped in a set so both constructors share one path.
        initialize(dSet);
    }

    /**
     * Creates a new PlotWindow that displays the given data.
     *
     * @param name The name of this plot window.
     * @param dSet The set containing the data to be plotted.
     * @exception NoSuchMethodException Thrown while creating the chart panel.
     * @exception IllegalArgumentException Thrown if there is a problem with the
     * data in the data set.
     */
    public PlotWindow(String name, DataSet dSet) throws NoSuchMethodException,
            IllegalArgumentException {
        super(name, name);
        initialize(dSet);
    }

    /**
     * Common constructor code.
     *
     * @param dSet The set containing the data to be plotted.
     * @throws NoSuchMethodException Thrown while creating the chart panel.
     * @throws IllegalArgumentException Thrown if the cases in the set are not compatible.
     */
    private void initialize(DataSet dSet)
            throws NoSuchMethodException, IllegalArgumentException {

        //  Check the data in the supplied data set to see that it is usable.
        int check = PlotWindow.checkForMultiCaseCompatibility(dSet);
        // The count check comes first; the name comparison in the check assumes equal counts.
        if (check == 1) throw new IllegalArgumentException(
                MDIApplication.getInstance().getResourceBundle().getString(
                "inconsistantArrayLengthsErr"));
        if (check == 2) throw new IllegalArgumentException(
                MDIApplication.getInstance().getResourceBundle().getString(
                "inconsistantArrayNamesErr"));

        for (DataCase dCase : dSet) {
            //  Find where the data for the x axis is in each case.

            //  NOTE -- Currently assumes first Array is the "independent" variable value for
            //  plot and the second array is the "plotted" or dependent value.
            List<ArrayParam> array = dCase.getAllArrays();
            // A case with fewer than two arrays throws IndexOutOfBoundsException here.
            _indepData.add(array.get(0));
            _plottedData.add(array.get(1));

            // getAllArrays() returns a FastTable here, which the cast relies on. It is recycled
            // once the two ArrayParams have been taken out, and the list must not be used
            // afterwards.
            FastTable.recycle((FastTable) array);
        }
        // Must be set before layoutWindow(), which reads _allData for the list and the chart.
        _allData = dSet;

        //  Layout the graphical user interface.
        layoutWindow();
    }
    
    // ------------------------------------------------------------------------
    // METHODS:
    // ------------------------------------------------------------------------
    /**
     * Checks the Set to see if the cases in the set have all the same number of
     * arrays an that their array names are the same.
     *
     * @param dSet The set of data to be checked.
     * @return An integer indicating the result of the check: 0: Set is fine. 1:
     * Set is inconsistent in number of arrays. 2: Array names for successive
     * cases are inconsistent.
     */
    public static int checkForMultiCaseCompatibility(DataSet dSet) {
        //  Check all the data cases in this set to see that they are compatible.

        List<ArrayParam> array1 = dSet.get(0).getAllArrays();
        // Case 0 is compared with itself too, which always passes. dSet must hold at least one
        // case for get(0) above.
        for (DataCase dCase : dSet) {
            int N1 = array1.size();
            List<ArrayParam> array2 = dCase.getAllArrays();
            int N2 = array2.size();
            if (N2 != N1) {
                return 1;
            }

            for (int i = 0; i < N1; i++) {
                CharSequence name1 = array1.get(i).getName();
                CharSequence name2 = array2.get(i).getName();
                if (!name2.equals(name1)) {
                    return 2;
                }
            }
            // Recycled only after the name comparison; array1 stays live until the loop ends.
            FastTable.recycle((FastTable) array2);
        }
        FastTable.recycle((FastTable) array1);

        return 0;
    }

    // -----------------------------------------------------------------------
    // USER INTERFACE LAYOUT CODE:
    //-----------------------------------------------------------------------
    /**
     * Layout the GUI objects in this window.
     *
     * @throws NoSuchMethodException Thrown while creating the chart panel.
     */
    private void layoutWindow() throws NoSuchMethodException {

        //  Get the default Container of this window.
        Container cP = this.getContentPane();

        //  BorderLayout window for displaying the plot on right and controls on left.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The chart always goes on the right; the left side is filled only when there are
        // parameters to choose.
        splitPane.setRightComponent(_centerPanel);
        cP.add(splitPane, BorderLayout.CENTER);

        //  Get the localized resource bundle.
        ResourceBundle res = MDIApplication.getInstance().getResourceBundle();

        //  Check that there are enough parameters to plot, if not, don't provide any controls to select them.
        List<ArrayParam> array = _allData.get(0).getAllArrays();
        // With exactly two arrays the first is x and the second is y, so there is nothing to
        // choose and no selection panel is built. The "change independent" button below is
        // disabled for the same reason.
        if (array.size() > 2) {

            //  Panel used to provide controls for selecting which parameters to plot.
            Box selectBox = Box.createVerticalBox();
            selectBox.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(4, 10, 10, 0),
                    BorderFactory.createTitledBorder(res.getString("plottableParametersText"))));
            splitPane.setLeftComponent(selectBox);

            //  Create the JList parameter selection scroll box.
            DefaultListModel listModel = createDefaultListModel(_allData.get(0));
            // Starts unsorted so list indices equal data indices, matching the "unordered" radio
            // button selected below.
            _sortedListModel = new SortedListModel(listModel, SortedListModel.SortOrder.UNORDERED);
            _paramList = new JList(_sortedListModel);
            // With several cases each series is named after its case, so more than one dependent
            // per case would give series sharing a name. Multi-selection is therefore allowed only
            // for a single case.
            int selMode = (_allData.size() > 1) ? ListSelectionModel.SINGLE_SELECTION :
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
            _paramList.setSelectionMode(selMode);
            _paramList.setLayoutOrientation(JList.VERTICAL);
            // The prototype fixes the cell width so the list does not size itself to the longest
            // name.
            _paramList.setPrototypeCellValue("A Longish Name");
            // Set before the listener is added, so no replot fires here. The model starts
            // UNORDERED, so list index 1 is data array 1, which matches the dependent initialize()
            // picked.
            _paramList.setSelectedIndex(1);

            //  Add a list selection listener for when the user makes a selection of parameters to plot.
            _paramList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                    //  Check to make sure this event isn't part of adjusting the selection and
                    //  that it is a user event and not an automatically generated event of the GUI.
                    if (!e.getValueIsAdjusting() && !_autoSelectionChange) {

                        //  Get the current selection indexes (actually model indexes in the SortedList).
                        JList thisList = (JList) e.getSource();
                        // A negative index means the selection was cleared; the current plot is
                        // kept.
                        int index = thisList.getSelectedIndex();
                        if (index >= 0) {

                            //  Get the current selection indexes and translate back to SourceList indexes.
                            int[] selIndices = PlotWindow.sorted2Unsorted(_sortedListModel,
                                    thisList.getSelectedIndices());

                            //  No unit conversion: null units keep the data's own units.
                            Unit[] units = new Unit[selIndices.length];

                            //  Actually generate the new plot based on the current selections.
                            setDependents(selIndices, units);
                            notifySelectionChanged();
                            regeneratePlot();
                        }
                    }
                }
            });

            //  Add a listener to track which parameter is moused over for for tool tip display.
            _paramList.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    JList thisList = (JList) e.getComponent();
                    Point p = e.getPoint();
                    // Tracked separately because the tooltip lookup needs the item under the
                    // mouse.
                    _mouseOverIndex = thisList.locationToIndex(p);
                }
            });

            //  List cell renderer that return descriptive text for the tool tip.
            DefaultListCellRenderer renderer = new DefaultListCellRenderer() {

                private static final long serialVersionUID = 1L;
                int lastIdx = -1;
                String lastString = null;

                @Override
                public String getToolTipText(MouseEvent e) {
                    // The tooltip text is cached per hovered parameter and only rebuilt when the
                    // mouse moves to another one, or the sort order puts another one under it.
                    //  The list index is into the sorted model; translate it to the data index.
                    int dataIdx = _sortedListModel.toUnsortedModelIndex(_mouseOverIndex);
                    if (dataIdx != lastIdx) {
                        lastIdx = dataIdx;
                        // Case 0 stands for all cases; the construction check ensured that every
                        // case has the same array names.
                        Object obj = _allData.get(0).getAllArrays().get(dataIdx).getUserObject();
                        if (Objects.nonNull(obj)) {
                            lastString = obj.toString();
                        } else {
                            lastString = null;
                        }
                    }
                    return lastString;
                }
            };

            _paramList.setCellRenderer(renderer);

            //  Add the JList into a JScrollPane and then into the selection panel.
            JScrollPane scrollBox = new JScrollPane(_paramList);
            // Both scrollbars always show, so the box does not change size as the list contents
            // change.
            scrollBox.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scrollBox.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            selectBox.add(scrollBox);

            //  Create a group of radio buttons for setting the sort order of the list of parameters.
            ButtonGroup group = new ButtonGroup();
            Box sortBox = Box.createVerticalBox();
            sortBox.setBorder(BorderFactory.createTitledBorder(res.getString("sortOrderTitle")));

            JRadioButton button = new JRadioButton(res.getString("sortOrderAscending"));
            group.add(button);
            button.setSelected(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new SortOrderRBActionListener(SortedListModel.SortOrder.ASCENDING));
            sortBox.add(button);

            button = new JRadioButton(res.getString("sortOrderDescending"));
            group.add(button);
            button.setSelected(false);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new SortOrderRBActionListener(SortedListModel.SortOrder.DESCENDING));
            sortBox.add(button);

            button = new JRadioButton(res.getString("sortOrderUnordered"));
            group.add(button);
            button.setSelected(true);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(new SortOrderRBActionListener(SortedListModel.SortOrder.UNORDERED));
            sortBox.add(button);

            selectBox.add(sortBox);

        }

        //  Button for allow the user select a different "independent" or x-axis parameter from the data.
        JButton button = new JButton(res.getString("changeIndepBtnText"));
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doChangeIndep();
            }
        });
        button.setEnabled(array.size() > 2);
        button.setToolTipText(res.getString("changeIndepBtnToolTip"));

        //  Default button to close this window.
        JButton button2 = new JButton(res.getString("closeItemText"));
        // Enter closes the window.
        this.getRootPane().setDefaultButton(button2);
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleClose(null);
            }
        });

        button2.setToolTipText(res.getString("closeItemToolTip"));

        //  Box containing the set of buttons along the bottom of the window.
        Box box = Box.createHorizontalBox();
        // Left alignment lets this row line up with the checkbox row in the vertical box.
        box.setAlignmentX(LEFT_ALIGNMENT);        
        box.add(button);
        box.add(Box.createGlue());
        box.add(button2);
        box.add(Box.createHorizontalStrut(20));
        box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        //  Allow control of the visibility of the plot's legend.
        Box box3 = Box.createHorizontalBox();
        box3.setAlignmentX(LEFT_ALIGNMENT);
        // The legend starts hidden; the end of this method applies this state to the new chart.
        _showLegendCB = new JCheckBox(res.getString("showLegendText"), false);
        _showLegendCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBox chkBox = (JCheckBox) e.getSource();
                boolean visible = chkBox.isSelected();
                setLegendVisible(visible);
            }
        });
        box3.add(_showLegendCB);
        
        //  Box holding the legend check box and then button bar in a vertical arrangement.
        Box box2 = Box.createVerticalBox();
        box2.add(box3);
        box2.add(box);

        //  Add the bottom button bar and legend check box into the main panel.
        _centerPanel.add(box2, BorderLayout.SOUTH);

        //  Create the plot panel in the center of the main panel.
        ChartPanel cPanel = createPlotPanel(_plottedData, _indepData, _allData, this);
        _centerPanel.add(cPanel, BorderLayout.CENTER);
        // Captured before hiding, because setLegendVisible(false) removes it from the chart.
        _plotLegend = cPanel.getChart().getLegend();
        setLegendVisible(_showLegendCB.isSelected());

    }//end layoutWindow method

    /**
     * Notify an subclasses that the selection of parameters has changed.
     */
    protected void notifySelectionChanged() {
    }

    /**
     * Creates a default list model to display in the Swing List.
     */
    private static DefaultListModel createDefaultListModel(DataCase dCase) {

        //  Create a default list model with the names (+ units) of the parameters for display in a list
        DefaultListModel model = new DefaultListModel();
        List<ArrayParam> array = dCase.getAllArrays();
        int N = array.size();
        for (int i = 0; i < N; i++) {
            ArrayParam param = array.get(i);
            StringBuilder str = new StringBuilder(param.getName().toString());
            // An unnamed array is labelled by its 1-based position, so the third array becomes
            // "Param3".
            if (str.toString().equals("")) {
                str.append("Param");
                str.append(i + 1);
            }
            Unit unit = param.getUnit();
            // A unit is appended unless it is dimensionless, for example "Speed (m/s)".
            if (!Dimensionless.UNIT.equals(unit)) {
                str.append(" (");
                str.append(unit);
                str.append(")");
            }
            model.addElement(str.toString());
        }//end for loop

        return model;
    }

    /**
     * Given a sorted list model and an array of selected indices into that
     * model, returns a new array of selection indices into the un-sorted
     * version of that list model that correspond to the given selection
     * indices. (i.e. indices to the underlying data).
     *
     * @param sList The sorted list model to use.
     * @param idcs The current selections (assumed to be indices into the sorted
     * list model).
     * @return Corresponding indices to the underlying data model.
     */
    private static int[] sorted2Unsorted(SortedListModel sList, int[] idcs) {
        int N = idcs.length;
        int[] newIdcs = new int[N];
        for (int i = 0; i < N; i++) {
            newIdcs[i] = sList.toUnsortedModelIndex(idcs[i]);
        }
        return newIdcs;
    }

    /**
     * Given a sorted list model and an array of selected indices into the
     * un-sorted version of that model, return a new array of selected indices
     * into the sorted model that correspond to those indices.
     *
     * @param sList The sorted list model.
     * @param idcs The indices into the un-sorted version of that model.
     * @return Corresponding indices into the sorted version of that model.
     */
    private static int[] unsorted2Sorted(SortedListModel sList, int[] idcs) {
        int N = idcs.length;
        int[] newIdcs = new int[N];
        for (int i = 0; i < N; i++) {
            newIdcs[i] = sList.toSortedModelIndex(idcs[i]);
        }
        return newIdcs;
    }

    /**
     * Builds a menu of the data formats the plotted data can be exported to.
     *
     * @param name The name of the menu.
     * @return The export menu, or null if no data reader can write data.
     */
    @Override
    protected JMenu buildExportMenu(String name) {
        DataReader[] readers = DataReaderFactory.getAllReaders();
        // With no readers at all, no export menu is offered.
        if (Objects.isNull(readers) || readers.length < 1) {
            return null;
        }

        JMenu menu = new JMenu(name);
        boolean noWriters = true;
        for (DataReader reader : readers) {
            if (reader.canWriteData()) {
                noWriters = false;
                JMenuItem item = new JMenuItem(reader.toString() + "...");
                item.addActionListener(new ExportAsMenuListener(reader));
                item.setActionCommand(reader.toString());
                item.setEnabled(true);
                menu.add(item);
            }
        }
        // The menu is returned only if at least one reader can write.
        if (noWriters) {
            menu = null;
        }
        return menu;
    }

    /**
     * Listener class for sort order selection radio buttons.
     */
    private class SortOrderRBActionListener implements ActionListener {

        private final SortedListModel.SortOrder sortOrder;

        /**
         * Constructor.
         *
         * @param order The sort order value that the radio pressed will set.
         */
        SortOrderRBActionListener(SortedListModel.SortOrder order) {
            this.sortOrder = order;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            //  Setup to build a new list making sure to keep selected items selected.
            int[] oldIdcs = _paramList.getSelectedIndices();
            if (Objects.nonNull(oldIdcs) && oldIdcs.length > 0) {
                //  Get the corresponding selected indices into the underlying data model.
                oldIdcs = PlotWindow.sorted2Unsorted(_sortedListModel, oldIdcs);

                //  Change the sort order of the list.
                _sortedListModel.setSortOrder(sortOrder);

                //  Now set the selected indices to match what they were before (for the new sort order).
                int[] newIdcs = PlotWindow.unsorted2Sorted(_sortedListModel, oldIdcs);

                // Raise the flag so the listener skips this re-selection. The selected parameters
                // are the same, only their positions moved, so no replot is needed.
                _autoSelectionChange = true;
                _paramList.setSelectedIndices(newIdcs);
                // newIdcs has the same length as oldIdcs, which is greater than zero here, so
                // index 0 exists.
                _paramList.ensureIndexIsVisible(newIdcs[0]);
                _autoSelectionChange = false;
            } else {
                _sortedListModel.setSortOrder(sortOrder);
            }
        }

    }//end of local class SortOrderRBActionListener

    /**
     * Listener class for the export as menu items.
     */
    private class ExportAsMenuListener implements ActionListener {

        private final DataReader reader;

        public ExportAsMenuListener(DataReader reader) {
            this.reader = reader;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            handleSaveAs();
        }

        /**
         * Save data to a new file.
         */
        private void handleSaveAs() {

            //  Get the current resource bundle.
            ResourceBundle resources = MDIApplication.getInstance().getResourceBundle();

            //  Check with the user to see if all the parameters or just the selected ones should be exported.
            Object[] options = {
                resources.getString("exportPlotOptionAll"),
                resources.getString("exportPlotOptionSel"),
                resources.getString("cancel")};
            String message = resources.getString("exportPlotMsg");
            String title = resources.getString("exportPlotTitle");
            int result = JOptionPane.showOptionDialog(PlotWindow.this, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                return;    // Cancel pressed...
            }
            // The option order maps YES to "all" and NO to "selected", since options[0] and
            // options[1] line up with those results.
            final boolean all = (result == JOptionPane.YES_OPTION);

            String extension = reader.getExtension();
            ExtFilenameFilter filter = new ExtFilenameFilter(extension, reader.toString() + " File");
            String path = MDIApplication.getInstance().getPreferences().getLastPath();
            //  Built a default name for the data.
            String name = PlotWindow.this.getDataName().replace(':', '_').replaceAll("_ ", " ");
            // The text after the last dot is dropped unless the dot is the first character. For
            // example, "run.dat" becomes "run" and then "run." + extension, while ".x" is kept
            // whole.
            int idx = name.lastIndexOf(".");
            if (idx > 0) {
                name = name.substring(0, idx);
            }
            name += ("." + extension);
            File file = AppUtilities.selectFile4Save(PlotWindow.this,
                    MessageFormat.format(resources.getString("fileSaveDialogMsg"), reader.toString()),
                    path, name, filter, extension, resources.getString("fileExistsMsgFmt"),
                    resources.getString("warningTitle"));
            // A null file means the save dialog was cancelled.
            if (Objects.isNull(file)) return;     // Cancel was pressed.
            // An existing file that cannot be written is reported and nothing is written.
            if (file.exists() && !file.canWrite()) {
                JOptionPane.showMessageDialog(PlotWindow.this,
                        resources.getString("canNotWrite2File"),
                        resources.getString("ioErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            exportData(reader, file, all);

            MDIApplication.getInstance().getPreferences().setLastPath(file.getParent());
        }

        /**
         * Export the data to the user's chosen file.
         */
        private void exportData(DataReader reader, File file, boolean exportAll) {

            //  Build a list containing the data set's we want to export.
            List<DataSet> dSetList = new ArrayList<>();

            //  Build a new set containing the data cases that were selected for export
            //  in the save as dialog box.
            DataSet dSet = DataSet.newInstance("Temporary Set");
            if (exportAll) {
                for (DataCase dCase : _allData) {
                    DataCase dataCase = DataCase.newInstance("Temporary Case");
                    // Every array of every case is exported, in each case's own order.
                    dataCase.addAll(dCase.getAllArrays());
                    dSet.add(dataCase);
                }

            } else {
                //  Only export the currently selected parameters.
                DataCase dCase = DataCase.newInstance("Temporary Case");
                dSet.add(dCase);
                // All cases go into one case, each independent array followed by its case's
                // selected dependents. For example, 2 cases × 2 selections give indep0, dep0a,
                // dep0b, indep1, dep1a, dep1b.
                int k = 0;
                int N1 = _indepData.size();
                // _plottedData is laid out case by case, with each case's selected dependents kept
                // together, so this division gives the dependents per case. For example, 3 cases
                // with 2 selected parameters give 6 entries and N2 = 2, where entries 0 and 1
                // belong to case 0. The size is a multiple of _indepData's size, and at least one
                // case is needed.
                int N2 = _plottedData.size() / N1;
                for (int i = 0; i < N1; i++) {
                    dCase.add(_indepData.get(i));
                    for (int j = 0; j < N2; j++) {
                        dCase.add(_plottedData.get(k++));
                    }
                }
            }
            dSetList.add(dSet);

            //  Write the data set list to the selected file using the designated DataReader.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                reader.write(stream, dSetList);
            }
            catch (IOException exception) {
                // A partly written file is removed before the error is shown.
                file.delete();
                ResourceBundle resources = MDIApplication.getInstance().getResourceBundle();
                String message = exception.getMessage();
                String title = resources.getString("ioErrorTitle");
                JOptionPane.showMessageDialog(PlotWindow.this, message, title, JOptionPane.ERROR_MESSAGE);
            }

        }//end exportData method
    }

    // -----------------------------------------------------------------------
    // PLOTTING CODE:
    //-----------------------------------------------------------------------
    /**
     * Creates and returns a ChartPanel containing a plot of the supplied data.
     *
     * @param plotted Array of "plotted" or dependent data arrays.
     * @param indep Array of "independent" data arrays for the "_plottedData".
     * @param dSet _allData data thats being plotted.
     * @param owner Reference to the object using this plot panel.
     * @throws NoSuchMethodException Thrown while creating the chart panel.
     */
    private ChartPanel createPlotPanel(List<ArrayParam> plotted, List<ArrayParam> indep, DataSet dSet, Object owner)
            throws NoSuchMethodException {

        //  Create the plot.
        JFreeChart chart = createChart(plotted, indep, dSet);

        //  Create the chart panel with the plot inside of it.
        this.createChartPanel(chart, owner);
        return getChartPanel();
    }

    /**
     * Construct the plot using JFreeChart.
     */
    private static JFreeChart createChart(List<ArrayParam> plotted, List<ArrayParam> indep, DataSet dSet) {

        // The table data to be plotted
        XYSeriesCollection dataSet = new XYSeriesCollection();

        String plotName;
        List<String> plotList = new ArrayList<>();
        int N1 = indep.size();
        // Same case-major layout as _plottedData. For example, 2 cases × 3 dependents gives 6
        // entries and N2 = 3, and n walks them in order, so series n pairs with case n / N2.
        int N2 = plotted.size() / N1;
        int n = 0;
        for (int i = 0; i < N1; i++) {
            ArrayParam indVar = indep.get(i);
            CharSequence indName = dSet.get(i).getName();
            for (int j = 0; j < N2; j++) {
                ArrayParam depVar = plotted.get(n);

                // Create a new XYSeries to contain the new data set.
                // If there are multiple cases then the series is named
                // after its case.  If there is only a single case then
                // we use the name of the dependent variable for the
                // name of the series.
                if (N1 == 1) {
                    // Only a single case collects names, so plotList is empty when there are
                    // several cases.
                    plotName = plotted.get(n).getName().toString();
                    plotList.add(plotName);
                } else {
                    plotName = indName.toString();
                }
                dataSet.addSeries(createRun(indVar, depVar, plotName));
                n++;
            }
        }

        String yLabel;
        // With several cases, or one dependent, the axis takes the full label of the first
        // dependent. Otherwise the series names are joined, for example "Alt, Speed".
        if (plotList.size() < 2) {
            yLabel = createParamLabel(plotted.get(0));
        } else {
            StringBuilder ylbl = new StringBuilder();
            int N = plotList.size();
            for (int i = 0; i < N; i++) {
                ylbl.append(plotList.get(i));
                if (i != N - 1) {
                    ylbl.append(", ");
                }
            }
            yLabel = ylbl.toString();
        }

        // create a chart...
        JFreeChart chart = ChartFactory.createXYLineChart(
                null, // chart title
                createParamLabel(indep.get(0)), // x axis label
                yLabel, // y axis label
                dataSet, // data
                PlotOrientation.VERTICAL,
                true, // include legend
                true, // tooltips
                false // urls
                );

        chart.setBackgroundPaint(Color.white);

        XYPlot xyPlot = chart.getXYPlot();
        // Lines are drawn with no point markers by default.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());

        // Point markers are shown only when the first independent array has fewer than 100 points,
        // so dense data stays readable.
        if (indep.get(0).size() < 100) {
            renderer.setBaseShapesVisible(true);
        }

        // Only series 0 gets the thicker stroke.
        renderer.setSeriesStroke(0, new BasicStroke(1.2f));
        xyPlot.setRenderer(renderer);

        return chart;
    }

    // Creates one data set series or run:
    private static XYSeries createRun(ArrayParam indep, ArrayParam plotted,
            CharSequence seriesName) {

        // Create a new data series with the given name and don't require
        // unique x-values.
        XYSeries series = new XYSeries(seriesName.toString(), false);

        // Add the data:
        int N = indep.size();
        // The number of points follows the independent array, so the dependent array must be at
        // least as long. With auto-sort off, points stay in array order and the line joins them in
        // that order even if x goes back.
        for (int i = 0; i < N; i++) {
            series.add(indep.getValue(i), plotted.getValue(i));
        }
        return series;
    }

    /**
     * Builds "userObject, name (unit)", where the user object part is dropped if null and the unit
     * part is dropped if dimensionless. For example, "Engine 1, Thrust (N)".
     */
    private static String createParamLabel(UnitParameter param) {
        StringBuilder str = new StringBuilder();

        Object obj = param.getUserObject();
        if (Objects.nonNull(obj)) {
            str.append(obj);
            str.append(", ");
        }
        str.append(param.getName());
        Unit unit = param.getUnit();
        if (!Dimensionless.UNIT.equals(unit)) {
            str.append(" (");
            str.append(unit);
            str.append(")");
        }

        return str.toString();
    }

    // -----------------------------------------------------
    //  METHODS TO CHANGE THE PLOT BASED ON USER INTERACTION:
    //-----------------------------------------------------
    /**
     * Sets the visibility of the legend for the plot.
     */
    private void setLegendVisible(boolean visible) {
        ChartPanel cPanel = this.getChartPanel();
        JFreeChart chart = cPanel.getChart();
        if (visible) {
            // The legend is removed first so a legend already on the chart is not left there
            // alongside the re-added one.
            chart.removeLegend();
            chart.addLegend(_plotLegend);
        } else {
            //  Keep the legend so it can be shown again later.
            _plotLegend = chart.getLegend();
            chart.removeLegend();
        }
    }

    /**
     * Regenerate the plot based on the current selection of parameters.
     */
    protected void regeneratePlot() {
        try {
            // The old panel is removed before the new one is added to the same CENTER slot.
            if (this.getChartPanel() != null) {
                _centerPanel.remove(this.getChartPanel());
            }
            ChartPanel panel = createPlotPanel(_plottedData, _indepData, _allData, this);
            _centerPanel.add(panel, BorderLayout.CENTER);
            // The new chart has its own legend, so it is captured again before the checkbox state
            // is applied.
            _plotLegend = panel.getChart().getLegend();
            setLegendVisible(_showLegendCB.isSelected());
            // The new panel is not laid out until the container is validated.
            this.validate();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the "independent" parameter on the x-axis of the plot.
     */
    private void doChangeIndep() {

        //  Build a temporary data set using the first data case in the data set
        //  to represent the list of variables in all the data cases in the set.
        DataCase dataCase = DataCase.newInstance("Temporary Case");
        dataCase.addAll(_allData.get(0).getAllArrays());
        DataSet dSet = DataSet.newInstance("Temporary Set");
        dSet.add(dataCase);

        //  Get the current resource bundle.
        ResourceBundle resources = MDIApplication.getInstance().getResourceBundle();

        //  Use dialog box to get the new variable to plot on the x-axis.
        SelectParamsDialog dialog = new SelectParamsDialog(this,
                resources.getString("selParameterText1"),
                resources.getString("selParameterText2"),
                dSet, true, false);
        dialog.setLocation(AppUtilities.dialogPosition(dialog));
        dialog.setVisible(true);
        // A null result means the dialog was cancelled, and the x-axis is left unchanged.
        dSet = dialog.getSelected();

        if (Objects.nonNull(dSet)) {
            //  Change the independent parameter to the one the user selected.
            CharSequence name = dSet.get(0).get(0).getName();
            _indepData.clear();
            for (DataCase dCase1 : _allData) {
                ArrayParam param = (ArrayParam) dCase1.get(name);
                _indepData.add(param);
            }

            //  Regenerate the plot.
            regeneratePlot();
        }
        // Subclasses are notified even when the dialog was cancelled.
        notifySelectionChanged();
    }
    
    /**
     * Changes the "independent" parameter on the x-axis of the plot.
     *
     * @param indepIdx The index of the new independent parameter.
     * @param unit The unit for the parameter data or null.
     */
    protected void setIndependent(int indepIdx, Unit unit) {

//  Actually setting which parameter is the independent one.
        _indepData.clear();
        for (DataCase dCase1 : _allData) {
            // A null or dimensionless unit means the array is used as is; any other unit gets a
            // converted array.
            if (Objects.isNull(unit) || Dimensionless.UNIT.equals(unit)) {
                _indepData.add(dCase1.getAllArrays().get(indepIdx));
            } else {
                ArrayParam array = dCase1.getAllArrays().get(indepIdx);
                _indepData.add(array.to(unit));
            }
        }
    }

    /**
     * Performs the heavy lifting of setting the data to be "plotted" to the
     * user's selected data. Also forces the GUI to be updated.
     *
     * @param selIndexes The indices of the new data to be "plotted".
     * @param units The units for the parameter data or null.
     */
    protected void setDependents(int[] selIndexes, Unit[] units) {

//  Actually setting which parameters are to be plotted.
        _plottedData.clear();
        // Appends in case-major order, which is the layout createChart and exportData divide by.
        for (DataCase dCase : _allData) {
            List<ArrayParam> allArrays = dCase.getAllArrays();
            int N2 = selIndexes.length;
            for (int i = 0; i < N2; i++) {
                // Same unit rule as setIndependent, applied per selected index. units must be at
                // least as long as selIndexes.
                if (Objects.isNull(units[i]) || Dimensionless.UNIT.equals(units[i])) {
                    _plottedData.add(allArrays.get(selIndexes[i]));
                } else {
                    ArrayParam param = allArrays.get(selIndexes[i]);
                    _plottedData.add(param.to(units[i]));
                }
            }
        }

        //  Also highlight these selections in the GUI list, when there is one (not with two arrays).
        if (Objects.nonNull(_paramList)) {
            _autoSelectionChange = true;
            _paramList.setSelectedIndices(PlotWindow.unsorted2Sorted(_sortedListModel, selIndexes));
            _autoSelectionChange = false;
        }
    }
    
}//end PlotWindow class
