package anaphor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.LambdaExpressionTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.ReturnTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

/**
 * Pass 4: turns the anaphors into Java on the lines where they stand, compiles that with javac,
 * reports javac's errors as the .jaaa file's, and writes class files only when there is no error.
 */
final class Translation {
    private static final Pattern VARIABLE = Pattern.compile("symbol: +variable (\\S+)");

    private Translation() {
    }

    static void run(List<Source> sources, String directory, Errors errors) throws IOException {
        new File(directory).mkdirs();
        Javac javac = new Javac(sources, Translation::translate, List.of("-proc:none", "-d", directory));
        Map<URI, CompilationUnitTree> units = new HashMap<>();
        javac.task.parse().forEach(unit -> units.put(unit.getSourceFile().toUri(), unit));
        javac.task.analyze();
        for (Diagnostic<? extends JavaFileObject> error : javac.errors()) {
            String message = error.getMessage(Locale.ROOT);
            Matcher variable = VARIABLE.matcher(message);
            boolean notFound = error.getCode().equals("compiler.err.cant.resolve.location") && variable.find();
            if (notFound) {
                message = "no field named " + variable.group(1);
            } else if (error.getCode().equals("compiler.err.unexpected.type")) {
                message = "left hand side is not a variable";
            } else if (error.getCode().equals("compiler.err.prob.found.req")) {
                message = returnMismatch(javac, units.get(error.getSource().toUri()), error.getPosition(), message);
            }
            javac.add(errors, error, notFound, "Semantic", message);
        }
        if (errors.isEmpty()) {
            javac.task.generate();
        }
    }

    /**
     * The edits that make Java of a .jaaa file: an anaphor becomes its anchor's variable or a
     * generated local that its anchor sets, or a cast of null to its type when it is not anchored.
     */
    private static Edits translate(Source source) {
        Edits edits = new Edits();
        Map<Anchor, String> locals = new HashMap<>();
        for (Anaphor anaphor : source.anaphors) {
            Anchor anchor = anaphor.anchor;
            String field = anaphor.field == null ? "" : "." + anaphor.field;
            if (anchor == null) {
                edits.add(anaphor.dot, anaphor.end, 2, "((" + (anaphor.type == null ? anaphor.name() : anaphor.typeName()) + ")null)");
            } else if (anchor.variable() != null) {
                edits.add(anaphor.dot, anaphor.typeEnd, 2, anchor.variable() + field);
            } else {
                String local = locals.get(anchor);
                if (local == null) {
                    local = freeName(source);
                    locals.put(anchor, local);
                    edits.add(anchor.statement(), anchor.statement(), 0, anaphor.localType + " " + local + " = null; ");
                    edits.add(anchor.start(), anchor.start(), 1, anchor.whole() ? local + " = " : "(" + local + " = ");
                    if (!anchor.whole()) {
                        edits.add(anchor.end(), anchor.end(), 1, ")");
                    }
                }
                edits.add(anaphor.dot, anaphor.typeEnd, 2, local + field);
            }
        }
        return edits;
    }

    /** $anchor$N with the smallest N that names no variable of the file and no other generated local. */
    private static String freeName(Source source) {
        int n = 0;
        while (source.declared.contains("$anchor$" + n)) {
            n++;
        }
        source.declared.add("$anchor$" + n);
        return "$anchor$" + n;
    }

    /**
     * For a value of the wrong type in a method's return statement, the message that names the
     * method's return type and the value's type; else the message as it is.
     */
    private static String returnMismatch(Javac javac, CompilationUnitTree unit, long position, String message) {
        TreePath[] found = new TreePath[1];
        new TreePathScanner<Void, Void>() {
            @Override
            public Void visitReturn(ReturnTree node, Void unused) {
                ExpressionTree value = node.getExpression();
                if (value != null && javac.trees.getSourcePositions().getStartPosition(unit, value) <= position
                        && position < javac.trees.getSourcePositions().getEndPosition(unit, value)) {
                    found[0] = new TreePath(getCurrentPath(), value);
                }
                return super.visitReturn(node, unused);
            }
        }.scan(unit, null);
        TreePath method = found[0];
        while (method != null && !(method.getLeaf() instanceof MethodTree || method.getLeaf() instanceof LambdaExpressionTree)) {
            method = method.getParentPath();
        }
        if (method == null || !(method.getLeaf() instanceof MethodTree)) {
            return message;
        }
        // A value that fails the check has an error type; a cast's type still names it.
        Tree value = found[0].getLeaf();
        while (value instanceof ParenthesizedTree parenthesized) {
            value = parenthesized.getExpression();
        }
        TypeMirror type = javac.trees.getTypeMirror(new TreePath(found[0], value instanceof TypeCastTree cast ? cast.getType() : value));
        return type.getKind() == TypeKind.ERROR ? message : "return value must be an instance of "
                + ((ExecutableElement) javac.trees.getElement(method)).getReturnType() + " which " + type + " is not";
    }
}
