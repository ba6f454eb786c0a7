package rentevan.js.unit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Objects;

import javax.measure.converter.ConversionException;
import javax.measure.converter.UnitConverter;
import javax.measure.quantity.Acceleration;
import javax.measure.quantity.Angle;
import javax.measure.quantity.AngularAcceleration;
import javax.measure.quantity.AngularVelocity;
import javax.measure.quantity.Area;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Duration;
import javax.measure.quantity.Force;
import javax.measure.quantity.Length;
import javax.measure.quantity.MagneticFluxDensity;
import javax.measure.quantity.Mass;
import javax.measure.quantity.Pressure;
import javax.measure.quantity.Torque;
import javax.measure.quantity.Velocity;
import javax.measure.quantity.Volume;
import javax.measure.quantity.VolumetricDensity;
import measure.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import javolution.xml.XMLFormat;
import javolution.xml.stream.XMLStreamException;

/**
 * <p> A class for representing sets of units that can be used to specify
 * a set of units for customization.</p>
 *
 */
public final class UnitSet implements Cloneable {

    /**
     * The unit systems a unit set can be based on.
     */
    public enum UnitSystem {

        /** SI MKS unit system (Systeme International) */
        SI_MKS,
        /** CGS unit system */
        CGS,
        /** U.S. Foot-Slug-Second unit system */
        US_FSS,
        /** U.S. Inch-Slinch-Second unit system */
        US_ISS,
        /** Foot-Pound-Second unit system */
        US_FPS,
        /** custom unit system */
        CUSTOM
    }

    /**
     * Every constant gets a unit array in the static block, so getSet is non-null for any non-null
     * type. A new constant needs its own SETS.put, and an entry in addUnitsToSets if instances
     * track a unit of that kind.
     */
    public enum SetType {
        DIMENSIONLESS,
        TIME,
        LENGTH,
        MASS,
        ANGLE,
        AREA,
        VOLUME,
        VELOCITY,
        ACCELERATION,
        FORCE,
        INERTIA,
        MASS_DENSITY,
        ANGULAR_VELOCITY,
        ANGULAR_ACCELERATION,
        TORQUE,
        PRESSURE,
        ANGULAR_MOMENTUM,
        ANGULAR_MOMENTUM_RATE,
        MAGNETIC_FLUX_DENSITY,
        INV_TIME,
        LINEAR_STIFFNESS,
        LINEAR_DAMPING,
        ROT_STIFFNESS,
        ROT_DAMPING
    }

    /** "degree_angle" unit */
    public static final Unit DEG = NonSI.DEGREE_ANGLE;
    /** "rad" (Angle Unit) */
    public static final Unit RAD = Angle.UNIT;

    // *** Define all individual units here first:

    // ***** Length units.
    private static final Unit mm = SI.MILLIMETER;
    private static final Unit cm = SI.CENTIMETER;
    private static final Unit m = SI.METER;
    private static final Unit km = SI.KILOMETER;
    private static final Unit in = NonSI.INCH;
    private static final Unit ft = NonSI.FOOT;
    private static final Unit mi = NonSI.MILE;
    private static final Unit mi_naut = NonSI.NAUTICAL_MILE;
    // ***** Time units.
    private static final Unit s = SI.SECOND;
    private static final Unit min = NonSI.MINUTE;
    private static final Unit hr = NonSI.HOUR;
    private static final Unit day = NonSI.DAY;
    // ***** Mass units.
    private static final Unit gram = SI.GRAM;
    private static final Unit kg = SI.KILOGRAM;
    private static final Unit lb = NonSI.POUND;
    private static final Unit oz = NonSI.OUNCE;
    private static final Unit ton = NonSI.TON_US;
    private static final Unit t = NonSI.METRIC_TON;

    // ***** Acceleration units.
    private static final Unit<Acceleration> FPS2 = ft.divide(s.pow(2)).asType(Acceleration.class);
    /**
     * Used only when recognizing the force unit in makeConsistent.
     */
    private static final Unit<Acceleration> IPS2 = in.divide(s.pow(2)).asType(Acceleration.class);

    // *** The unit sets, keyed by set type:
    private static final HashMap<SetType, Unit[]> SETS = new HashMap<>();

