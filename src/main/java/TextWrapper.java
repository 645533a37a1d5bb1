import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into display lines. Hard breaks at '\n' come first, then words are packed greedily
 * up to the pixel width. A single word wider than the width stays whole on its own line.
 */
public final class TextWrapper {

    /**
     * Wraps a string to fit the provided width
     *
     * @param text  The string to wrap
     * @param font  The font used to render the string.
     * @param width The wrapping width.
     * @return String[] of wrapped lines.
     */
    public static String[] wrapText(String text, Font font, int width) {
        // Empty text yields no tokens and so an empty result. A trailing '\n' adds no extra line.
        String[] tokens = splitLines(text, font, width, '\n', false, false);    // split string
        String[][] lines = new String[tokens.length][];                // split lines into words

        int rows = 0;                                    // number of rows in split string

        for (int i = 0; i < tokens.length; i++) {                        // wrap each line of text
            // Spaces stay on the end of each word, so merged lines keep their spacing and a line
            // may end in a space.
            lines[i] = splitLines(tokens[i], font, width, ' ', true, true);
            rows += lines[i].length;
        }

        // Flatten words lines into line array
        String[] wrapped = new String[rows];
        // Reused as the write position while flattening.
        rows = 0;

        for (int i = 0; i < lines.length; i++) {
            for (int j = 0; j < lines[i].length; j++) {
                wrapped[rows++] = lines[i][j];
            }
        }

        return wrapped;
    }

    /**
     * Splits a string into multiple lines.
     *
     * @param text             The string to split.
     * @param font             The font to use.
     * @param lineWidth        The width of a single line. Tokens are only merged while they stay within this width.
     * @param delimiter        The character delimiter at which to split the string.
     * @param mergeShortTokens Setting this to true will attempt to merge shorter strings together.
     * @param keepDelimiter    Set to true to keep the delimiter at the end of split strings.
     * @return String[] of split strings.
     */
    private static String[] splitLines(String text, Font font, int lineWidth, char delimiter, boolean mergeShortTokens, boolean keepDelimiter) {
        Vector tokens = new Vector();
        Vector widths = new Vector();

        // Find the width of each line and add to tokens
        int j = 0;
        int next = 0;
        int tok = 0;
        int length = text.length();

        for (; j < length; ++j) {

            // With no further delimiter, the rest of the text becomes the last token.
            j = text.indexOf(delimiter, j);

            if (j == -1) {
                j = length;
            }

            // With keepDelimiter the delimiter is included, except in the last token, which has
            // none.
            String line = text.substring(tok, j + (j < length && keepDelimiter ? 1 : 0));

            // Adjacent delimiters give an empty token. A single space keeps it as a blank line
            // with a measurable width.
            if (line.length() == 0) {
                line += " ";
            }

            tokens.addElement(line);
            widths.addElement(new Integer(font.stringWidth(line)));
            tok = j + 1;
        }

        // Merge small lines if option and roomfor layout
        if (mergeShortTokens) {
            int prevW;

            // A merged token is checked again against the token that follows it
            for (int i = 0; i < tokens.size() - 1; ) {
                prevW = ((Integer) widths.elementAt(i)).intValue();
                next = ((Integer) widths.elementAt(i + 1)).intValue();

                // Widths are summed, not remeasured. With width 50 and tokens "ab " 20, "cd " 20
                // and "ef" 15 wide, the first two merge to 40, and 40 + 15 = 55 stays separate.
                if (prevW + next <= lineWidth) {
                    widths.setElementAt(new Integer(prevW + next), i);        // Combine widths
                    widths.removeElementAt(i + 1);                                // Remove merged width
                    String prev = (String) tokens.elementAt(i);
                    String nextStr = (String) tokens.elementAt(i + 1);
                    tokens.setElementAt(prev + nextStr, i);                    // Combine token strings
                    tokens.removeElementAt(i + 1);                            // Remove merged token
                } else {
                    i++;
                }
            }
        }

        String[] lines = new String[tokens.size()];        // put tokens in array

        for (int i = lines.length - 1; i >= 0; i--) {
            lines[i] = (String) tokens.elementAt(i);
        }

        return lines;
    }

}
