package rentevan.js.datareader;

import java.util.ArrayList;

/**
 * A named, ordered list of data cases.
 */
public class DataSet extends ArrayList<DataCase> {

    private static final long serialVersionUID = 1L;

    /**
     * The name of this set.
     */
    private final String name;

    /**
     * Created only through newInstance; the set starts empty and its name never changes.
     */
    private DataSet(String name) {
        this.name = name;
    }

    /**
     * Returns a new, empty set with the given name.
     *
     * @param name The name of the set.
     * @return The new set.
     */
    public static DataSet newInstance(String name) {
        return new DataSet(name);
    }

    /**
     * @return The name of this set.
     */
    public CharSequence getName() {
        return name;
    }
}
