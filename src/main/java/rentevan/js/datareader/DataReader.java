package rentevan.js.datareader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A data file format: reads data sets from a stream and, where it can, writes them. Its
 * toString() is the format's name, shown to the user.
 */
public interface DataReader {

    /**
     * @return The extension (without the dot) of this format's files.
     */
    String getExtension();

    /**
     * @return true if this format can write data as well as read it.
     */
    boolean canWriteData();

    /**
     * Reads the data sets in a stream.
     *
     * @param input The stream to read.
     * @param name The name for the data set read.
     * @return The data sets read.
     * @throws IOException If the stream can't be read or its contents can't be parsed.
     */
    List<DataSet> read(InputStream input, String name) throws IOException;

    /**
     * Writes data sets to a stream.
     *
     * @param output The stream to write to.
     * @param data The data sets to write.
     * @throws IOException If the data can't be written.
     */
    void write(OutputStream output, List<DataSet> data) throws IOException;
}
