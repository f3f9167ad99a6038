/*
 * Pass 1 reads the raw text once, token by token, keeping in afterValue whether the last token
 * could end an expression. A dot followed by an identifier start, where no such token comes before
 * it, begins an anaphor. anaphor() then reads the anaphor's name and type arguments, records it on
 * the source, and returns where scanning goes on. Comments and quoted literals are skipped whole,
 * so dots inside them are never read. Keywords used as names and a following empty [] pair are
 * reported as syntactic errors.
 */
package anaphor;

import java.util.Set;

/**
 * Pass 1: finds the anaphors of a text, skipping comments, string and char literals. A dot starts
 * an anaphor where the token before it cannot end an expression.
 */
final class AnaphorScanner {
    /**
     * Except for those in VALUES, these words mean that the next dot starts an anaphor, and they
     * also end an anaphor's dotted name.
     */
    private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case",
            "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends",
            "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int",
            "interface", "long", "native", "new", "package", "private", "protected", "public", "return", "short",
            "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try",
            "void", "volatile", "while", "true", "false", "null");
    /** The keywords that can end an expression. */
    private static final Set<String> VALUES = Set.of("this", "super", "class", "null", "true", "false");

    private AnaphorScanner() {
    }

    /**
     * Adds the anaphors of the source to it, and its syntactic errors to errors.
     */
    static void scan(Source source, Errors errors) {
        String text = source.text;
        // Starts false, so a dot at the very start of the text can begin an anaphor.
        boolean afterValue = false;
        for (int i = 0; i < text.length();) {
            char c = text.charAt(i);
            int start = i++;
            if (Character.isWhitespace(c)) {
                continue;
            } else if (text.startsWith("//", start)) {
                i = skipPast(text, "\n", start);
            } else if (text.startsWith("/*", start)) {
                i = skipPast(text, "*/", start + 2);
            } else if (c == '"' || c == '\'') {
                i = skipQuoted(text, start);
                // A literal is a value, so in "a".length the dot is an access, not an anaphor.
                afterValue = true;
            } else if (Character.isJavaIdentifierPart(c)) {
                i = word(text, start);
                String word = text.substring(start, i);
                // For example "x" gives true, so "x.y" is an access; "return" gives false, so
                // "return .Integer" starts an anaphor; "this" gives true.
                afterValue = !KEYWORDS.contains(word) || VALUES.contains(word);
            } else if (text.startsWith("...", start)) {
                // Checked before the single-dot case, so varargs "..." never starts an anaphor.
                i = start + 3;
                afterValue = false;
            } else if (c == '.' && !afterValue && i < text.length() && Character.isJavaIdentifierStart(text.charAt(i))) {
                i = anaphor(source, start, errors);
                afterValue = true;
            } else {
                // Of the other characters, only ')' and ']' end an expression: "(x).y" is an
                // access, while "(.Y" starts an anaphor.
                afterValue = c == ')' || c == ']';
            }
        }
    }

    /**
     * Reads the anaphor at dot, adds it to the source and returns its end: a name up to a method's
     * name, then type arguments.
     */
    private static int anaphor(Source source, int dot, Errors errors) {
        String text = source.text;
        int end = word(text, dot + 1);
        String first = text.substring(dot + 1, end);
        // A keyword such as ".class" is reported at its word; scanning resumes after it, and no
        // anaphor is added.
        if (KEYWORDS.contains(first)) {
            errors.add(source, dot + 1, true, "Syntactic", "unexpected token \"" + first + "\"");
            return end;
        }
        // Extends the name through ".Inner.s". It stops before a keyword or before a word that is
        // followed by '(', so ".Foo.bar()" takes only Foo and leaves .bar( as a call.
        while (text.startsWith(".", end) && end + 1 < text.length() && Character.isJavaIdentifierStart(text.charAt(end + 1))) {
            int next = word(text, end + 1);
            if (KEYWORDS.contains(text.substring(end + 1, next)) || text.startsWith("(", skipSpaces(text, next))) {
                break;
            }
            end = next;
        }
        end = typeArguments(text, end);
        int open = skipSpaces(text, end);
        int close = skipSpaces(text, open + 1);
        // An empty "[ ]" after the name is reported at its ']', and the anaphor is still added.
        if (text.startsWith("[", open) && text.startsWith("]", close)) {
            errors.add(source, close, true, "Syntactic", "unexpected token \"]\"");
        }
        source.anaphors.add(new Anaphor(source, dot, end));
        return end;
    }

    /** The end of type arguments that start at start, or start when there are none. */
    private static int typeArguments(String text, int start) {
        int depth = 0;
        // Runs only when start holds '<'. depth counts nested brackets, and the loop returns just
        // past the '>' that closes the first one, as in "<Map<K, V>>". Any other character, such
        // as ';' in ".a < b;", means there are no type arguments.
        for (int i = start; text.startsWith("<", start) && i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>' && --depth == 0) {
                return i + 1;
            } else if (c != '>' && !Character.isJavaIdentifierPart(c) && !Character.isWhitespace(c) && ".,?[]".indexOf(c) < 0) {
                break;
            }
        }
        return start;
    }

    /**
     * The end of the identifier that starts at i, or i itself when none starts there.
     */
    private static int word(String text, int i) {
        while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int skipSpaces(String text, int i) {
        while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static int skipPast(String text, String end, int from) {
        int i = text.indexOf(end, from);
        // When the terminator is missing, this returns the text's end, so the rest of the text is
        // skipped.
        return i < 0 ? text.length() : i + end.length();
    }

    private static int skipQuoted(String text, int start) {
        int i = start + 1;
        while (i < text.length() && text.charAt(i) != text.charAt(start) && text.charAt(i) != '\n') {
            // A backslash skips two characters, so an escaped quote does not end the literal; an
            // unclosed literal stops at the newline.
            i += text.charAt(i) == '\\' ? 2 : 1;
        }
        // Capped, because a trailing backslash can step i past the end.
        return Math.min(i + 1, text.length());
    }
}
