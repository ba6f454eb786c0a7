package rentevan.swing;

import java.util.ResourceBundle;

/**
 * The application object that every window of a program reaches through getInstance(): it holds
 * the program's strings and preferences.
 */
public abstract class MDIApplication {

    /**
     * The one instance of the application, set when it is created.
     */
    private static MDIApplication instance;

    /**
     * The program's strings.
     */
    private final ResourceBundle resources;

    /**
     * The program's preferences.
     */
    private final Preferences preferences = new Preferences();

    /**
     * Creates the application and makes it the one instance.
     *
     * @param resources The program's strings.
     */
    protected MDIApplication(ResourceBundle resources) {
        this.resources = resources;
        // The latest application constructed replaces any earlier one, and it becomes reachable
        // before the subclass constructor has finished.
        instance = this;
    }

    /**
     * @return The one instance of the application.
     */
    public static MDIApplication getInstance() {
        // Null until an application has been constructed.
        return instance;
    }

    /**
     * @return The program's strings.
     */
    public ResourceBundle getResourceBundle() {
        return resources;
    }

    /**
     * @return The program's preferences.
     */
    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * The preferences kept while the program runs.
     */
    public static class Preferences {

        /**
         * The folder last exported to, or null.
         */
        private String lastPath;

        /**
         * @return The folder last exported to, or null.
         */
        public String getLastPath() {
            return lastPath;
        }

        /**
         * @param path The folder last exported to.
         */
        public void setLastPath(String path) {
            lastPath = path;
        }
    }
}
