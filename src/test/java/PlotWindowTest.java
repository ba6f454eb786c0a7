/*
 * Drives the plot window end to end through an AssertJ Swing robot. Most tests start the program
 * on a data file with PlotApp.main, find the showing PlotWindow by its file-name title, act as a
 * user would, then check the JFreeChart read back on the Swing thread. The application is created
 * once for the whole class. Each test gets a fresh robot, cleaned up afterwards. The robot's
 * events can be handled after its calls return, so helpers poll a condition on the Swing thread
 * before any assertion reads state that a click changed. The last tests build windows directly to
 * check the constructors, the compatibility check and a subclass's unit hooks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import javax.measure.quantity.Dimensionless;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.exception.WaitTimedOutError;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JListFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rentevan.js.datareader.DataSet;
import rentevan.js.datareader.TabbedDataReader;

/**
 * Drives the program's plot windows as a user would. The shipped sample, samples/flight.txt, has
 * two cases (Run 1, Run 2) of Time (s), Engine 1, Thrust (N), Altitude (m) and Speed (m/s).
 */
public class PlotWindowTest {

    /**
     * A relative path resolves against the working directory, so the tests find samples/ only when
     * run from the folder that holds it.
     */
    private static final String SAMPLE = "samples/flight.txt";
    /**
     * One case with a header row and two data rows. The tests expect the header "Engine 1, Thrust
     * (N)" to yield a parameter named Thrust, shown in the list as "Thrust (N)".
     */
    private static final String ONE_CASE = "Time (s)\tEngine 1, Thrust (N)\tAltitude (m)\tSpeed (m/s)\n"
            + "0\t1000\t0\t0\n1\t1200\t5\t10\n";

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards. The written data files
     * and the exports all go there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced before each test, so no test inherits another's robot state.
     */
    private Robot robot;

    /**
     * Runs once before all tests. The application object that the windows reach therefore exists
     * for every test, and its preferences carry over from one test to the next.
     */
    @BeforeClass
    public static void createApplication() {
        //  Under Xvfb no window manager runs, and for a window with native decorations the toolkit's
        //  insets correction can race the window's setLocation: Java then keeps (0, 0) while X shows
        //  the window where it was placed, and the robot's clicks miss it. No wait mends that, so
        //  the windows draw their own decorations, which the toolkit never corrects.
        JDialog.setDefaultLookAndFeelDecorated(true);
        // Both defaults are set before main builds any window, because they apply only to windows
        // created after the call.
        JFrame.setDefaultLookAndFeelDecorated(true);
        //  With no file named, the start only creates the application and prints its usage.
        PlotApp.main(new String[0]);
    }

    @Before
    public void setUp() {
        // The robot sees windows already open, including disposed ones from earlier tests with the
        // same title. This is why open() also requires the window to be showing.
        robot = BasicRobot.robotWithCurrentAwtHierarchy();
    }

    @After
    public void tearDown() {
        // Releases what the robot holds and disposes the windows it knows of, so windows do not
        // pile up across tests.
        robot.cleanUp();
    }

    private File write(String name, String text) throws IOException {
        // The file name is kept as given. Its extension alone decides whether the program finds a
        // reader for it, as data.csv shows.
        File file = new File(folder.getRoot(), name);
        // Replaces any existing content with the UTF-8 bytes of the text.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Starts the program on a data file and returns its showing plot window. */
    private FrameFixture open(String path) {
        PlotApp.main(new String[]{path});
        // The window title is the bare file name without its folder, so that is what the matcher
        // compares.
        String title = new File(path).getName();
        // The finder keeps retrying until a matching frame appears or its timeout expires.
        return WindowFinder.findFrame(new GenericTypeMatcher<PlotWindow>(PlotWindow.class) {
            @Override
            protected boolean isMatching(PlotWindow window) {
                // Both checks are needed because several tests open the same sample file. Without
                // isShowing, a disposed window from an earlier test or loop pass could be matched.
                return window.getTitle().equals(title) && window.isShowing();
            }
        }).using(robot);
    }

    /** The window's chart, read on the Swing thread once the events before it are handled. */
    private static JFreeChart chart(FrameFixture window) {
        return GuiActionRunner.execute(() -> ((PlotWindow) window.target()).getChartPanel().getChart());
    }

    private static XYSeries series(FrameFixture window, int index) {
        // The tests assume the plot's dataset is an XYSeriesCollection. Series indices follow case
        // order (Run 1 at 0, Run 2 at 1).
        return ((XYSeriesCollection) chart(window).getXYPlot().getDataset()).getSeries(index);
    }

    private static int seriesCount(FrameFixture window) {
        return chart(window).getXYPlot().getDataset().getSeriesCount();
    }

    private static String xLabel(FrameFixture window) {
        return chart(window).getXYPlot().getDomainAxis().getLabel();
    }

    private static String yLabel(FrameFixture window) {
        return chart(window).getXYPlot().getRangeAxis().getLabel();
    }

    private static DataSet read(String text) throws IOException {
        // The reader returns a list of sets. The stream name "t" only names the set, and the first
        // set is taken.
        return new TabbedDataReader().read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "t").get(0);
    }