    static {

        // ***** Build Area units.
        Unit mm2 = mm.pow(2);
        // The static block runs after the static unit fields above, in text order. Moving it above
        // them would build the sets from null fields.
        Unit cm2 = cm.pow(2);
        Unit m2 = SI.SQUARE_METRE;
        Unit in2 = in.pow(2);
        Unit ft2 = ft.pow(2);

        // ***** Build Volume units.
        Unit mm3 = mm2.times(mm);
        Unit cm3 = cm2.times(cm);
        Unit m3 = SI.CUBIC_METRE;
        Unit in3 = NonSI.CUBIC_INCH;
        Unit ft3 = ft2.times(ft);

        // ***** Group units into their unit sets.
        // Dimensionless
        Unit[] dimensionless = {Dimensionless.UNIT};
        // A one-element set, since only one dimensionless unit is offered.
        SETS.put(SetType.DIMENSIONLESS, dimensionless);

        // Time
        Unit[] time = {s, min, hr, day};
        SETS.put(SetType.TIME, time);

        // Inverse time
        Unit[] invtime = {s.inverse(), min.inverse(), hr.inverse(), day.inverse()};
        SETS.put(SetType.INV_TIME, invtime);

        // Length
        Unit[] length = {mm, cm, m, km, in, ft, mi_naut, mi};
        SETS.put(SetType.LENGTH, length);

        // Mass
        Unit[] mass = {gram, kg, t, oz, lb, NonSI.SLUG, NonSI.SLINCH, ton};
        SETS.put(SetType.MASS, mass);

        // Angle
        Unit[] angle = {SI.RADIAN, DEG, NonSI.REVOLUTION, NonSI.SECOND_ANGLE, NonSI.MINUTE_ANGLE};
        SETS.put(SetType.ANGLE, angle);

        // Area
        Unit[] area = {mm2, cm2, m2, NonSI.HECTARE, km.pow(2), in2, ft2, mi.pow(2)};
        SETS.put(SetType.AREA, area);

        // Volume
        Unit[] volume = {mm3, cm3, NonSI.LITER, m3, km.pow(3), in3, ft3, mi.pow(3)};
        SETS.put(SetType.VOLUME, volume);

        // Velocity
        Unit[] velocity = {mm.divide(s), cm.divide(s), SI.METERS_PER_SECOND,
            NonSI.KILOMETERS_PER_HOUR, in.divide(s), NonSI.FEET_PER_SECOND, NonSI.KNOT, NonSI.MILES_PER_HOUR};
        SETS.put(SetType.VELOCITY, velocity);

        // Acceleration
        Unit[] accel = {mm.divide(s.pow(2)), cm.divide(s.pow(2)), SI.METERS_PER_SQUARE_SECOND,
            in.divide(s.pow(2)), FPS2, NonSI.G};
        SETS.put(SetType.ACCELERATION, accel);

        // Force
        Unit[] force = {NonSI.DYNE, SI.NEWTON, NonSI.KILOGRAM_FORCE, NonSI.POUND_FORCE, NonSI.POUNDAL};
        SETS.put(SetType.FORCE, force);

        // Inertia
        Unit kg_cm2 = kg.times(cm2);
        Unit kg_m2 = kg.times(m2);
        Unit lb_in2 = lb.times(in2);
        Unit lb_ft2 = lb.times(ft2);
        Unit slug_ft2 = NonSI.SLUG.times(ft2);
        Unit slinch_in2 = NonSI.SLINCH.times(in2);
        Unit[] inertia = {kg_cm2, kg_m2, lb_in2, lb_ft2, slug_ft2, slinch_in2};
        SETS.put(SetType.INERTIA, inertia);

        // Mass Density
        Unit[] massD = {kg.divide(cm3), kg.divide(m3), lb.divide(in3), lb.divide(ft3),
            NonSI.SLUG.divide(in3), NonSI.SLUG.divide(ft3), NonSI.SLINCH.divide(in3)};
        SETS.put(SetType.MASS_DENSITY, massD);

        // Angular Velocity
        Unit[] angVel = {SI.RADIAN.divide(s), DEG.divide(s), NonSI.REVOLUTION.divide(s)};
        SETS.put(SetType.ANGULAR_VELOCITY, angVel);

        // Angular Acceleration
        Unit[] angAcc = {AngularAcceleration.UNIT, DEG.divide(s.pow(2)), NonSI.REVOLUTION.divide(s.pow(2))};
        SETS.put(SetType.ANGULAR_ACCELERATION, angAcc);

        // Pressure
        Unit[] pressure = {SI.PASCAL, NonSI.BAR, NonSI.POUNDS_PER_SQUARE_INCH, NonSI.POUNDS_PER_SQUARE_FOOT, NonSI.ATMOSPHERE, NonSI.MILLIMETER_OF_MERCURY};
        SETS.put(SetType.PRESSURE, pressure);

        // Torque
        Unit[] torque = {SI.NEWTON.times(cm), Torque.UNIT, NonSI.POUND_FORCE.times(in), NonSI.POUND_FORCE.times(ft)};
        SETS.put(SetType.TORQUE, torque);

        // Angular Momentum
        Unit[] angMom = {kg.times(cm.pow(2).divide(s)), kg.times(m.pow(2).divide(s)),
            lb.times(ft.pow(2).divide(s)), NonSI.SLUG.times(ft.pow(2).divide(s))};
        SETS.put(SetType.ANGULAR_MOMENTUM, angMom);

        // Angular Momentum Rate
        Unit[] angMomRate = {kg.times(cm.divide(s).pow(2)), kg.times(m.divide(s).pow(2)),
            lb.times(ft.divide(s).pow(2)), NonSI.SLUG.times(ft.divide(s).pow(2))};
        SETS.put(SetType.ANGULAR_MOMENTUM_RATE, angMomRate);

        // Magnetic Flux Density
        Unit[] magField = {SI.TESLA, NonSI.GAUSS, SI.NEWTON.divide(SI.AMPERE.times(SI.METER)), NonSI.POUND_FORCE.divide(SI.AMPERE.times(ft))};
        SETS.put(SetType.MAGNETIC_FLUX_DENSITY, magField);

        // Linear Stiffness
        Unit[] linStiff = {SI.NEWTON.divide(SI.CENTIMETER), LinearStiffness.UNIT,
            NonSI.POUND_FORCE.divide(in), NonSI.POUND_FORCE.divide(ft)};
        SETS.put(SetType.LINEAR_STIFFNESS, linStiff);

        // Linear Damping
        Unit[] linDamp = {LinearDamping.UNIT, kg.divide(s), NonSI.POUND_FORCE.divide(NonSI.FEET_PER_SECOND)};
        SETS.put(SetType.LINEAR_DAMPING, linDamp);

        // Rotational Stiffness
        Unit[] rotStiff = {SI.JOULE.divide(SI.RADIAN), RotationalStiffness.UNIT,
            SI.NEWTON.times(SI.METER).divide(DEG), NonSI.POUND_FORCE.times(ft).divide(SI.RADIAN),
            NonSI.POUND_FORCE.times(ft).divide(DEG)};
        SETS.put(SetType.ROT_STIFFNESS, rotStiff);

        // Rotational damping
        Unit[] rotDamp = {SI.NEWTON.times(cm).times(s).divide(SI.RADIAN), SI.JOULE.times(s).divide(SI.RADIAN),
            RotationalDamping.UNIT, NonSI.POUND_FORCE.times(in).times(s).divide(SI.RADIAN),
            NonSI.POUND_FORCE.times(ft).times(s).divide(SI.RADIAN)};
        SETS.put(SetType.ROT_DAMPING, rotDamp);
    }

