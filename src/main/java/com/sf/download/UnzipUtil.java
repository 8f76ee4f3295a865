/*
 * Extracts a zip archive into a target directory, one entry at a time. The constructor records the
 * archive and destination paths and creates the destination directory. unzip then streams each
 * entry out, creating folders for directory entries and files for the rest. It skips any entry
 * whose resolved path lies outside the destination.
 */
package com.sf.download;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Util to unzip file
 */
public class UnzipUtil {

    String tempPath;
    private String zipFile;
    private String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
        // Passing an empty name makes dirChecker create location itself, so extraction has a root
        // directory to write into.
        dirChecker("");

    }

    public void unzip() {

        ZipInputStream zin = null;
        try {
            FileInputStream fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {

                    FileOutputStream fileOut = null;
                    try {
                        File mFile = new File(location + "/" + ze.getName());
                        // skip entries that would be written outside the target directory
                        String targetDir = new File(location).getCanonicalPath();
                        // Canonical paths resolve dot segments. With location out, an entry named
                        // ../x resolves beside out rather than inside it and is skipped. The
                        // trailing separator also rejects a sibling directory such as out2.
                        if (!mFile.getCanonicalPath().startsWith(targetDir + File.separator)) {
                            continue;
                        }
                        // Entries can arrive without a preceding directory entry, so parent
                        // folders are created here.
                        mFile.getParentFile().mkdirs();
                        if (!mFile.exists()) {
                            mFile.createNewFile();
                        }
                        fileOut = new FileOutputStream(mFile);
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fileOut.write(buffer, 0, len);
                        }

                        zin.closeEntry();

                    } catch (Exception e) {
                        // A failure on one entry is printed, and the loop moves on to the next
                        // entry.
                        e.printStackTrace();
                    } finally {
                        // close the output stream of this entry

                        if(fileOut!=null)
                        fileOut.close();
                    }
                }

            }
        } catch (Exception e) {
            // A failure to open or read the archive ends extraction; files already written stay on
            // disk.
            Log.e("Zipping", e.getMessage());
        } finally {
            // closes the archive also when reading it failed
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void dirChecker(String dir) {
        File f = new File(location + "/" + dir);
        if (!f.exists()) {
            Log.e("Dir", "" + f.mkdirs());

        }
        tempPath = location + dir;

    }

}
