/*
 * Manages `.emf_record` files in the app-specific external files folder. It lists them newest name
 * first and resolves bare names to files in that folder. When the object is constructed, it copies
 * records from an older shared-storage folder into that folder. A copy is skipped when a file with
 * the same name already exists. The old files are left in place, so the migration can run on every
 * construction without duplicating anything.
 */
package com.eltato.ghostDetectorCommunicator.utils;

import android.os.Environment;

import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StorageWrapper {

    /**
     * Both streams are closed even when reading or writing throws, and a partial copy is deleted.
     */
    private static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // The loop ends when `read` returns -1 at the end of the stream.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Deleting here keeps a truncated file from later blocking the migration's `exists`
            // check.
            dst.delete();
            throw e;
        } finally {
            in.close();
        }
    }

    private File documentFolder() {
        return MainActivity.i.getExternalFilesDir(null);
    }

    private List<String> listFilesInDirectory(File directory, boolean filterNameEMFRecords, boolean absolutePath) {
        List<String> emfFiles = new LinkedList<>();
        File[] files = directory.listFiles();

        // `listFiles` returns null for a missing or unreadable directory, which yields an empty
        // list.
        if (files != null) {
            for(File file : files){
                // `matches` must cover the whole name, so only names ending in `.emf_record` pass.
                if(file.isFile() && (!filterNameEMFRecords || file.getName().matches(".*\\.emf_record"))){
                    emfFiles.add(absolutePath? file.getAbsolutePath() : file.getName());
                }
            }
        }

        // Sorting and then reversing gives descending order, so `b.emf_record` comes before
        // `a.emf_record`.
        Collections.sort(emfFiles);
        Collections.reverse(emfFiles);
        return emfFiles;
    }

    private List<String> getEmfRecordFilesSavedInDeprecatedVersion() {
        // Absolute paths are needed here because the migration opens these files from the old
        // folder. `getEmfRecordFiles` returns bare names, which `openFile` resolves.
        return listFilesInDirectory(
                (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EMF Ghost Detector")),
                true, true);
    }

    public List<String> getEmfRecordFiles() {
        return listFilesInDirectory(documentFolder(), true, false);
    }

    public File openFile(String filename) {
        return new File(documentFolder(), filename);
    }

    public StorageWrapper() {

        // The outer catch covers failures while building the list itself. The inner catch lets one
        // failed copy skip only that file.
        try {
            for (String filepath: getEmfRecordFilesSavedInDeprecatedVersion()) {
                try {
                    File oldFile = new File(filepath);
                    File newFile = new File(documentFolder(), oldFile.getName());
                    // Existing files are never overwritten, so a record already in the new folder
                    // takes precedence.
                    if (!newFile.exists())
                        copy(oldFile, newFile);
                } catch (Exception e) {
                    // Catch everything so the app does not crash
                    // In the worst case, old files are still living in the old folder
                }
            }
        } catch (Exception e) {}
    }
}
