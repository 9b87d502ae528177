package com.evdara.statussaver2019;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

public class Utils {

    /**
     * Paths of the files in folder path whose type, guessed from the name as StatusAdapter does,
     * contains fileType ("video" or "image"). An absent or unreadable folder gives an empty list.
     */
    public static ArrayList<String> getFiles(String path, String fileType) {
        ArrayList<String> files = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children == null) return files;
        for (File file : children) {
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isFile() && mimeType != null && mimeType.contains(fileType)) {
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }
}
