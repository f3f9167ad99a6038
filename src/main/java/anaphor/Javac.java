package anaphor;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.Trees;

/**
 * One run of the JDK's compiler on texts made from the .jaaa files by edits, and the way back
 * from its positions to the files.
 */
final class Javac {
    final JavacTask task;
    final Trees trees;
    private final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    private final Map<URI, Source> sources = new HashMap<>();
    private final Map<URI, Edits> edits = new HashMap<>();

    Javac(List<Source> originals, Function<Source, Edits> editor, List<String> options) {
        List<Source> files = new ArrayList<>();
        for (Source source : originals) {
            Edits fileEdits = editor.apply(source);
            files.add(new Source(source.path, fileEdits.apply(source.text)));
            sources.put(source.toUri(), source);
            edits.put(source.toUri(), fileEdits);
        }
        task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, options, null, files);
        // Before parsing, so that the trees keep their end positions.
        trees = Trees.instance(task);
    }

    /** The .jaaa file that a file of this run was made from. */
    Source source(JavaFileObject file) {
        return sources.get(file.toUri());
    }

    /** The offset in its .jaaa file of a position of this run. */
    int offset(JavaFileObject file, long position) {
        return edits.get(file.toUri()).map((int) position);
    }

    /** The offset in its .jaaa file of where a tree starts or ends. */
    int offset(CompilationUnitTree unit, Tree tree, boolean end) {
        long position = end ? trees.getSourcePositions().getEndPosition(unit, tree)
                : trees.getSourcePositions().getStartPosition(unit, tree);
        return offset(unit.getSourceFile(), position);
    }

    /** The errors that javac has found so far. */
    List<Diagnostic<? extends JavaFileObject>> errors() {
        return diagnostics.getDiagnostics().stream().filter(d -> d.getKind() == Diagnostic.Kind.ERROR).toList();
    }

    /** Adds an error at the position of one of javac's. */
    void add(Errors errors, Diagnostic<? extends JavaFileObject> error, boolean withColumn, String kind, String message) {
        errors.add(source(error.getSource()), offset(error.getSource(), error.getPosition()), withColumn, kind, message);
    }
}
