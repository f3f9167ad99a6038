package anaphor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.SimpleJavaFileObject;

/**
 * A .jaaa file, or a text made from it, handed to javac under the file's own name, so that the
 * class files and their stack traces name the .jaaa file.
 */
final class Source extends SimpleJavaFileObject {
    /** The path as given on the command line. */
    final String path;
    final String text;
    /** The anaphors of the text, in the order of their dots. */
    final List<Anaphor> anaphors = new ArrayList<>();
    /** The names of the variables that the file declares. */
    final Set<String> declared = new HashSet<>();

    Source(String path, String text) {
        super(new File(path).toURI(), Kind.SOURCE);
        this.path = path;
        this.text = text;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        return text;
    }

    /**
     * Any name suits, so that javac takes the file and its public classes whatever its name.
     */
    @Override
    public boolean isNameCompatible(String simpleName, Kind kind) {
        return true;
    }

    int line(int offset) {
        return (int) text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
    }

    int column(int offset) {
        return offset - text.lastIndexOf('\n', offset - 1);
    }
}
