/*
 * FilenameFilter whose accept delegates to FileUtils.hasPrefix with the stored prefix, the
 * directory and the name; instances are made only through create.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilenameFilter implements FilenameFilter {
    private final String prefix;

    private PrefixFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    public static FilenameFilter create(String prefix) {
        return new PrefixFilenameFilter(prefix);
    }

    @Override // java.io.FilenameFilter
    public boolean accept(File directory, String name) {
        return FileUtils.hasPrefix(this.prefix, directory, name);
    }
}
