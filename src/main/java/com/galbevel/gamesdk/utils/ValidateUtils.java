/*
 * Checks strings the user typed and shows the given message as a short toast when a check fails;
 * each isEmpty returns true on failure so callers can stop early.
 */
package com.galbevel.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.MessageFormat;

public class ValidateUtils {

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(Context context, String phone, String info) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            showToast(context, info);
            flag = true;
        }
        return flag;
    }

    /**
     * Checks the strings in order and toasts only the message at the same index as the first empty
     * one; info needs at least as many entries as phone.
     */
    public static boolean isEmpty(Context context, String[] phone, String[] info) {
        boolean flag = false;
        for (int i = 0; i < phone.length; i++) {
            if (TextUtils.isEmpty(phone[i])) {
                showToast(context, info[i]);
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * @param scope    范围
     */
    public static boolean isEmpty(Context context, String str, String info, int... scope) {
        // Starts as failed and is cleared only when the length fits. Two scope values form an
        // inclusive range, so 2 and 4 accept "abcd" (length 4) but reject "abcde"; one value
        // requires exactly that length.
        boolean flag = true;
        String tmpInfo = null;
        int size = scope.length;
        if (size == 1) {
            // The bounds are passed to MessageFormat as arguments {0} and {1}, so the toast text
            // can name the expected lengths.
            tmpInfo = MessageFormat.format(info, scope[0]);
        } else if (size == 2) {
            tmpInfo = MessageFormat.format(info, scope[0], scope[1]);
        }

        if (TextUtils.isEmpty(str)) {
            showToast(context, tmpInfo);
        } else {
            int len = str.length();
            if (size == 2) {
                if (len >= scope[0] && len <= scope[1])
                    flag = false;
                else
                    showToast(context, tmpInfo);
            } else if (size == 1) {
                if (len == scope[0])
                    flag = false;
                else
                    showToast(context, tmpInfo);
            }
        }
        return flag;
    }
}