    /**
     * Return the unit system corresponding to this set of units.
     *
     * @return The unit system for the units in this model
     */
    public UnitSystem getSystem() {
        return type;
    }

    /**
     * Return the set of units defined for a given set type.
     *
     * @param setType The type of unit set to be returned.
     * @return The list of units from the selected unit set.
     */
    public static Unit[] getSet(final SetType setType) {
        // This returns the array held in SETS itself, not a copy. The array for a type is replaced
        // with a longer one whenever an instance adds a unit to it. A null key returns null.
        return SETS.get(setType);
    }

    /**
     * Base unit system being used by this unit set.
     */
    private UnitSystem type = UnitSystem.SI_MKS;

    /**
     * Indicates that the base units are coherent.
     */
    private boolean isCoherent = false;

    /**
     * True if all of the derived units in this set are consistent with the
     * current base units.
     */
    private boolean isConsistent = false;

    // ***** Base units.
    /**
     * Define the time unit in this system.
     */
    private Unit<Duration> time;
    /**
     * Define the length unit in this system.
     */
    private Unit<Length> length;
    /**
     * Define the mass unit in this system.
     */
    private Unit<Mass> mass;
    /**
     * Define the angle unit used in this system.
     */
    private Unit<Angle> angle;

    // ***** Derived Units:
    private Unit<Area> area;
    private Unit<Volume> volume;
    private Unit<Velocity> velocity;
    private Unit<Acceleration> accel;
    private Unit<Force> force;
    private Unit<VolumetricDensity> massDensity;
    private Unit<Inertia> inertia;
    private Unit<AngularVelocity> angularVelocity;
    private Unit<AngularAcceleration> angularAcceleration;
    private Unit<Pressure> pressure;
    private Unit<Torque> torque;
    private Unit<AngularMomentum> angMomentum;
    private Unit<AngularMomentumRate> angMomentumRate;
    private Unit<MagneticFluxDensity> magFluxDensity;
    private Unit<InverseTime> invTime;
    private Unit<LinearStiffness> linStiffness;
    private Unit<LinearDamping> linDamping;
    private Unit<RotationalStiffness> rotStiffness;
    private Unit<RotationalDamping> rotDamping;

    /**
     * Support for firing property change events.
     */
    private transient PropertyChangeSupport propertyChange = new PropertyChangeSupport(this);

    /**
     * Return an instance of UnitSet corresponding to the requested unit system.
     *
     * @param type the unit system for the new UnitSet
     */
    public UnitSet(final UnitSystem type) {

        // Initialize the time and angle units.
        time = s;
        // Time and angle start the same in every system; only length and mass depend on the type.
        angle = DEG;

        // Initialize the length and mass units for the indicated system.
        switch (type) {
            // A null type throws NullPointerException at this switch.
            case SI_MKS:
                length = m;
                mass = kg;
                break;
            case CGS:
                length = cm;
                mass = gram;
                break;
            case US_FPS:
                length = ft;
                mass = lb;
                break;
            case US_ISS:
                length = in;
                mass = NonSI.SLINCH;
                break;
            case US_FSS:
                length = ft;
                mass = NonSI.SLUG;
                break;
            // CUSTOM starts from the same base units as SI_MKS.
            case CUSTOM:
                length = m;
                mass = kg;
                break;
        }
        this.type = type;
        this.isCoherent = true;
        // This must run last, because every derived unit is built from the base units set above.
        // It also works the type out again from those base units, so the value stored just above
        // can be replaced.
        makeConsistent();
    }

