package com.solteria.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
