/*
 * Title-cases the first character of each whitespace-separated word and leaves every other
 * character as it is; input that StringUtil.isEmpty reports as empty is returned unchanged.
 */
package com.elrinix.biubiu.media.video.biubiu;

import com.elrinix.common.util.text.StringUtil;

public final class TextCapitalizer {

    /**
     * Example: "hello  big WORLD" becomes "Hello  Big WORLD".
     */
    public static String  capitalizeWords(String src){
        if(!StringUtil.isEmpty(src)){
            char[] array = src.toCharArray();
            boolean atWordStart = true;
            for(int i = 0; i< array.length; i++){
                char ch = array[i];
                if(Character.isWhitespace(ch)){
                    atWordStart = true;
                }else{
                    if(atWordStart){
                        array[i] = Character.toTitleCase(ch);
                        atWordStart = false;
                    }
                }
            }
            src = new String(array);
        }
        return src;
    }
}
