/*
 * Collects errors and computes each one's line and column when it is added. print() sorts them by
 * the file's place in the source list, then by line, and prints nothing when there are none.
 */
package anaphor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The errors of one compile, printed by file and line.
 */
final class Errors {
    private record Error(Source source, int line, int column, String text) {
    }

    private final List<Source> sources;
    private final List<Error> errors = new ArrayList<>();

    Errors(List<Source> sources) {
        this.sources = sources;
    }

    /**
     * Adds an error at an offset of a source's text; kind is "Syntactic" or "Semantic".
     */
    void add(Source source, int offset, boolean withColumn, String kind, String message) {
        // A column of 0 stands for none, and print() then omits it; the lines after the first in a
        // message are indented to match.
        errors.add(new Error(source, source.line(offset), withColumn ? source.column(offset) : 0,
                "  " + kind + " Error: " + message.replace("\n", "\n  ")));
    }

    boolean isEmpty() {
        return errors.isEmpty();
    }

    void print(PrintStream out) {
        if (errors.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder("Errors:\n");
        // The sort is stable, so errors on the same line keep the order in which they were added.
        errors.stream().sorted(Comparator.comparingInt((Error e) -> sources.indexOf(e.source)).thenComparingInt(Error::line))
                .forEach(e -> text.append(e.source.path).append(':').append(e.line)
                        .append(e.column > 0 ? "," + e.column : "").append(":\n").append(e.text).append('\n'));
        out.print(text);
        out.flush();
    }
}
