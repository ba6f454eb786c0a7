/*
 * Checks UnitSet, which holds one base unit per quantity and derives the rest. The tests cover
 * each predefined system's length, mass and force, and how a set is recognised as a named system
 * or CUSTOM. They cover the static per-kind unit lists from getSet, which gain a set's own units
 * once it is made consistent. Property change events fire on real changes only. A Javolution XML
 * round trip gives an equal set. Clones are equal but keep their own listeners.
 */
package rentevan.js.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.measure.converter.ConversionException;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import javolution.xml.XMLObjectReader;
import javolution.xml.XMLObjectWriter;
import measure.NonSI;

import org.junit.Test;

public class UnitSetTest {

    @Test
    public void eachSystemHasItsNamedForceUnitAndIsRecognised() {
        // Each row holds a system, then its expected length, mass and force units. CGS force is
        // given as g·cm/s², a derived unit.
        Object[][] expected = {
            {UnitSet.UnitSystem.SI_MKS, SI.METER, SI.KILOGRAM, SI.NEWTON},
            {UnitSet.UnitSystem.US_FSS, NonSI.FOOT, NonSI.SLUG, NonSI.POUND_FORCE},
            {UnitSet.UnitSystem.US_ISS, NonSI.INCH, NonSI.SLINCH, NonSI.POUND_FORCE},
            {UnitSet.UnitSystem.US_FPS, NonSI.FOOT, NonSI.POUND, NonSI.POUNDAL},
            {UnitSet.UnitSystem.CGS, SI.CENTIMETER, SI.GRAM, SI.GRAM.times(SI.CENTIMETER).divide(SI.SECOND.pow(2))}};
        for (Object[] row : expected) {
            UnitSet set = new UnitSet((UnitSet.UnitSystem) row[0]);
            assertEquals(row[0], set.getSystem());
            assertEquals(row[1], set.length());
            assertEquals(row[2], set.mass());
            assertEquals(row[3], set.force());
            // Every predefined system starts out both coherent and consistent.
            assertTrue(set.isCoherent() && set.isConsistent());
            assertTrue(set.pressure().isCompatible(SI.PASCAL));
            assertTrue(set.torque().isCompatible(SI.NEWTON.times(SI.METER)));
        }
        // CUSTOM starts from SI_MKS's base units and is recognised as SI_MKS.
        assertEquals(UnitSet.UnitSystem.SI_MKS, new UnitSet(UnitSet.UnitSystem.CUSTOM).getSystem());
    }

    @Test
    public void getSetOffersUnitsOfOneKindAndGrowsWithASetsOwnUnits() {
        for (UnitSet.SetType type : UnitSet.SetType.values()) {
            Unit[] units = UnitSet.getSet(type);
            for (Unit unit : units) {
                // Every unit in a kind's list is compatible with the first one in it.
                assertTrue(type + ": " + unit, unit.isCompatible(units[0]));
            }
        }
        // getSet is static and grows as sets add units, so the test counts before the change
        // instead of expecting a fixed length.
        int before = UnitSet.getSet(UnitSet.SetType.TIME).length;
        UnitSet set = new UnitSet(UnitSet.UnitSystem.SI_MKS);
        set.setTime(SI.MILLI(SI.SECOND));
        // makeConsistent appends ms to the TIME list and adds the derived m/ms to the VELOCITY
        // list.
        set.makeConsistent();
        Unit[] after = UnitSet.getSet(UnitSet.SetType.TIME);
        assertEquals(before + 1, after.length);
        assertEquals(SI.MILLI(SI.SECOND), after[before]);
        assertTrue(Arrays.asList(UnitSet.getSet(UnitSet.SetType.VELOCITY)).contains(SI.METER.divide(SI.MILLI(SI.SECOND))));
    }

