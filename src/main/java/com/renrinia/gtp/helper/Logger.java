/*
 * Wraps android.util.Log at error level. An empty or null message is replaced by a placeholder
 * line, and a long message can be split so that no log call carries more than 1000 characters.
 */
package com.renrinia.gtp.helper;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        if(TextUtils.isEmpty(msg)){
            Log.e(tag, "******************EMPTY MESSAGE*********************");
        }else{
            Log.e(tag, msg);
        }
    }
    public static void printLongLog(String tag,String message){
        // logs the message in chunks of 1000 characters
        int chunk = 0;
        // A length that is an exact multiple of 1000 adds a final empty chunk, which is logged as
        // the placeholder.
        while (chunk <= message.length() / 1000) {
            int start = chunk * 1000;
            chunk++;
            int end = chunk * 1000;
            if (end > message.length()) {
                end = message.length();
            }
            e(tag, message.substring(start, end));
        }
    }
}
