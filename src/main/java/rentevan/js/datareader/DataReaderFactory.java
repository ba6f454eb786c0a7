package rentevan.js.datareader;

/**
 * Hands out the data readers (file formats) there are.
 */
public final class DataReaderFactory {

    private DataReaderFactory() {
    }

    /**
     * @return A new array of all the data readers.
     */
    public static DataReader[] getAllReaders() {
        // Each call returns a new array, so a caller may change it.
        return new DataReader[]{new TabbedDataReader()};
    }
}
