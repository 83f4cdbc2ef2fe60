// Stand-in for a Firebase Crashlytics internal (not served): file-name matching by prefix.
package unnamed;

import java.io.File;

final class FileUtils {

    static boolean hasPrefix(String prefix, File directory, String name) {
        return name.startsWith(prefix);
    }
}
