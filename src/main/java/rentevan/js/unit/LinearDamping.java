package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents a linear damping (force per unit velocity). The system unit for this quantity is "N·s/m".
 */
public interface LinearDamping extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<LinearDamping> UNIT = new ProductUnit<LinearDamping>(SI.NEWTON.times(SI.SECOND).divide(SI.METRE));
}