    private static DataSet readFile(File file) throws IOException {
        // Try-with-resources closes the stream even when reading fails. The file name passed next
        // becomes the set's name.
        try (InputStream input = new FileInputStream(file)) {
            return new TabbedDataReader().read(input, file.getName()).get(0);
        }
    }

    /**
     * Waits until the check, run on the Swing thread, holds. The robot's X events can be handled
     * after its call returns, so a test reads what a click changes only once this has seen it.
     */
    private static void waitUntil(String description, Callable<Boolean> check) {
        // Pause polls the condition until it holds, throwing WaitTimedOutError after its default
        // timeout.
        Pause.pause(new Condition(description) {
            @Override
            public boolean test() {
                // Each poll runs the check on the Swing thread, so it reads component state in
                // order with the events already queued.
                return GuiActionRunner.execute(check);
            }
        });
    }

    /** Waits until the dialog holding the component has closed and its caller has gone on. */
    private static void waitUntilClosed(Component component) {
        waitUntil("closed", () -> !component.isShowing());
    }

    /** Chooses the items in the list and waits until the list has handled the choice. */
    private static void select(JListFixture list, String... items) {
        list.selectItems(items);
        // getSelectedValuesList returns items in list order, so the items must be given in the
        // order they appear. For example, "Altitude (m)" before "Speed (m/s)" matches, and the
        // reverse never would.
        waitUntil("chosen " + Arrays.toString(items), () -> !list.target().getValueIsAdjusting()
                && list.target().getSelectedValuesList().equals(Arrays.asList(items)));
    }

    /** Clicks a check box or radio button and waits until it is selected or not as given. */
    private void click(AbstractButton button, boolean selected) {
        robot.click(button);
        // Clicking an already selected radio button leaves it selected, so the wait then passes at
        // once.
        waitUntil(button.getText() + " selected: " + selected, () -> button.isSelected() == selected);
    }

    private void requireErrorDialog(String title, String message) {
        JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().using(robot);
        // The message is placed into a regular expression unescaped, so characters such as '.'
        // keep their regex meaning. An empty message matches any text, which the I/O error check
        // relies on.
        pane.requireErrorMessage().requireTitle(title).requireMessage(Pattern.compile(".*" + message + ".*"));
        // The dialog is dismissed so the next step, or the next test, is not blocked by it.
        pane.okButton().click();
        waitUntilClosed(pane.target());
    }

    @Test
    public void opensTheSampleFilePlottingTheSecondParameterAgainstTheFirst() {
        // By default, the second parameter is plotted against the first, with one series per case
        // keyed by the case name.
        FrameFixture window = open(SAMPLE);
        assertEquals("Time (s)", xLabel(window));
        assertEquals("Engine 1, Thrust (N)", yLabel(window));
        assertEquals(2, seriesCount(window));
        assertEquals("Run 2", series(window, 1).getKey());
        // The second point of Run 2 is (1, 1000).
        assertEquals(1.0, series(window, 1).getX(1).doubleValue(), 0);
        assertEquals(1000.0, series(window, 1).getY(1).doubleValue(), 0);
        // The list entry drops the "Engine 1, " part of the header; the hover test shows that part
        // as the tooltip instead.
        window.list().requireSelectedItems("Thrust (N)");
    }

    @Test
    public void aFileThatCannotBeOpenedIsReported() throws IOException {
        // The content is valid one-case data, so the refusal comes from the .csv name alone.
        PlotApp.main(new String[]{write("data.csv", ONE_CASE).getPath()});
        requireErrorDialog("Can't Open Data", "No data reader reads files like data.csv");
        PlotApp.main(new String[]{write("bad.txt", "x\ty\n1\tz\n").getPath()});
        requireErrorDialog("Can't Open Data", "Line 2");
    }