    /**
     * Recompute all of the derived units from the current base units and
     * update the unit system type and coherency flag.
     */
    public void makeConsistent() {

        // Go ahead and define all of the derived units.
        area = length.pow(2).asType(Area.class);
        volume = length.pow(3).asType(Volume.class);
        velocity = length.divide(time).asType(Velocity.class);
        accel = length.divide(time.pow(2)).asType(Acceleration.class);
        // *** Try to use recognized force units:
        if (equivUnit(mass, kg) && equivUnit(accel, SI.METERS_PER_SQUARE_SECOND)) {
            // equivUnit compares by conversion factor, not by name, so a built product such as
            // kg·m/s² still maps to the named unit. For example, slug with ft/s² gives
            // POUND_FORCE, lb with ft/s² gives POUNDAL, and slinch with in/s² gives POUND_FORCE.
            force = SI.NEWTON;
        } else if (equivUnit(mass, kg) && equivUnit(accel, NonSI.G)) {
            force = NonSI.KILOGRAM_FORCE;
        } else if (equivUnit(mass, NonSI.SLUG) && equivUnit(accel, FPS2)) {
            force = NonSI.POUND_FORCE;
        } else if (equivUnit(mass, NonSI.SLINCH) && equivUnit(accel, IPS2)) {
            force = NonSI.POUND_FORCE;
        } else if (equivUnit(mass, lb) && equivUnit(accel, FPS2)) {
            force = NonSI.POUNDAL;
        } else if (equivUnit(mass, lb) && equivUnit(accel, NonSI.G)) {
            force = NonSI.POUND_FORCE;
        } else {
            // Build the force unit from the mass and acceleration units.
            force = mass.times(accel).asType(Force.class);
        }
        // CGS reaches the fallback above: gram with cm/s² matches none of the pairs, so force is
        // the built g·cm/s² and not a named unit. Every line from here on uses force, volume,
        // area, velocity or angularVelocity, so it must stay after the lines that set them.
        massDensity = mass.divide(volume).asType(VolumetricDensity.class);
        inertia = mass.times(area).asType(Inertia.class);
        angularVelocity = angle.divide(time).asType(AngularVelocity.class);
        angularAcceleration = angle.divide(time.pow(2)).asType(AngularAcceleration.class);
        pressure = force.divide(length.times(length)).asType(Pressure.class);
        torque = force.times(length).asType(Torque.class);
        angMomentum = mass.times(length.pow(2).divide(time)).asType(AngularMomentum.class);
        angMomentumRate = mass.times(length.divide(time).pow(2)).asType(AngularMomentumRate.class);
        // The ampere is always the SI unit, whatever the system, so only force and length vary
        // here.
        magFluxDensity = force.divide(SI.AMPERE.times(length)).asType(MagneticFluxDensity.class);
        invTime = time.inverse().asType(InverseTime.class);
        linStiffness = force.divide(length).asType(LinearStiffness.class);
        linDamping = force.divide(velocity).asType(LinearDamping.class);
        rotStiffness = force.times(length).divide(angle).asType(RotationalStiffness.class);
        // The divisor is angle per time, so this works out to force·length·time/angle.
        rotDamping = force.times(length).divide(angularVelocity).asType(RotationalDamping.class);

        // Set flags indicating the units are now completely consistent.
        isConsistent = true;

        // Add any unlisted units to their corresponding unit sets.
        addUnitsToSets();

        // Update the type & coherency flag to reflect any changes that may have been made.
        if (this.time.equals(s)) {
            // Type and coherency are only ever set here, never cleared. If time is not seconds, or
            // the base units match no known system, both keep whatever the setters last left. The
            // tests use equals rather than equivUnit, so a unit that converts by identity but is
            // built differently is not recognized as a standard base unit.
            if (length.equals(m) && mass.equals(kg)) {
                type = UnitSystem.SI_MKS;
                isCoherent = true;
            } else if (length.equals(cm) && mass.equals(gram)) {
                type = UnitSystem.CGS;
                isCoherent = true;
            } else if (length.equals(ft)) {
                // Feet with a mass other than slug or lb leaves the type and flag unchanged.
                if (mass.equals(NonSI.SLUG)) {
                    type = UnitSystem.US_FSS;
                    isCoherent = true;
                } else if (mass.equals(lb)) {
                    type = UnitSystem.US_FPS;
                    isCoherent = true;
                }
            } else if (length.equals(in) && mass.equals(NonSI.SLINCH)) {
                type = UnitSystem.US_ISS;
                isCoherent = true;
            }
        }
    }

    /**
     * Check if the specified units are equivalent (they may have different
     * names).
     *
     * @param u1 the first unit to compare
     * @param u2 the second unit to compare
     * @return true if units equivalent
     */
    private boolean equivUnit(final Unit u1, final Unit u2) {
        try {
            // The identity converter means the two units share a dimension and a factor of exactly
            // 1. For example, kg against gram gives a factor of 1000, so the result is false.
            // Units of different dimensions throw ConversionException, which is turned into false.
            return u1.getConverterTo(u2).equals(UnitConverter.IDENTITY);
        } catch (final ConversionException e) {
            return false;
        }
    }

