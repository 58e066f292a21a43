// Stand-in for LiteSuits' file helper under its obfuscated name (com.litesuits.common.a.a):
// empties a folder, keeping the folder itself.
package com.litesuits.common.a;

import java.io.File;

public class a_2 {
    /** delete what the folder holds */
    public static void b(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                b(file);
            }
            file.delete();
        }
    }
}