    @Test
    public void incompatibleCasesAreRefusedWithTheirMessage() throws IOException {
        // The blank line splits the text into two cases: the first has three columns and the
        // second has two.
        PlotApp.main(new String[]{write("counts.txt", "a\tb\tc\n1\t2\t3\n\na\tb\n1\t2\n").getPath()});
        requireErrorDialog("Can't Open Data", "different numbers of arrays");
        // Both cases have two columns, but the second names its column c instead of b.
        PlotApp.main(new String[]{write("names.txt", "a\tb\n1\t2\n\na\tc\n1\t2\n").getPath()});
        requireErrorDialog("Can't Open Data", "different array names");
    }

    @Test
    public void oneCaseAllowsSeveralParametersJoiningTheirNames() throws IOException {
        FrameFixture window = open(write("one.txt", ONE_CASE).getPath());
        // With one case the list allows several choices, and each chosen parameter becomes a
        // series keyed by its name without the unit.
        select(window.list(), "Altitude (m)", "Speed (m/s)");
        assertEquals(2, seriesCount(window));
        assertEquals("Speed", series(window, 1).getKey());
        assertEquals(10.0, series(window, 1).getY(1).doubleValue(), 0);
        // The y label joins the bare names with ", " and drops the units.
        assertEquals("Altitude, Speed", yLabel(window));
    }

    @Test
    public void severalCasesAllowOneParameterDrawnAsOneSeriesPerCase() {
        FrameFixture window = open(SAMPLE);
        JListFixture list = window.list();
        // With several cases, only one parameter can be chosen, and it is drawn once per case.
        assertEquals(ListSelectionModel.SINGLE_SELECTION, list.target().getSelectionMode());
        select(list, "Speed (m/s)");
        assertEquals(2, seriesCount(window));
        assertEquals("Run 1", series(window, 0).getKey());
        // The second point of Run 2's Speed is 8.
        assertEquals(8.0, series(window, 1).getY(1).doubleValue(), 0);
        assertEquals("Speed (m/s)", yLabel(window));
    }

    private void sortBy(FrameFixture window, String order) {
        // Matches a radio button by its exact text, then waits until it is selected.
        click(window.radioButton(new GenericTypeMatcher<JRadioButton>(JRadioButton.class) {
            @Override
            protected boolean isMatching(JRadioButton button) {
                return button.getText().equals(order);
            }
        }).target(), true);
    }

    @Test
    public void sortingTheListKeepsTheChosenParameter() {
        FrameFixture window = open(SAMPLE);
        JListFixture list = window.list();
        //  A control-click on the chosen parameter leaves nothing chosen; the list still sorts.
        list.pressKey(KeyEvent.VK_CONTROL).clickItem(1).releaseKey(KeyEvent.VK_CONTROL);
        // Ascending order uses the list text, so "Altitude (m)" comes first.
        sortBy(window, "Ascending");
        assertEquals("Altitude (m)", list.contents()[0]);
        select(list, "Speed (m/s)");
        sortBy(window, "Unordered");
        sortBy(window, "Descending");
        // Descending order, traced on the texts: Time, Thrust, Speed, Altitude. The choice made
        // while the list was unordered is still kept.
        assertArrayEquals(new String[]{"Time (s)", "Thrust (N)", "Speed (m/s)", "Altitude (m)"}, list.contents());
        list.requireSelectedItems("Speed (m/s)");
        sortBy(window, "Ascending");
        assertArrayEquals(new String[]{"Altitude (m)", "Speed (m/s)", "Thrust (N)", "Time (s)"}, list.contents());
        select(list, "Altitude (m)");
        assertEquals("Altitude (m)", yLabel(window));
        sortBy(window, "Unordered");
        // Unordered restores the file's column order (Time, Thrust, Altitude, Speed), putting
        // Altitude back at index 2, still chosen.
        assertEquals("Altitude (m)", list.contents()[2]);
        list.requireSelectedItems("Altitude (m)");
    }

