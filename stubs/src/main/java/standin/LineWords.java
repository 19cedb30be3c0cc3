// Stand-in host: splits a typed input line into words. Double quotes group words with spaces
// (also inside key="value"); in quotes backslash escapes quote, backslash, n (newline) and u
// followed by four hex digits; '#' outside quotes at a word start begins a comment.
package standin;

import java.util.ArrayList;
import java.util.List;

final class LineWords {
    private LineWords() {
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    quoted = false;
                } else if (c == '\\' && i + 1 < line.length()) {
                    i = escape(line, i + 1, word);
                } else {
                    word.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else if (c == '#' && !inWord) {
                break;
            } else {
                inWord = true;
                if (c == '"') {
                    quoted = true;
                } else {
                    word.append(c);
                }
            }
        }
        if (quoted) {
            throw new LineError("unterminated quote");
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }

    /** Appends the escape starting at index (after the backslash); returns the last index used. */
    private static int escape(String line, int index, StringBuilder word) {
        char c = line.charAt(index);
        switch (c) {
            case 'n' -> word.append('\n');
            case 'u' -> {
                if (index + 4 >= line.length()) {
                    throw new LineError("bad \\u escape");
                }
                try {
                    word.append((char) Integer.parseInt(line.substring(index + 1, index + 5), 16));
                } catch (NumberFormatException e) {
                    throw new LineError("bad \\u escape");
                }
                return index + 4;
            }
            default -> word.append(c);
        }
        return index;
    }

    /** A mistake in a typed line: reported as "[error] ..." and the line is skipped. */
    static final class LineError extends RuntimeException {
        LineError(String message) {
            super(message);
        }
    }
}
