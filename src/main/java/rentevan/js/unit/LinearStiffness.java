package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents a linear stiffness (force per unit length). The system unit for this quantity is "N/m".
 */
public interface LinearStiffness extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<LinearStiffness> UNIT = new ProductUnit<LinearStiffness>(SI.NEWTON.divide(SI.METRE));
}
