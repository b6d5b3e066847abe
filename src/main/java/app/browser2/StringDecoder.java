package app.browser2;

public final class StringDecoder {

    // Hands the text back as it is given.
    public static String decode(String text) {
        return text;
    }
}
