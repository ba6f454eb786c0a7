package rentevan.js.datareader;

import java.util.Objects;

import javax.measure.quantity.Dimensionless;
import javax.measure.unit.Unit;

/**
 * The base of a named parameter that has a unit and an optional user object (a description).
 */
public abstract class UnitParameter {

    /**
     * The name of this parameter.
     */
    private final String name;

    /**
     * The unit of this parameter; Dimensionless.UNIT when it has none.
     */
    private final Unit unit;

    /**
     * An optional description of this parameter, or null.
     */
    private Object userObject;

    /**
     * Creates a parameter with the given name and unit.
     *
     * @param name The name of the parameter.
     * @param unit The unit of the parameter, or null for a dimensionless one.
     */
    protected UnitParameter(CharSequence name, Unit unit) {
        // Stored as a String, so later changes to a mutable CharSequence do not reach it. A null
        // name throws NullPointerException.
        this.name = name.toString();
        // A null unit is normalised, so getUnit never returns null.
        this.unit = Objects.isNull(unit) ? Dimensionless.UNIT : unit;
    }

    /**
     * @return The name of this parameter.
     */
    public CharSequence getName() {
        return name;
    }

    /**
     * @return The unit of this parameter (Dimensionless.UNIT when it has none).
     */
    public Unit getUnit() {
        return unit;
    }

    /**
     * @return The user object (description) of this parameter, or null.
     */
    public Object getUserObject() {
        return userObject;
    }

    /**
     * Sets the user object (description) of this parameter.
     *
     * @param userObject The new user object, or null.
     */
    public void setUserObject(Object userObject) {
        // This is the only field of the parameter that can change after construction.
        this.userObject = userObject;
    }
}
