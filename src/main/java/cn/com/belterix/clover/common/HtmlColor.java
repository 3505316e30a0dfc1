/*
 * Parses colour text from HTML: getHtmlColor turns CSS rgb() or '#' values into strings, and
 * convertValueToInt turns decimal, octal, hex or '#' text into an int colour.
 */
package cn.com.belterix.clover.common;

import android.graphics.Color;

/**************************************************************************
 * 解析Html颜色相关的辅助类
 *************************************************************************/
public class HtmlColor {
	
	/****************************************************************************
	 * 颜色值有可能为"rgb(78, 182, 222);"或者"#000",故此处分开解析
	 ****************************************************************************/
	public static String getHtmlColor(String sources){
		String color = null ;
		// For "rgb(78, 182, 222);" the three parts go to Color.rgb, whose opaque alpha makes the
		// decimal string negative, -11618594; a '#' value is returned from the '#' to the end, and
		// anything else gives "0".
		if(sources.contains("rgb(")){
			int position = sources.indexOf("rgb(");
			int lastpostion = sources.indexOf(");");
			String clrStr = sources.substring(position+"rgb(".length(), lastpostion);
			String[] clrs = clrStr.split(",");
			int outR = Integer.parseInt(clrs[0].trim());
			int outG = Integer.parseInt(clrs[1].trim());
			int outB = Integer.parseInt(clrs[2].trim());
			int clr = Color.rgb(outR, outG, outB);
			color = String.valueOf(clr);
		}else if(sources.contains("#")){
			color = sources.substring(sources.indexOf("#"));
		}else
			color = "0";
		return color ;
	}
	
    public static final int convertValueToInt(CharSequence charSeq, int defaultValue) {
        if (null == charSeq)
            return defaultValue;

        String nm = charSeq.toString();

        int value;
        int sign = 1;
        int index = 0;
        int len = nm.length();
        int base = 10;

        if ('-' == nm.charAt(0)) {
            sign = -1;
            index++;
        }

        // A leading 0 selects hex after 0x and octal otherwise, so "017" is 15 and "-0x10" is -16.
        if ('0' == nm.charAt(index)) {

            // Quick check for a zero by itself
            if (index == (len - 1))
                return 0;

            char    c = nm.charAt(index + 1);

            if ('x' == c || 'X' == c) {
                index += 2;
                base = 16;
            } else {
                index++;
                base = 8;
            }
            
        } else if('#' == nm.charAt(index)){
        	index++;
        	// A nine-character "#AARRGGBB" skips its alpha pair, so "#80FF0000" parses FF0000 as
        	// 0xFF0000.
        	if(len == 9)
        		index+=2;
        	base = 16;
        }

        try {
            value = Integer.parseInt(nm.substring(index), base) * sign;
        } catch (NumberFormatException e) {
        	// Unparsable text yields opaque black.
        	value = 0xff000000;
        }

        return value;
    }
}