    @Test
    public void hoveringAParameterShowsItsUserObject() {
        FrameFixture window = open(SAMPLE);
        JList list = window.list().target();
        // Row 1 holds Thrust, which has the user object "Engine 1". Row 2 holds Altitude, which
        // has none, so its tooltip is null.
        for (int index : new int[]{1, 2}) {
            Point p = GuiActionRunner.execute(() -> list.indexToLocation(index));
            // indexToLocation gives the top-left corner of the row, so the point is moved five
            // pixels into the cell.
            p.translate(5, 5);
            robot.moveMouse(list, p);
            String expected = index == 1 ? "Engine 1" : null;
            // Asks the list for its tooltip text at the point through a made-up move event,
            // instead of reading a tooltip window.
            Callable<String> tip = () -> list.getToolTipText(
                    new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
            waitUntil("tooltip " + expected, () -> Objects.equals(expected, tip.call()));
            assertEquals(expected, GuiActionRunner.execute(tip));
        }
    }

    @Test
    public void changingTheXAxisAppliesToEveryCaseAndCancelChangesNothing() {
        FrameFixture window = open(SAMPLE);
        // The dialog found next lists parameter names without their units.
        window.button(JButtonMatcher.withText("Change X Axis...")).click();
        DialogFixture dialog = WindowFinder.findDialog(rentevan.js.datareader.SelectParamsDialog.class).using(robot);
        dialog.list().selectItem("Altitude");
        dialog.button(JButtonMatcher.withText("OK")).click();
        // The x label is read only after the dialog has closed and the change has been applied.
        waitUntilClosed(dialog.target());
        assertEquals("Altitude (m)", xLabel(window));
        assertEquals(16.0, series(window, 1).getX(2).doubleValue(), 0);
        // The third x value differs between the runs (16 and 20), so each case got its own
        // Altitude, not a shared one.
        assertEquals(20.0, series(window, 0).getX(2).doubleValue(), 0);

        window.button(JButtonMatcher.withText("Change X Axis...")).click();
        dialog = WindowFinder.findDialog(rentevan.js.datareader.SelectParamsDialog.class).using(robot);
        dialog.list().selectItem("Time");
        // Cancel discards the Time choice made just before it.
        dialog.button(JButtonMatcher.withText("Cancel")).click();
        waitUntilClosed(dialog.target());
        assertEquals("Altitude (m)", xLabel(window));
    }

    @Test
    public void twoParametersGiveNoListAndADisabledXAxisButton() throws IOException {
        // The file has only two parameters, one x and one y, leaving nothing to choose.
        FrameFixture window = open(write("two.txt", "t (s)\ty\n0\t1\n1\t3\n").getPath());
        window.button(JButtonMatcher.withText("Change X Axis...")).requireDisabled();
        // Searches the whole window for any JList. An empty result means no parameter list was
        // built.
        assertTrue(robot.finder().findAll(window.target(), new GenericTypeMatcher<JList>(JList.class) {
            @Override
            protected boolean isMatching(JList list) {
                return true;
            }
        }).isEmpty());
        // "y" has no unit in its header, so the label is its name alone.
        assertEquals("y", yLabel(window));
    }

    @Test
    public void theLegendCheckBoxShowsAndHidesTheLegend() {
        FrameFixture window = open(SAMPLE);
        // The legend is off when the window opens.
        assertNull(chart(window).getLegend());
        // checkBox() finds the window's only check box, and the lookup fails if there are several.
        click(window.checkBox().target(), true);
        assertNotNull(chart(window).getLegend());
        select(window.list(), "Speed (m/s)");
        // The legend stays on after the choice changes and the plot is redrawn.
        assertNotNull(chart(window).getLegend());
        click(window.checkBox().target(), false);
        assertNull(chart(window).getLegend());
    }

    /** Chooses File > Export > Tabbed Data... and answers its question with the given option. */
    private void answerExport(FrameFixture window, String option) {
        window.menuItemWithPath("File", "Export", "Tabbed Data...").click();
        // The question offers three options by text: "Plotted Parameters", "All Parameters" and
        // "Cancel".
        JOptionPaneFixture question = JOptionPaneFinder.findOptionPane().using(robot);
        question.buttonWithText(option).click();
        waitUntilClosed(question.target());
    }

    /** Exports through File > Export, answering the question with the given option. */
    private JFileChooserFixture export(FrameFixture window, String option) {
        answerExport(window, option);
        // The save dialog is looked up only after the question has closed.
        return JFileChooserFinder.findFileChooser().using(robot);
    }

    /** Saves to the file in the save dialog and waits until the export has gone on from it. */
    private static void save(JFileChooserFixture chooser, File file) {
        // The full path is typed in, so the target does not depend on the chooser's starting
        // folder.
        chooser.fileNameTextBox().setText(file.getPath());
        chooser.approve();
        waitUntilClosed(chooser.target());
    }

    @Test
    public void exportWritesAllOrPlottedParametersThatReadBack() throws IOException {
        FrameFixture window = open(SAMPLE);
        select(window.list(), "Speed (m/s)");
        // No extension is given. The reads that follow open "plotted.txt", so the export adds
        // ".txt".
        save(export(window, "Plotted Parameters"), new File(folder.getRoot(), "plotted"));
        DataSet plotted = readFile(new File(folder.getRoot(), "plotted.txt"));
        assertEquals(1, plotted.size());
        List<?> arrays = plotted.get(0).getAllArrays();
        // Plotted export writes one case holding each run's x and y arrays in turn, so names
        // repeat: Run 1's Time and Speed, then Run 2's.
        assertEquals("[Time, Speed, Time, Speed]", arrays.stream()
                .map(a -> ((rentevan.js.datareader.ArrayParam) a).getName()).collect(java.util.stream.Collectors.toList()).toString());
        // Array 3 is Run 2's Speed, and its second value is 8, matching the plot.
        assertEquals(8.0, plotted.get(0).getAllArrays().get(3).getValue(1), 0);

        JFileChooserFixture chooser = export(window, "All Parameters");
        // The chooser starts in the folder of the previous export, kept in the shared preferences.
        // Canonical forms are compared so that links or relative parts in either path do not cause
        // a mismatch.
        assertEquals(folder.getRoot().getCanonicalFile(), chooser.target().getCurrentDirectory().getCanonicalFile());
        save(chooser, new File(folder.getRoot(), "all.txt"));
        DataSet all = readFile(new File(folder.getRoot(), "all.txt"));
        assertEquals(2, all.size());
        // The user object and the unit survive a full export and a read back.
        assertEquals("Engine 1", all.get(1).get("Thrust").getUserObject());
        assertEquals(SI.METER, all.get(1).get("Altitude").getUnit());
        //  The program opens the file it wrote: both cases, though they share a name, are plotted.
        assertEquals(2, seriesCount(open(new File(folder.getRoot(), "all.txt").getPath())));
    }

    @Test
    public void exportAsksBeforeReplacingAndReportsAFileThatCannotBeWritten() throws IOException {
        FrameFixture window = open(SAMPLE);
        answerExport(window, "Cancel");
        try {
            // A one-second search that times out is the expected outcome, since Cancel must open
            // no save dialog.
            JFileChooserFinder.findFileChooser().withTimeout(1000).using(robot);
            throw new AssertionError("Cancel opened the save dialog");
        } catch (WaitTimedOutError expected) {
        }

        File existing = write("old.txt", "kept");
        save(export(window, "All Parameters"), existing);
        JOptionPaneFixture question = JOptionPaneFinder.findOptionPane().using(robot);
        // Replacing an existing file needs a Warning question that names the file.
        question.requireTitle("Warning").requireMessage(Pattern.compile(".*old.txt exists.*"));
        // Answering No must leave the old content unchanged.
        question.noButton().click();
        waitUntilClosed(question.target());
        assertEquals("kept", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));

        // blocker is a plain file, so a path below it cannot be created, and writing there fails.
        File blocker = write("blocker", "");
        save(export(window, "All Parameters"), new File(blocker, "out.txt"));
        // Any message is accepted; only the title and the error type are checked.
        requireErrorDialog("I/O Error", "");
        assertFalse(new File(blocker, "out.txt").exists());
    }

