package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents a rotational damping (torque per unit angular velocity). The system unit for this quantity is "N·m·s/rad".
 */
public interface RotationalDamping extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<RotationalDamping> UNIT = new ProductUnit<RotationalDamping>(SI.NEWTON.times(SI.METRE).times(SI.SECOND).divide(SI.RADIAN));
}
