package com.elrinix.biubiu.media.video.biubiu;

import com.elrinix.common.util.text.StringUtil;

public final class TextCapitalizer {

    /**
     * Title-cases each first character after whitespace or at the start, and leaves the rest
     * untouched. Example: "hi wORLD" becomes "Hi WORLD". Null and empty input come back unchanged.
     */
    public static String  capitalizeWords(String src){
        if(!StringUtil.isEmpty(src)){
            char[] array = src.toCharArray();
            boolean flag = true;
            for(int i = 0; i< array.length; i++){
                char ch = array[i];
                if(Character.isWhitespace(ch)){
                    flag = true;
                }else{
                    if(flag){
                        array[i] = Character.toTitleCase(ch);
                        flag = false;
                    }
                }
            }
            src = new String(array);
        }
        return src;
    }
}
