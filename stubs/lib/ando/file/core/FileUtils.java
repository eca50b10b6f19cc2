/** Stand-in for the ando.file library (not served here): copies a stream into a file. */
package ando.file.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Writes all of input into file (replacing it when overwrite, else appending) and closes input. */
    public static void write2File(InputStream input, File file, boolean overwrite) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = input; OutputStream out = new FileOutputStream(file, !overwrite)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }
}
