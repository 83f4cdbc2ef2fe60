package unnamed;

/**
 * Stand-in for the material-drawer library's drawer header (not served), under the obfuscated
 * name and method names that the app calls: a title and a description.
 */
public class bj {

    private String title;
    private String description;

    /** Sets the title. */
    public bj i(String title) {
        this.title = title;
        return this;
    }

    /** Sets the description. */
    public bj h(String description) {
        this.description = description;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
