package com.albevia.budiu.framework.skin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks skin packages (zip archives).
 */
public class XZip {

    /**
     * Unpacks every entry of the zip file into outPathString, keeping the folders of the
     * archive and replacing files that exist. Throws when the archive cannot be read or a file
     * cannot be written.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(target);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