    /**
     * Add any units that are not already in the list to the corresponding unit
     * set.
     */
    private void addUnitsToSets() {
        // This writes into the static SETS map, so a unit added by any instance shows up in getSet
        // for every caller and stays there for the life of the class. Each type gains at most one
        // new unit per call, and only when no equal unit is already present.
        Unit[] u;

        // Time:
        u = getSet(SetType.TIME);
        if (!unitInSet(u, time)) {
            SETS.put(SetType.TIME, addUnitToSet(u, time));
        }

        // Mass:
        u = getSet(SetType.MASS);
        if (!unitInSet(u, mass)) {
            SETS.put(SetType.MASS, addUnitToSet(u, mass));
        }

        // Length:
        u = getSet(SetType.LENGTH);
        if (!unitInSet(u, length)) {
            SETS.put(SetType.LENGTH, addUnitToSet(u, length));
        }

        // Angle:
        u = getSet(SetType.ANGLE);
        if (!unitInSet(u, angle)) {
            SETS.put(SetType.ANGLE, addUnitToSet(u, angle));
        }

        // Area:
        u = getSet(SetType.AREA);
        if (!unitInSet(u, area)) {
            SETS.put(SetType.AREA, addUnitToSet(u, area));
        }

        // Volume:
        u = getSet(SetType.VOLUME);
        if (!unitInSet(u, volume)) {
            SETS.put(SetType.VOLUME, addUnitToSet(u, volume));
        }

        // Velocity:
        u = getSet(SetType.VELOCITY);
        if (!unitInSet(u, velocity)) {
            SETS.put(SetType.VELOCITY, addUnitToSet(u, velocity));
        }

        // Acceleration:
        u = getSet(SetType.ACCELERATION);
        if (!unitInSet(u, accel)) {
            SETS.put(SetType.ACCELERATION, addUnitToSet(u, accel));
        }

        // Force:
        u = getSet(SetType.FORCE);
        if (!unitInSet(u, force)) {
            SETS.put(SetType.FORCE, addUnitToSet(u, force));
        }

        // Mass Density:
        u = getSet(SetType.MASS_DENSITY);
        if (!unitInSet(u, massDensity)) {
            SETS.put(SetType.MASS_DENSITY, addUnitToSet(u, massDensity));
        }

        // Inertia:
        u = getSet(SetType.INERTIA);
        if (!unitInSet(u, inertia)) {
            SETS.put(SetType.INERTIA, addUnitToSet(u, inertia));
        }

        // Angular Velocity:
        u = getSet(SetType.ANGULAR_VELOCITY);
        if (!unitInSet(u, angularVelocity)) {
            SETS.put(SetType.ANGULAR_VELOCITY, addUnitToSet(u, angularVelocity));
        }

        // Angular Acceleration:
        u = getSet(SetType.ANGULAR_ACCELERATION);
        if (!unitInSet(u, angularAcceleration)) {
            SETS.put(SetType.ANGULAR_ACCELERATION, addUnitToSet(u, angularAcceleration));
        }

        // Pressure:
        u = getSet(SetType.PRESSURE);
        if (!unitInSet(u, pressure)) {
            SETS.put(SetType.PRESSURE, addUnitToSet(u, pressure));
        }

        // Torque:
        u = getSet(SetType.TORQUE);
        if (!unitInSet(u, torque)) {
            SETS.put(SetType.TORQUE, addUnitToSet(u, torque));
        }

        // Angular Momentum:
        u = getSet(SetType.ANGULAR_MOMENTUM);
        if (!unitInSet(u, angMomentum)) {
            SETS.put(SetType.ANGULAR_MOMENTUM, addUnitToSet(u, angMomentum));
        }

        // Angular Momentum Rate:
        u = getSet(SetType.ANGULAR_MOMENTUM_RATE);
        if (!unitInSet(u, angMomentumRate)) {
            SETS.put(SetType.ANGULAR_MOMENTUM_RATE, addUnitToSet(u, angMomentumRate));
        }

        // Magnetic Flux Density:
        u = getSet(SetType.MAGNETIC_FLUX_DENSITY);
        if (!unitInSet(u, magFluxDensity)) {
            SETS.put(SetType.MAGNETIC_FLUX_DENSITY, addUnitToSet(u, magFluxDensity));
        }

        // Inverse Time:
        u = getSet(SetType.INV_TIME);
        if (!unitInSet(u, invTime)) {
            SETS.put(SetType.INV_TIME, addUnitToSet(u, invTime));
        }

        // Linear Stiffness:
        u = getSet(SetType.LINEAR_STIFFNESS);
        if (!unitInSet(u, linStiffness)) {
            SETS.put(SetType.LINEAR_STIFFNESS, addUnitToSet(u, linStiffness));
        }

        // Linear Damping:
        u = getSet(SetType.LINEAR_DAMPING);
        if (!unitInSet(u, linDamping)) {
            SETS.put(SetType.LINEAR_DAMPING, addUnitToSet(u, linDamping));
        }

        // Rotational Stiffness:
        u = getSet(SetType.ROT_STIFFNESS);
        if (!unitInSet(u, rotStiffness)) {
            SETS.put(SetType.ROT_STIFFNESS, addUnitToSet(u, rotStiffness));
        }

        // Rotational Damping:
        u = getSet(SetType.ROT_DAMPING);
        if (!unitInSet(u, rotDamping)) {
            SETS.put(SetType.ROT_DAMPING, addUnitToSet(u, rotDamping));
        }
    }

    /**
     * Check if a unit is in the indicated unit set.
     *
     * @param set the unit set array to check
     * @param unit the unit to test for
     * @return true if unit in set
     */
    private boolean unitInSet(final Unit[] set, final Unit unit) {
        // Membership is by equals, not equivUnit, so a unit with the same factor but a different
        // form counts as absent and is added. An empty array always gives false.
        boolean inSet = false;
        for (Unit u : set) {
            if (u.equals(unit)) {
                inSet = true;
                break;
            }
        }
        return inSet;
    }

