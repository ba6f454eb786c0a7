package rentevan.js.datareader;

import javax.measure.converter.ConversionException;
import javax.measure.converter.UnitConverter;
import javax.measure.unit.Unit;

/**
 * A named parameter holding an array of double values in a unit.
 */
public class ArrayParam extends UnitParameter {

    /**
     * The values of this parameter.
     */
    private final double[] values;

    private ArrayParam(CharSequence name, Unit unit, double[] values) {
        super(name, unit);
        // A copy, so later changes to the caller's array do not reach this parameter.
        this.values = values.clone();
    }

    /**
     * Returns a new parameter holding a copy of the given values.
     *
     * @param name The name of the parameter.
     * @param unit The unit of the values, or null for dimensionless values.
     * @param values The values of the parameter.
     * @return The new parameter.
     */
    public static ArrayParam valueOf(CharSequence name, Unit unit, double[] values) {
        return new ArrayParam(name, unit, values);
    }

    /**
     * @return The number of values in this parameter.
     */
    public int size() {
        return values.length;
    }

    /**
     * @param index The index of the value.
     * @return The value at the given index.
     */
    public double getValue(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException.
        return values[index];
    }

    /**
     * Returns a new parameter with the same name and user object and every value
     * converted to the given unit.
     *
     * @param unit The unit to convert to.
     * @return The converted parameter.
     * @throws ConversionException If the unit is not compatible with this parameter's unit.
     */
    public ArrayParam to(Unit unit) throws ConversionException {
        // Throws ConversionException when the units are incompatible; for example, metres to
        // millimetres turns 1.5 into 1500.0.
        UnitConverter converter = getUnit().getConverterTo(unit);
        double[] converted = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = converter.convert(values[i]);
        }
        ArrayParam param = new ArrayParam(getName(), unit, converted);
        // The user object is shared with this parameter, not copied.
        param.setUserObject(getUserObject());
        return param;
    }
}
