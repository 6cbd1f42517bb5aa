package filters;

/**
 * One entry of the editor's filter list: the filter's name and its thumbnail's URI string.
 */
public class FilterItem {
    private final String name;
    private final String imagePath;

    public FilterItem(String name, String imagePath) {
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