    /**
     * Add a unit to the indicated unit set.
     *
     * @param set the unit set to add the new unit to
     * @param unit the unit to add to the set
     * @return a ref to the new unit set (with the new unit in it)
     */
    private Unit[] addUnitToSet(Unit[] set, final Unit unit) {

        // A new array is built and the old one is left untouched, so arrays got earlier from
        // getSet keep their old length. For example, the TIME set grows from 4 to 5 entries with
        // the new unit last.
        final int len = set.length;
        final Unit[] newSet = new Unit[len + 1];

        // Copy the first parts of the new set from the old set.
        System.arraycopy(set, 0, newSet, 0, len);
        newSet[len] = unit;

        return newSet;
    }

    /**
     * Return the "dimensionless" unit.
     *
     * @return The UnitSet's dimensionless Unit
     */
    public Unit<Dimensionless> dimensionless() {
        return Dimensionless.UNIT;
    }

    /**
     * Return the time Unit.
     *
     * @return The UnitSet's time Unit
     */
    public Unit<Duration> time() {
        return time;
    }

    /**
     * Set the time Unit for this UnitSet.
     *
     * @param time The new time Unit to set.
     * @throws ConversionException If the input units are not compatible with
     * seconds.
     */
    public void setTime(final Unit<Duration> time) throws ConversionException {
        // The check is against the current time unit; a null argument throws NullPointerException
        // here.
        if (!time.isCompatible(this.time)) {
            throw new ConversionException("Time units must be compatible with seconds. Input unit = " + time);
        }
        // Setting an equal unit does nothing: no flag changes and no event.
        if (!time.equals(this.time)) {
            Unit oldVal = this.time;
            this.time = time;
            this.isConsistent = false;
            // Going back to seconds does not set coherency again here; only makeConsistent does
            // that.
            if (!this.time.equals(s)) {
                this.isCoherent = false;
                type = UnitSystem.CUSTOM;
            }
            // The event fires after the field is updated, so listeners read the new base unit.
            // Derived units stay stale until makeConsistent runs.
            this.propertyChange.firePropertyChange("Time", oldVal, time);
        }
    }

    /**
     * Return the length Unit.
     *
     * @return The UnitSet's length Unit.
     */
    public Unit<Length> length() {
        return length;
    }

    /**
     * Set the length Unit for this UnitSet.
     *
     * @param length The new length Unit to set.
     * @throws ConversionException If the input units are not compatible with
     * meters.
     */
    public void setLength(final Unit<Length> length) throws ConversionException {
        if (!length.isCompatible(this.length)) {
            throw new ConversionException("Length units must be compatible with meters. Input unit = " + length);
        }
        if (!length.equals(this.length)) {
            Unit oldVal = this.length;
            // Any change of length marks the set CUSTOM and incoherent, even a change back to a
            // standard unit. Only makeConsistent can set the standard type again.
            type = UnitSystem.CUSTOM;
            this.isConsistent = false;
            this.isCoherent = false;
            this.length = length;
            this.propertyChange.firePropertyChange("Length", oldVal, length);
        }
    }

    /**
     * Return the mass Unit.
     *
     * @return The UnitSet's mass Unit.
     */
    public Unit<Mass> mass() {
        return mass;
    }

    /**
     * Set the mass Unit for this UnitSet.
     *
     * @param mass The new mass Unit to set.
     * @throws ConversionException If the input units are not compatible with
     * kilograms.
     */
    public void setMass(final Unit<Mass> mass) throws ConversionException {
        if (!mass.isCompatible(this.mass)) {
            throw new ConversionException("Mass units must be compatible with kilograms. Input unit = " + mass);
        }
        if (!mass.equals(this.mass)) {
            Unit oldVal = this.mass;
            // Same rule as for length: any change of mass marks the set CUSTOM until
            // makeConsistent recognizes a standard system.
            type = UnitSystem.CUSTOM;
            this.isConsistent = false;
            this.isCoherent = false;
            this.mass = mass;
            this.propertyChange.firePropertyChange("Mass", oldVal, mass);
        }
    }

    /**
     * Return the angle Unit.
     *
     * @return The UnitSet's angle Unit.
     */
    public Unit<Angle> angle() {
        return angle;
    }

    /**
     * Set the angle Unit for this UnitSet.
     *
     * @param angle The new angle Unit to set.
     * @throws ConversionException If the input units are not compatible with
     * radians.
     */
    public void setAngle(final Unit<Angle> angle) throws ConversionException {
        if (!angle.isCompatible(this.angle)) {
            throw new ConversionException("Angle units must be compatible with radians. Input unit = " + angle);
        }
        if (!angle.equals(this.angle)) {
            Unit oldVal = this.angle;
            // Angle takes no part in the type or coherency tests, so only the consistency flag is
            // cleared.
            this.isConsistent = false;
            this.angle = angle;
            this.propertyChange.firePropertyChange("Angle", oldVal, angle);
        }
    }

    /**
     * Return the area Unit.
     *
     * @return The UnitSet's area Unit.
     */
    public Unit<Area> area() {
        return area;
    }

