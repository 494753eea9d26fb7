/* Stand-in for afinal's AjaxParams (net.tsz.afinal), which no registry serves: the file parts of
   a multipart POST, written from this app's calls. */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, File file) throws FileNotFoundException {
        // A null file throws FileNotFoundException here, where afinal's FileInputStream gives
        // NullPointerException.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
