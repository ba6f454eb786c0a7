/*
 * Converts between tab separated text and data sets of array parameters. read walks the lines
 * keeping a pending case name, the parsed headings and one list of values per column, and hands
 * each finished case to buildCase; parseHeading splits each heading into user object, name and
 * unit. write emits the same layout from each case's array parameters, so its output can be read
 * back. Both use UTF-8 and neither closes the stream.
 */
package rentevan.js.datareader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.measure.quantity.Dimensionless;
import javax.measure.unit.Unit;

/**
 * Reads and writes tab separated text data. A line beginning with "#" names the case that
 * follows; the case's first other line holds its headings, "[userObject, ]name[ (unit)]", one per
 * column; then one line of numbers per row, where an empty cell leaves that column shorter. A blank
 * line ends the case.
 */
public class TabbedDataReader implements DataReader {

    /**
     * The format's name shown to the user.
     */
    @Override
    public String toString() {
        return "Tabbed Data";
    }

    @Override
    public String getExtension() {
        return "txt";
    }

    @Override
    public boolean canWriteData() {
        return true;
    }

    @Override
    public List<DataSet> read(InputStream input, String name) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        DataSet dSet = DataSet.newInstance(name);
        String caseName = null;
        List<ArrayParam> headings = null;
        List<List<Double>> columns = new ArrayList<>();
        int lineNumber = 0;
        String line;
        // The loop runs one more pass after end of file while headings are pending, so the null
        // line goes through the blank-line branch and the last case is kept even without a
        // trailing blank line; the next pass finds both null and stops.
        while (Objects.nonNull(line = in.readLine()) || Objects.nonNull(headings)) {
            lineNumber++;
            try {
                if (Objects.isNull(line) || line.trim().isEmpty()) {
                    //  A blank line (or the end of the file) ends the case.
                    if (Objects.nonNull(headings)) {
                        // An unnamed case is named by its position: with one case already added,
                        // the next unnamed one becomes "Case 2".
                        dSet.add(buildCase(caseName == null ? "Case " + (dSet.size() + 1) : caseName,
                                headings, columns));
                    }
                    caseName = null;
                    headings = null;
                } else if (line.startsWith("#")) {
                    caseName = line.substring(1).trim();
                } else if (Objects.isNull(headings)) {
                    // A heading line starts a new case; columns is reused, so it is cleared only
                    // after buildCase has copied the previous case's values.
                    headings = new ArrayList<>();
                    columns.clear();
                    for (String heading : line.split("\t")) {
                        headings.add(parseHeading(heading.trim()));
                        columns.add(new ArrayList<>());
                    }
                } else {
                    // The -1 limit keeps trailing empty cells, and blank cells add nothing, so
                    // that column ends up shorter. A row with more cells than headings, a cell
                    // that is not a number or a bad unit throws a runtime exception, turned below
                    // into an IOException carrying the line count.
                    String[] cells = line.split("\t", -1);
                    for (int i = 0; i < cells.length; i++) {
                        if (!cells[i].trim().isEmpty()) {
                            columns.get(i).add(Double.valueOf(cells[i].trim()));
                        }
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException("Line " + lineNumber + ": " + e.getMessage(), e);
            }
        }
        // Every case goes into the one set, so the list always holds exactly one element.
        List<DataSet> list = new ArrayList<>();
        list.add(dSet);
        return list;
    }

    /**
     * Parses a heading, "[userObject, ]name[ (unit)]", into an empty parameter.
     */
    private static ArrayParam parseHeading(String text) {
        Object userObject = null;
        Unit unit = null;
        // Splits at the first ", " and at the last " (" when the text ends with ")": "gauge 1,
        // Force (N)" gives user object "gauge 1", name "Force" and unit N. A heading without a
        // unit passes null, which UnitParameter turns into Dimensionless.UNIT.
        int idx = text.indexOf(", ");
        if (idx >= 0) {
            userObject = text.substring(0, idx);
            text = text.substring(idx + 2);
        }
        idx = text.lastIndexOf(" (");
        if (idx >= 0 && text.endsWith(")")) {
            unit = Unit.valueOf(text.substring(idx + 2, text.length() - 1));
            text = text.substring(0, idx);
        }
        // The empty array makes a placeholder that carries only the name, unit and user object;
        // buildCase creates the parameter with the real values.
        ArrayParam param = ArrayParam.valueOf(text, unit, new double[0]);
        param.setUserObject(userObject);
        return param;
    }

    /**
     * Builds a case from the parsed headings and the values read for each column.
     */
    private static DataCase buildCase(String name, List<ArrayParam> headings, List<List<Double>> columns) {
        DataCase dCase = DataCase.newInstance(name);
        for (int i = 0; i < headings.size(); i++) {
            ArrayParam heading = headings.get(i);
            // Column i belongs to heading i because both were added together from the same heading
            // line.
            double[] values = columns.get(i).stream().mapToDouble(Double::doubleValue).toArray();
            ArrayParam param = ArrayParam.valueOf(heading.getName(), heading.getUnit(), values);
            param.setUserObject(heading.getUserObject());
            dCase.add(param);
        }
        return dCase;
    }

    @Override
    public void write(OutputStream output, List<DataSet> data) throws IOException {
        Writer out = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
        for (DataSet dSet : data) {
            for (DataCase dCase : dSet) {
                // read trims the text after "#", so the space written here is dropped again on
                // reading.
                out.write("# " + dCase.getName() + "\n");
                List<ArrayParam> arrays = dCase.getAllArrays();
                // Only array parameters are written, and rows ends as the size of the longest one.
                int rows = 0;
                StringBuilder line = new StringBuilder();
                for (ArrayParam param : arrays) {
                    if (line.length() > 0) {
                        line.append('\t');
                    }
                    if (Objects.nonNull(param.getUserObject())) {
                        line.append(param.getUserObject()).append(", ");
                    }
                    line.append(param.getName());
                    // A dimensionless unit is left out of the heading, which matches how read
                    // treats a heading without a unit.
                    if (!Dimensionless.UNIT.equals(param.getUnit())) {
                        line.append(" (").append(param.getUnit()).append(')');
                    }
                    rows = Math.max(rows, param.size());
                }
                out.write(line + "\n");
                for (int row = 0; row < rows; row++) {
                    line.setLength(0);
                    for (int i = 0; i < arrays.size(); i++) {
                        if (i > 0) {
                            line.append('\t');
                        }
                        // A shorter parameter leaves empty cells in the later rows; read skips
                        // these, so each array comes back with its own length.
                        if (row < arrays.get(i).size()) {
                            line.append(arrays.get(i).getValue(row));
                        }
                    }
                    out.write(line + "\n");
                }
                out.write("\n");
            }
        }
        // Flushes the buffer but leaves the stream open for the caller to close.
        out.flush();
    }
}
