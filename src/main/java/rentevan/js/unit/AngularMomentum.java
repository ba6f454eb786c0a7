package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents an angular momentum. The system unit for this quantity is "kg·m²/s".
 */
public interface AngularMomentum extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<AngularMomentum> UNIT = new ProductUnit<AngularMomentum>(SI.KILOGRAM.times(SI.METRE.pow(2)).divide(SI.SECOND));
}