    /**
     * Return the volume Unit.
     *
     * @return The UnitSet's volume Unit.
     */
    public Unit<Volume> volume() {
        return volume;
    }

    /**
     * Return the velocity Unit.
     *
     * @return The UnitSet's velocity Unit.
     */
    public Unit<Velocity> velocity() {
        return velocity;
    }

    /**
     * Return the acceleration Unit.
     *
     * @return The UnitSet's acceleration Unit.
     */
    public Unit<Acceleration> acceleration() {
        return accel;
    }

    /**
     * Return the force Unit.
     *
     * @return The UnitSet's force Unit.
     */
    public Unit<Force> force() {
        return force;
    }

    /**
     * Return the moment of inertia Unit.
     *
     * @return The UnitSet's inertia Unit.
     */
    public Unit<Inertia> inertia() {
        return inertia;
    }

    /**
     * Return the mass density Unit.
     *
     * @return The UnitSet's mass density Unit.
     */
    public Unit<VolumetricDensity> massDensity() {
        return massDensity;
    }

    /**
     * Return the angular velocity Unit.
     *
     * @return The UnitSet's angular velocity Unit.
     */
    public Unit<AngularVelocity> angularVelocity() {
        return angularVelocity;
    }

    /**
     * Return the angular acceleration Unit.
     *
     * @return The UnitSet's angular acceleration Unit.
     */
    public Unit<AngularAcceleration> angularAcceleration() {
        return angularAcceleration;
    }

    /**
     * Return the pressure Unit.
     *
     * @return The UnitSet's pressure Unit.
     */
    public Unit<Pressure> pressure() {
        return pressure;
    }

    /**
     * Return the torque Unit.
     *
     * @return The UnitSet's torque Unit.
     */
    public Unit<Torque> torque() {
        return torque;
    }

    /**
     * Return the angular momentum Unit.
     *
     * @return The UnitSet's angular momentum Unit.
     */
    public Unit<AngularMomentum> angularMomentum() {
        return angMomentum;
    }

    /**
     * Return the angular momentum rate Unit.
     *
     * @return The UnitSet's angular momentum rate Unit.
     */
    public Unit<AngularMomentumRate> angularMomentumRate() {
        return angMomentumRate;
    }

    /**
     * Return the magnetic flux density Unit.
     *
     * @return The UnitSet's magnetic flux density Unit.
     */
    public Unit<MagneticFluxDensity> magneticFluxDensity() {
        return magFluxDensity;
    }

    /**
     * Return the inverse time Unit.
     *
     * @return The UnitSet's inverse time Unit.
     */
    public Unit<InverseTime> inverseTime() {
        return invTime;
    }

    /**
     * Return the linear stiffness Unit.
     *
     * @return The UnitSet's linear stiffness Unit.
     */
    public Unit<LinearStiffness> linearStiffness() {
        return linStiffness;
    }

    /**
     * Return the linear damping Unit.
     *
     * @return The UnitSet's linear damping Unit.
     */
    public Unit<LinearDamping> linearDamping() {
        return linDamping;
    }

    /**
     * Return the rotational stiffness Unit.
     *
     * @return The UnitSet's rotational stiffness Unit.
     */
    public Unit<RotationalStiffness> rotationalStiffness() {
        return rotStiffness;
    }

    /**
     * Return the rotational damping Unit.
     *
     * @return The UnitSet's rotational damping Unit.
     */
    public Unit<RotationalDamping> rotationalDamping() {
        return rotDamping;
    }

    /**
     * Return true if this UnitSet is coherent (that is, none of the base units
     * have been changed).
     *
     * @return true if this UnitSet coherent
     */
    public boolean isCoherent() {
        return isCoherent;
    }

    /**
     * Return true if the necessary derived units are consistent with all of the
     * base units in this UnitSet.
     *
     * @return true if UnitSet is consistent
     */
    public boolean isConsistent() {
        return isConsistent;
    }