    @Test
    public void closesByButtonEnterMenuAndCloseBox() {
        // Each pass opens a new window on the same file. The showing check in open() skips the
        // window disposed on the previous pass.
        for (int way = 0; way < 4; way++) {
            FrameFixture window = open(SAMPLE);
            if (way == 0) {
                window.button(JButtonMatcher.withText("Close")).click();
            } else if (way == 1) {
                // Enter closes the window without any button being clicked.
                window.pressAndReleaseKeys(KeyEvent.VK_ENTER);
            } else if (way == 2) {
                window.menuItemWithPath("File", "Close").click();
            } else {
                window.close();
            }
            // Closing disposes the window, so it is no longer displayable.
            waitUntil("way " + way, () -> !window.target().isDisplayable());
            assertFalse("way " + way, window.target().isDisplayable());
        }
    }

    @Test
    public void constructorsAndTheCompatibilityCheckServeOtherCode() throws Exception {
        DataSet dSet = read(ONE_CASE);
        // Both constructors must run on the Swing thread, so they go through the runner.
        PlotWindow fromCase = GuiActionRunner.execute(() -> new PlotWindow("case", dSet.get(0)));
        PlotWindow fromSet = GuiActionRunner.execute(() -> new PlotWindow("set", dSet));
        assertEquals("case", fromCase.getTitle());
        assertEquals("set", fromSet.getDataName());
        // Built from one case, the window keys its first series by the parameter name Thrust.
        assertEquals("Thrust", fromCase.getChartPanel().getChart().getXYPlot().getDataset().getSeriesKey(0));

        // Cases with the same array names give 0. A different number of arrays gives 1 and
        // different names give 2, matching the two error messages tested above.
        assertEquals(0, PlotWindow.checkForMultiCaseCompatibility(read("a\tb\n1\t2\n\na\tb\n3\t4\n")));
        assertEquals(1, PlotWindow.checkForMultiCaseCompatibility(read("a\tb\n1\t2\n\na\tb\tc\n3\t4\t5\n")));
        assertEquals(2, PlotWindow.checkForMultiCaseCompatibility(read("a\tb\n1\t2\n\na\tc\n3\t4\n")));
    }

