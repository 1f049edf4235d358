/*
 * Static helpers that take a path or URL apart by plain string splitting, with no URI parsing.
 */
package com.zenrora.infrastructure.web;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class URIStringUtil {

    public static String getExtension(String filename) { //获取后缀名
        String r_val = "";
        // Takes the text after the last dot: a.tar.gz gives gz, and a name with no dot gives an
        // empty string.
        String url_sub[] = filename.split("\\.");
        if (url_sub.length > 1) {
            r_val = url_sub[url_sub.length - 1];
        }
        return r_val;
    }

    public static String getFilename(String i_str) { //获取文件名
        String r_val = "";
        // A name without any slash, such as c.txt, gives an empty string rather than c.txt.
        String url_sub[] = i_str.split("\\/");
        if (url_sub.length > 1) {
            r_val = url_sub[url_sub.length - 1];
        }
        return r_val;
    }

    public static boolean isAbsolute(String i_str) { //判断是绝对路径还是相对路径
        boolean r_val = false;
        String url_sub[] = i_str.split("://");
        if (url_sub.length > 1) {
            r_val = true;
        }
        return r_val;
    }
    
    public static String getFileDirectory(String i_str) { //文件目录路径
        
        // "a/b/c.txt" gives "a/b/"; a path ending in "/" is already a directory and stays whole.
        String[] url_sub = i_str.split("/");
        
        // A bare name or an empty string loses its only part here and yields just /.
        if (!i_str.endsWith("/")) {
            url_sub = ArrayUtils.remove(url_sub, url_sub.length-1);
        }
        
        return StringUtils.join(url_sub,'/')+'/';
    }
}
