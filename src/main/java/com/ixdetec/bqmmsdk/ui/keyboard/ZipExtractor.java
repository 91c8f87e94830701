/*
 * Extracts every entry of a zip file under a destination folder. It creates folders as needed and
 * copies file entries in 4 KB chunks. Each entry's canonical path is checked first, and an entry
 * outside the folder ends the run with a ZipException. Entries written before that point stay on
 * disk.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks a package zip. An entry that would land outside destDir stops the unpacking.
 */
public class ZipExtractor {

    public void unzip(File zip, String destDir) throws ZipException, IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling such as dest "a/emoji2" from passing the prefix
        // test for "a/emoji".
        String base = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new ZipException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    // Both streams are closed even when a read or write fails; the outer finally
                    // closes the zip file itself.
                    os.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
