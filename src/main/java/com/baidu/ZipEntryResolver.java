package com.baidu;

import java.io.File;
import java.util.zip.ZipEntry;

/**
 * Chooses where ZipHelper writes an entry of an archive.
 */
public interface ZipEntryResolver {
    /**
     * The file to write the entry to, or null to skip it.
     */
    File resolve(ZipEntry entry);
}