    /**
     * Override <code>Object.clone()</code>, returns a new instance of this
     * UnitSet.
     *
     * @return a copy of this UnitSet.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            // The copy is field by field: the clone refers to the same Unit objects as this set,
            // but gets listeners of its own. If the call throws, null is returned.
            o = super.clone();
            ((UnitSet) o).propertyChange = new PropertyChangeSupport(o);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return (o);
    }

    /**
     * Indicates whether some other object is equivalent to this one.
     *
     * @param obj the reference object with which to compare.
     * @return <code>true</code> if the objects are equal;
     * <code>false</code> otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        final UnitSet set = (UnitSet) obj;

        // isCoherent and isConsistent are not compared, so sets differing only in those flags can
        // be equal.
        if (this.type != set.type) {
            return false;
        }
        if (!this.time.equals(set.time)) {
            return false;
        }
        if (!this.angle.equals(set.angle)) {
            return false;
        }
        if (!this.length.equals(set.length)) {
            return false;
        }
        if (!this.mass.equals(set.mass)) {
            return false;
        }

        if (!this.area.equals(set.area)) {
            return false;
        }
        if (!this.volume.equals(set.volume)) {
            return false;
        }
        if (!this.velocity.equals(set.velocity)) {
            return false;
        }
        if (!this.accel.equals(set.accel)) {
            return false;
        }
        if (!this.massDensity.equals(set.massDensity)) {
            return false;
        }
        if (!this.inertia.equals(set.inertia)) {
            return false;
        }
        if (!this.angularVelocity.equals(set.angularVelocity)) {
            return false;
        }
        if (!this.angularAcceleration.equals(set.angularAcceleration)) {
            return false;
        }
        if (!this.pressure.equals(set.pressure)) {
            return false;
        }
        if (!this.angMomentum.equals(set.angMomentum)) {
            return false;
        }
        if (!this.angMomentumRate.equals(set.angMomentumRate)) {
            return false;
        }
        if (!this.magFluxDensity.equals(set.magFluxDensity)) {
            return false;
        }
        if (!this.invTime.equals(set.invTime)) {
            return false;
        }
        if (!this.linStiffness.equals(set.linStiffness)) {
            return false;
        }
        if (!this.linDamping.equals(set.linDamping)) {
            return false;
        }
        if (!this.rotStiffness.equals(set.rotStiffness)) {
            return false;
        }
        if (!this.rotDamping.equals(set.rotDamping)) {
            return false;
        }
        return this.torque.equals(set.torque);
    }

    /**
     * Return a hashCode for this UnitSet.
     *
     * @return A hashCode for this UnitSet
     */
    @Override
    public int hashCode() {
        // isCoherent and isConsistent are left out of the hash.
        return Objects.hash(type, time, length, mass, angle, area, volume, velocity, accel, massDensity, inertia,
                angularVelocity, angularAcceleration, pressure, torque, angMomentum, angMomentumRate, magFluxDensity,
                invTime, linStiffness, linDamping, rotStiffness, rotDamping);
    }

    /**
     * <p> Add a PropertyChangeListener to the listener list. The listener is
     * registered for all properties.</p>
     *
     * @param listener the PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChange.addPropertyChangeListener(listener);
    }

    /**
     * <p> Add a PropertyChangeListener for a specific property. The listener
     * will be invoked only when a call on firePropertyChange names that
     * specific property.</p>
     *
     * @param propertyName The name of the property to listen on.
     * @param listener the PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        propertyChange.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove a listener. This removes a PropertyChangeListener for all
     * properties.
     *
     * @param listener the listener to remove
     */
    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChange.removePropertyChangeListener(listener);
    }

    /**
     * Remove a listener. This removes a PropertyChangeListener for a specific
     * property.
     *
     * @param propertyName The property name that was listened on.
     * @param listener the listener to remove
     */
    public synchronized void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        propertyChange.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove all the property change listeners.
     */
    public synchronized void clearPropertyChangeListeners() {
        // The returned array is a snapshot, so removing listeners while iterating over it is
        // allowed. Listeners registered for a named property come back as
        // PropertyChangeListenerProxy objects, and passing one to the one-argument remove drops
        // that named registration too, so every listener is cleared.
        final PropertyChangeListener[] propertyChangeListeners = propertyChange.getPropertyChangeListeners();
        for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
            removePropertyChangeListener(propertyChangeListener);
        }
    }

    /**
     * XML serialization/deserialization.
     */
    @SuppressWarnings("FieldNameHidesFieldInSuperclass")
    protected static final XMLFormat<UnitSet> XML = new XMLFormat<UnitSet>(UnitSet.class) {

        @SuppressWarnings("null")
        @Override
        public UnitSet newInstance(final Class<UnitSet> cls, final InputElement xml) throws XMLStreamException {
            // Read the unit system type and isConsistent flag to form the new UnitSet.
            final UnitSystem type = UnitSystem.values()[xml.getAttribute("type", 0)];
            final UnitSet set = new UnitSet(type);
            final boolean isConsistent = xml.getAttribute("isConsistent", true);

            // Read the set of base units in this UnitSet.
            Unit time = Unit.valueOf(xml.getAttribute("time", set.time.toString()));
            Unit length = Unit.valueOf(xml.getAttribute("length", set.length.toString()));
            Unit mass = Unit.valueOf(xml.getAttribute("mass", set.mass.toString()));
            Unit angle = Unit.valueOf(xml.getAttribute("angle", set.angle.toString()));

            // Set the new UnitSet's base units to correspond to those read in.
            set.setTime(time);
            set.setLength(length);
            set.setMass(mass);
            set.setAngle(angle);

            // When the stored flag is false, derived units stay those of the constructor's system.
            // isConsistent ends up false only if a setter above actually changed a base unit;
            // otherwise it keeps the true left by the constructor.
            if (isConsistent) {
                set.makeConsistent();
            }
            return set;
        }

        // Nothing is left to read, because newInstance takes all state from the attributes.
        @Override
        public void read(final InputElement xml, final UnitSet set) throws XMLStreamException {
        }

        @Override
        public void write(final UnitSet set, final OutputElement xml) throws XMLStreamException {

            xml.setAttribute("type", set.type.ordinal());
            // These attribute names and forms must match what newInstance reads. Units are written
            // with toString and read back with Unit.valueOf.
            xml.setAttribute("isConsistent", set.isConsistent);
            xml.setAttribute("time", set.time.toString());
            xml.setAttribute("length", set.length.toString());
            xml.setAttribute("mass", set.mass.toString());
            xml.setAttribute("angle", set.angle.toString());
        }
    };
}
