/*
 * Checks the tab-separated data reader and writer. A written set reads back with its case names,
 * units, user objects and columns of unequal length, and the set takes the stream name passed to
 * read. Blank lines split cases, and unnamed cases are numbered by position. A line that cannot be
 * read is reported with its line number. ArrayParam converts to compatible units and refuses
 * others.
 */
package rentevan.js.datareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.measure.converter.ConversionException;
import javax.measure.quantity.Dimensionless;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;

public class TabbedDataReaderTest {

    private static List<DataSet> read(String text) throws IOException {
        // The stream name "data.txt" becomes the name of the returned set.
        return new TabbedDataReader().read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "data.txt");
    }

    @Test
    public void writtenCasesReadBackWithNamesUnitsUserObjectsAndUnequalColumns() throws IOException {
        DataSet dSet = DataSet.newInstance("set");
        for (String name : new String[]{"First", "Second"}) {
            DataCase dCase = DataCase.newInstance(name);
            // Speed has two values while Time and Count have three, so the format must keep
            // columns of unequal length.
            ArrayParam speed = ArrayParam.valueOf("Speed", SI.METERS_PER_SECOND, new double[]{0.5, -2e-7});
            speed.setUserObject("Engine 1");
            dCase.add(ArrayParam.valueOf("Time", SI.SECOND, new double[]{0, 1, 2}));
            dCase.add(speed);
            // A null unit is written. It reads back as Dimensionless.UNIT.
            dCase.add(ArrayParam.valueOf("Count", null, new double[]{7, 8, 9}));
            dSet.add(dCase);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write takes a list of sets; one set with two cases is written here.
        new TabbedDataReader().write(out, Collections.singletonList(dSet));

        List<DataSet> sets = read(out.toString("UTF-8"));
        assertEquals(1, sets.size());
        DataSet read = sets.get(0);
        assertEquals("data.txt", read.getName());
        assertEquals(2, read.size());
        assertEquals("Second", read.get(1).getName());
        ArrayParam speed = (ArrayParam) read.get(1).get("Speed");
        assertEquals("Engine 1", speed.getUserObject());
        assertEquals(SI.METERS_PER_SECOND, speed.getUnit());
        // Speed keeps its two values and is not padded to Time's three.
        assertEquals(2, speed.size());
        // The exact comparison requires the written text to give back -2e-7 without rounding.
        assertEquals(-2e-7, speed.getValue(1), 0);
        assertEquals(Dimensionless.UNIT, read.get(0).get("Count").getUnit());
        assertNull(read.get(0).get("Count").getUserObject());
        assertEquals(3, read.get(0).getAllArrays().get(2).size());
        // Looking up a name the case lacks returns null rather than throwing.
        assertNull(read.get(0).get("Altitude"));
    }

    @Test
    public void casesWithoutANameAreNumbered() throws IOException {
        // Three cases traced: the unnamed first is "Case 1". The "# Named" line names the second,
        // and two blank lines create no empty case. The unnamed third is "Case 3", numbered by its
        // position.
        DataSet read = read("a\tb\n1\t2\n\n\n# Named\na\tb\n3\t4\n\na\tb\n5\t6\n").get(0);
        assertEquals("Case 1", read.get(0).getName());
        assertEquals("Named", read.get(1).getName());
        assertEquals("Case 3", read.get(2).getName());
        assertEquals(6, read.get(2).getAllArrays().get(1).getValue(0), 0);
    }

    @Test
    public void anUnreadableLineIsReportedWithItsNumber() {
        for (String text : new String[]{"# c\nx (m)\ty\n1\t2\n3\tfour\n", "# c\nx (zorg)\ty\n1\t2\n"}) {
            try {
                read(text);
                fail(text);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(text.contains("four") ? "Line 4" : "Line 2"));
            }
        }
    }

    @Test
    public void arrayParamConvertsToACompatibleUnitAndRefusesAnother() {
        ArrayParam feet = ArrayParam.valueOf("Altitude", NonSI.FOOT, new double[]{1, 10});
        feet.setUserObject("Aircraft");
        // Returns a new param that keeps the name and the user object.
        ArrayParam meters = feet.to(SI.METER);
        assertEquals("Altitude", meters.getName());
        assertEquals("Aircraft", meters.getUserObject());
        assertEquals(SI.METER, meters.getUnit());
        // 10 ft × 0.3048 = 3.048 m.
        assertEquals(3.048, meters.getValue(1), 1e-12);
        try {
            // Feet cannot become seconds, so a ConversionException is expected.
            feet.to(SI.SECOND);
            fail();
        } catch (ConversionException expected) {
        }
    }
}
