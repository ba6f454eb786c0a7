package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents a moment of inertia. The system unit for this quantity is "kg·m²".
 */
public interface Inertia extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<Inertia> UNIT = new ProductUnit<Inertia>(SI.KILOGRAM.times(SI.METRE.pow(2)));
}