    /** A subclass that plots in its own units and counts the user's selection changes. */
    static class UnitPlotWindow extends PlotWindow {
        /**
         * Counts the calls to notifySelectionChanged. The test expects no calls from plotIn and
         * one from a user choice in the list.
         */
        int notified = 0;

        UnitPlotWindow(DataSet dSet) throws NoSuchMethodException {
            super("units", dSet);
        }

        /**
         * Takes the x parameter and one y parameter by index in the case's column order, each with
         * a unit to show it in, then rebuilds the plot.
         */
        void plotIn(int indep, Unit indepUnit, int dep, Unit depUnit) {
            setIndependent(indep, indepUnit);
            setDependents(new int[]{dep}, new Unit[]{depUnit});
            regeneratePlot();
        }

        @Override
        protected void notifySelectionChanged() {
            notified++;
        }
    }

    @Test
    public void aSubclassPlotsInGivenUnitsAndIsNotifiedOfSelections() throws Exception {
        DataSet dSet = readFile(new File(SAMPLE));
        UnitPlotWindow plot = GuiActionRunner.execute(() -> new UnitPlotWindow(dSet));
        // Time (0) is shown in milliseconds and Altitude (2) in feet.
        GuiActionRunner.execute(() -> plot.plotIn(0, SI.MILLI(SI.SECOND), 2, NonSI.FOOT));
        XYSeries run1 = ((XYSeriesCollection) plot.getChartPanel().getChart().getXYPlot().getDataset()).getSeries(0);
        // One second is 1000 ms.
        assertEquals(1000.0, run1.getX(1).doubleValue(), 1e-9);
        // 5 m / 0.3048 m per foot ≈ 16.404 ft.
        assertEquals(5 / 0.3048, run1.getY(1).doubleValue(), 1e-9);
        assertEquals("Altitude (ft)", plot.getChartPanel().getChart().getXYPlot().getRangeAxis().getLabel());

        // The test expects a null unit and Dimensionless.UNIT both to leave the values as stored:
        // 1 s and 10 m/s.
        GuiActionRunner.execute(() -> plot.plotIn(0, null, 3, Dimensionless.UNIT));
        run1 = ((XYSeriesCollection) plot.getChartPanel().getChart().getXYPlot().getDataset()).getSeries(0);
        assertEquals(1.0, run1.getX(1).doubleValue(), 0);
        assertEquals(10.0, run1.getY(1).doubleValue(), 0);
        // Choices made by code do not notify the subclass.
        assertEquals(0, plot.notified);

        //  With two parameters there is no list to highlight the choice in.
        UnitPlotWindow two = GuiActionRunner.execute(() -> new UnitPlotWindow(read("t (s)\ty (m)\n0\t1\n")));
        // plotIn also works when the window has no parameter list.
        GuiActionRunner.execute(() -> two.plotIn(0, null, 1, NonSI.FOOT));
        assertEquals("y (ft)", two.getChartPanel().getChart().getXYPlot().getRangeAxis().getLabel());

        // The window built off-screen is shown through the fixture, so the robot can reach its
        // list.
        FrameFixture window = new FrameFixture(robot, plot);
        window.show();
        select(window.list(), "Altitude (m)");
        // A single choice made through the list gives exactly one notification.
        assertEquals(1, plot.notified);
    }
}
