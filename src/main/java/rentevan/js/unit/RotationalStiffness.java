package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents a rotational stiffness (torque per unit angle). The system unit for this quantity is "N·m/rad".
 */
public interface RotationalStiffness extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<RotationalStiffness> UNIT = new ProductUnit<RotationalStiffness>(SI.NEWTON.times(SI.METRE).divide(SI.RADIAN));
}
