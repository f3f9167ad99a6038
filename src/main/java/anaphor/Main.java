package anaphor;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The compiler for Java with indirect anaphors: compiles .jaaa files into class files.
 * Usage: {@code java anaphor.Main -d <dir> <file>.jaaa ...}
 */
public final class Main {
    private Main() {
    }

    /**
     * Compiles the files; prints the errors to standard error and exits with 1 when there are any.
     */
    public static void main(String[] args) throws IOException {
        System.exit(compile(args, System.err) ? 0 : 1);
    }

    /**
     * Compiles the files that args name, with "-d dir" for the class files' folder, and prints
     * the errors, if any, to err. Returns whether the compile succeeded.
     */
    public static boolean compile(String[] args, PrintStream err) throws IOException {
        String directory = ".";
        List<Source> sources = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-d")) {
                directory = args[++i];
            } else {
                sources.add(new Source(args[i], Files.readString(Path.of(args[i]))));
            }
        }
        Errors errors = new Errors(sources);
        sources.forEach(source -> AnaphorScanner.scan(source, errors));
        if (errors.isEmpty() && new Anchoring(errors).run(sources)) {
            Translation.run(sources, directory, errors);
        }
        errors.print(err);
        return errors.isEmpty();
    }
}
