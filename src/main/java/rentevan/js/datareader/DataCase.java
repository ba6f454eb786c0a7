package rentevan.js.datareader;

import java.util.ArrayList;
import java.util.List;

import javolution.util.FastTable;

/**
 * A named, ordered list of parameters.
 */
public class DataCase extends ArrayList<UnitParameter> {

    private static final long serialVersionUID = 1L;

    /**
     * The name of this case.
     */
    private final String name;

    private DataCase(String name) {
        this.name = name;
    }

    /**
     * Returns a new, empty case with the given name.
     *
     * @param name The name of the case.
     * @return The new case.
     */
    public static DataCase newInstance(String name) {
        return new DataCase(name);
    }

    /**
     * @return The name of this case.
     */
    public CharSequence getName() {
        return name;
    }

    /**
     * Returns the first parameter with the given name.
     *
     * @param name The name of the parameter.
     * @return The parameter, or null when no parameter has that name.
     */
    public UnitParameter get(CharSequence name) {
        // A linear scan; when names repeat, the first parameter wins.
        for (UnitParameter param : this) {
            // Names are compared as strings because CharSequence types do not share an equals
            // contract.
            if (param.getName().toString().equals(name.toString())) {
                return param;
            }
        }
        return null;
    }

    /**
     * Returns the array parameters of this case, in order, in a new FastTable that the caller
     * may recycle.
     *
     * @return A new FastTable of this case's array parameters.
     */
    public List<ArrayParam> getAllArrays() {
        // This overloads ArrayList.get(int); an int argument still selects by position.
        FastTable<ArrayParam> arrays = FastTable.newInstance();
        for (UnitParameter param : this) {
            // Parameters of other kinds are skipped.
            if (param instanceof ArrayParam) {
                arrays.add((ArrayParam) param);
            }
        }
        return arrays;
    }
}
