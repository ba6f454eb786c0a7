/*
 * STAND-IN, not part of the program: a small replacement for the parts of JScience's
 * javax.measure.unit.NonSI that UnitSet uses. JScience 4.3.1, the one JScience served by Maven
 * Central, lacks six of those units (SLUG, SLINCH, FEET_PER_SECOND, POUNDS_PER_SQUARE_INCH,
 * POUNDS_PER_SQUARE_FOOT and POUNDAL). They are built here from JScience's units by their standard
 * definitions and labelled through JScience's UnitFormat, so that they print and parse by name.
 * Every other member is JScience's own unit, handed on.
 */
package measure;

import javax.measure.quantity.Acceleration;
import javax.measure.quantity.Angle;
import javax.measure.quantity.Area;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Force;
import javax.measure.quantity.Length;
import javax.measure.quantity.MagneticFluxDensity;
import javax.measure.quantity.Mass;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Velocity;
import javax.measure.quantity.Volume;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.measure.unit.UnitFormat;

/**
 * Non-SI units used by UnitSet.
 */
public final class NonSI {

    private NonSI() {
    }

    public static final Unit<Pressure> ATMOSPHERE = javax.measure.unit.NonSI.ATMOSPHERE;
    public static final Unit<Pressure> BAR = javax.measure.unit.NonSI.BAR;
    public static final Unit<Volume> CUBIC_INCH = javax.measure.unit.NonSI.CUBIC_INCH;
    public static final Unit<Duration> DAY = javax.measure.unit.NonSI.DAY;
    public static final Unit<Angle> DEGREE_ANGLE = javax.measure.unit.NonSI.DEGREE_ANGLE;
    public static final Unit<Force> DYNE = javax.measure.unit.NonSI.DYNE;
    public static final Unit<Length> FOOT = javax.measure.unit.NonSI.FOOT;
    public static final Unit<Acceleration> G = javax.measure.unit.NonSI.G;
    public static final Unit<MagneticFluxDensity> GAUSS = javax.measure.unit.NonSI.GAUSS;
    public static final Unit<Area> HECTARE = javax.measure.unit.NonSI.HECTARE;
    public static final Unit<Duration> HOUR = javax.measure.unit.NonSI.HOUR;
    public static final Unit<Length> INCH = javax.measure.unit.NonSI.INCH;
    public static final Unit<Force> KILOGRAM_FORCE = javax.measure.unit.NonSI.KILOGRAM_FORCE;
    public static final Unit<Velocity> KILOMETERS_PER_HOUR = javax.measure.unit.NonSI.KILOMETERS_PER_HOUR;
    public static final Unit<Velocity> KNOT = javax.measure.unit.NonSI.KNOT;
    public static final Unit<Volume> LITER = javax.measure.unit.NonSI.LITER;
    public static final Unit<Mass> METRIC_TON = javax.measure.unit.NonSI.METRIC_TON;
    public static final Unit<Length> MILE = javax.measure.unit.NonSI.MILE;
    public static final Unit<Velocity> MILES_PER_HOUR = javax.measure.unit.NonSI.MILES_PER_HOUR;
    public static final Unit<Pressure> MILLIMETER_OF_MERCURY = javax.measure.unit.NonSI.MILLIMETER_OF_MERCURY;
    public static final Unit<Duration> MINUTE = javax.measure.unit.NonSI.MINUTE;
    public static final Unit<Angle> MINUTE_ANGLE = javax.measure.unit.NonSI.MINUTE_ANGLE;
    public static final Unit<Length> NAUTICAL_MILE = javax.measure.unit.NonSI.NAUTICAL_MILE;
    public static final Unit<Mass> OUNCE = javax.measure.unit.NonSI.OUNCE;
    public static final Unit<Mass> POUND = javax.measure.unit.NonSI.POUND;
    public static final Unit<Force> POUND_FORCE = javax.measure.unit.NonSI.POUND_FORCE;
    public static final Unit<Angle> REVOLUTION = javax.measure.unit.NonSI.REVOLUTION;
    public static final Unit<Angle> SECOND_ANGLE = javax.measure.unit.NonSI.SECOND_ANGLE;
    public static final Unit<Mass> TON_US = javax.measure.unit.NonSI.TON_US;

    /** Slug, the mass accelerated at 1 ft/s² by one pound-force (lbf·s²/ft). */
    public static final Unit<Mass> SLUG = label(
            POUND_FORCE.times(SI.SECOND.pow(2)).divide(FOOT).asType(Mass.class), "slug");
    /** Slinch, the mass accelerated at 1 in/s² by one pound-force (lbf·s²/in). */
    public static final Unit<Mass> SLINCH = label(
            POUND_FORCE.times(SI.SECOND.pow(2)).divide(INCH).asType(Mass.class), "slinch");
    /** Foot per second. */
    public static final Unit<Velocity> FEET_PER_SECOND = FOOT.divide(SI.SECOND).asType(Velocity.class);
    /** Pound-force per square inch. */
    public static final Unit<Pressure> POUNDS_PER_SQUARE_INCH = label(
            POUND_FORCE.divide(INCH.pow(2)).asType(Pressure.class), "psi");
    /** Pound-force per square foot. */
    public static final Unit<Pressure> POUNDS_PER_SQUARE_FOOT = label(
            POUND_FORCE.divide(FOOT.pow(2)).asType(Pressure.class), "psf");
    /** Poundal, the force that accelerates one pound at 1 ft/s² (lb·ft/s²). */
    public static final Unit<Force> POUNDAL = label(
            POUND.times(FOOT).divide(SI.SECOND.pow(2)).asType(Force.class), "pdl");

    private static <Q extends javax.measure.quantity.Quantity> Unit<Q> label(Unit<Q> unit, String name) {
        UnitFormat.getInstance().label(unit, name);
        return unit;
    }
}
