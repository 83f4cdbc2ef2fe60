/*
 * A FileProvider with no behaviour of its own; AUTHORITY holds its authority string.
 */
package com.solteria.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public static final String AUTHORITY = "com.solteria.fileprovider";
}