    @Test
    public void changingABaseUnitFiresMakesCustomAndMakeConsistentRecomputes() {
        UnitSet set = new UnitSet(UnitSet.UnitSystem.SI_MKS);
        List<PropertyChangeEvent> events = new ArrayList<>();
        set.addPropertyChangeListener(events::add);

        // One "Length" event fires with the old value m. The system becomes CUSTOM, and area stays
        // m² until makeConsistent.
        set.setLength(NonSI.FOOT);
        assertEquals(1, events.size());
        assertEquals("Length", events.get(0).getPropertyName());
        assertEquals(SI.METER, events.get(0).getOldValue());
        assertEquals(UnitSet.UnitSystem.CUSTOM, set.getSystem());
        assertFalse(set.isCoherent());
        assertFalse(set.isConsistent());
        assertEquals(SI.METER.pow(2), set.area());

        set.setMass(NonSI.SLUG);
        // Foot, slug and the recomputed units together are recognised as US_FSS, equal to a fresh
        // US_FSS set.
        set.makeConsistent();
        assertEquals(UnitSet.UnitSystem.US_FSS, set.getSystem());
        assertTrue(set.isCoherent() && set.isConsistent());
        assertEquals(NonSI.FOOT.pow(2), set.area());
        assertEquals(NonSI.POUND_FORCE, set.force());
        assertEquals(new UnitSet(UnitSet.UnitSystem.US_FSS), set);

        set.setAngle(SI.RADIAN);
        // Index 2 is Angle, so makeConsistent fired no event between the Mass and Angle events.
        assertEquals("Angle", events.get(2).getPropertyName());
        assertFalse(set.isConsistent());
        set.setAngle(SI.RADIAN);
        // Setting the same angle again fires nothing, and the count stays at 3.
        assertEquals(3, events.size());
    }

    @Test(expected = ConversionException.class)
    public void anIncompatibleUnitIsRefused() {
        // The raw cast lets seconds past the type check, so the refusal comes from the set at run
        // time.
        new UnitSet(UnitSet.UnitSystem.SI_MKS).setLength((Unit) SI.SECOND);
    }

    @Test
    public void writtenToXmlAndReadBackGivesAnEqualSet() throws Exception {
        UnitSet set = new UnitSet(UnitSet.UnitSystem.US_ISS);
        // Only the time unit changes, so after makeConsistent the mass must still be slinch.
        set.setTime(NonSI.MINUTE);
        set.makeConsistent();
        StringWriter text = new StringWriter();
        XMLObjectWriter writer = XMLObjectWriter.newInstance(text);
        writer.write(set, "UnitSet", UnitSet.class);
        // Closing the writer finishes the XML before the text is read.
        writer.close();

        XMLObjectReader reader = XMLObjectReader.newInstance(new StringReader(text.toString()));
        // The element name and class must match the ones used when writing.
        UnitSet read = reader.read("UnitSet", UnitSet.class);
        reader.close();
        assertEquals(set, read);
        assertEquals(NonSI.SLINCH, read.mass());
    }

    @Test
    public void equalsHashCodeCloneAndListenersCleared() {
        UnitSet set = new UnitSet(UnitSet.UnitSystem.US_FPS);
        // The clone is a distinct object that compares equal and has an equal hash.
        UnitSet copy = (UnitSet) set.clone();
        assertNotSame(set, copy);
        assertEquals(set, copy);
        assertEquals(set.hashCode(), copy.hashCode());
        assertNotEquals(set, new UnitSet(UnitSet.UnitSystem.US_FSS));

        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener removed = events::add;
        set.addPropertyChangeListener(removed);
        set.removePropertyChangeListener(removed);
        // This listener hears only "Mass" changes. setMass(kg) on a US_FPS set (pound mass)
        // reaches it once.
        set.addPropertyChangeListener("Mass", events::add);
        set.setMass(SI.KILOGRAM);
        set.clearPropertyChangeListeners();
        set.setMass(NonSI.POUND);
        // The listener removed earlier and the cleared ones recorded nothing else, so one event
        // remains.
        assertEquals(1, events.size());
        // Changes to the original leave the clone's system unchanged.
        assertEquals(UnitSet.UnitSystem.US_FPS, copy.getSystem());

        //  A clone's listeners are its own: a change to the clone reaches them, not the original's.
        List<PropertyChangeEvent> copyEvents = new ArrayList<>();
        copy.addPropertyChangeListener(copyEvents::add);
        set.addPropertyChangeListener(events::add);
        copy.setMass(SI.KILOGRAM);
        assertEquals(1, events.size());
        // The event's source is the clone, and the original's list stays at one.
        assertSame(copy, copyEvents.get(0).getSource());
    }
}
