package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents the rate of change of an angular momentum. The system unit for this quantity is "kg·m²/s²".
 */
public interface AngularMomentumRate extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<AngularMomentumRate> UNIT = new ProductUnit<AngularMomentumRate>(SI.KILOGRAM.times(SI.METRE.pow(2)).divide(SI.SECOND.pow(2)));
}
