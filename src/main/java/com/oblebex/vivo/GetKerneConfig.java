/*
 * Gathers three device strings: the kernel release read from /proc/version, the default WebView
 * user agent with control and non-ASCII characters escaped, and the OpenGL ES extension list. Each
 * method is static and independent.
 */
package com.oblebex.vivo;

import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GetKerneConfig {

    public static String getKernelVersion() {
        String version = "";
        String content = "";
        String path = "/proc/version";
        InputStream fis;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        // Lines are joined with no separator, and read or close failures are only logged, leaving
        // whatever content was read.
        BufferedReader localBufferedReader = new BufferedReader(
                new InputStreamReader(fis), 8 * 1024);
        String line = "";
        try {
            try {
                while ((line = localBufferedReader.readLine()) != null) {
                    content += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                localBufferedReader.close();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(content != ""){
            try {
                // Takes the token after the first "version " up to the next space. "Linux version
                // 4.14.186 (build)" gives "4.14.186". If there is no following space, substring
                // throws, the exception is caught, and the result stays empty.
                String tail = content.substring(content.indexOf("version ") + 8);
                version = tail.substring(0, tail.indexOf(" "));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    /** 获取默认的userAgent */

    public static String GetWeviewAgent(Context context) {
        String userAgent = "";
        // getDefaultUserAgent exists from API 17. Older releases, and any failure of that call,
        // fall back to the JVM's http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String PrettyPrintExtensions() {
        String rawExtensions;
        // glGetString reads from the OpenGL ES context current on the calling thread, so this must
        // run on a thread that has one.
        rawExtensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
        return rawExtensions;
    }
}
