/*
 * Stand-in for the UC "eagle" native FFmpeg library (cn.uc.eagle, not served). There is no
 * ffmpeg here: the one command the app builds, "ffmpeg -f concat -i <list> -c copy <out>", is
 * carried out when the list names a single file (the result is a copy of it); any other command
 * fails with -1 and writes nothing.
 */
package cn.uc.eagle.nativePort;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CGEFFmpegNativeLibrary {

    /**
     * Returns 0 on success, as ffmpeg's exit code.
     */
    public static int executeCommand(String[] argv) {
        List<String> args = argv == null ? new ArrayList<String>() : Arrays.asList(argv);
        int input = args.indexOf("-i");
        if (args.size() < 2 || !args.contains("concat") || !args.contains("copy") || input < 0
                || input + 1 >= args.size()) {
            Log.w("CGEFFmpeg", "not supported by the stand-in: " + args);
            return -1;
        }
        try {
            List<String> files = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new FileReader(args.get(input + 1)));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("file ")) {
                        files.add(line.substring(5).trim());
                    }
                }
            } finally {
                reader.close();
            }
            if (files.size() != 1) {
                Log.w("CGEFFmpeg", "the stand-in joins no more than one file: " + files);
                return -1;
            }
            InputStream in = new FileInputStream(new File(files.get(0)));
            OutputStream out = new FileOutputStream(new File(args.get(args.size() - 1)));
            try {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return 0;
        } catch (Exception e) {
            Log.w("CGEFFmpeg", "concat failed", e);
            return -1;
        }
    }
}
