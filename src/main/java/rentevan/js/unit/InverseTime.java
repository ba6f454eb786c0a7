package rentevan.js.unit;

import javax.measure.quantity.Quantity;
import javax.measure.unit.ProductUnit;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * This interface represents an inverse time, such as a frequency or a rate. The system unit for this quantity is "1/s".
 */
public interface InverseTime extends Quantity {

    /**
     * Holds the SI unit (Système International d'Unités) for this quantity.
     */
    public final static Unit<InverseTime> UNIT = new ProductUnit<InverseTime>(SI.SECOND.inverse());
}
