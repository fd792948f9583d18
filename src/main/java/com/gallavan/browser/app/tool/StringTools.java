package com.gallavan.browser.app.tool;

public class StringTools {

    /**
     * Turns the HTML entities of server titles into their characters and trims; null gives "".
     */
    public static String stringFilter(String text) {
        if (text == null) return "";
        return text.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    /**
     * A yuan price text such as "12.5" or "¥1,299.00" in hundredths (1250, 129900); 0 when there
     * is no number.
     */
    public static int priceStringToInt(String price) {
        if (price == null) return 0;
        String digits = price.replaceAll("[^0-9.]", "");
        try {
            return (int) Math.round(Double.parseDouble(digits) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
