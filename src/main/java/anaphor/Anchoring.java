/*
 * Passes 2 and 3. run() parses a probe text in which each anaphor is written as a cast of null to
 * its name, and reports javac's parse errors as syntactic; it stops if there are any. Otherwise it
 * attributes the trees. find() then matches each anaphor to its probe tree by dot offset and
 * records the file's declared names. anchor() resolves the anaphor's type, climbs to its enclosing
 * statement, and collects suitable candidates from the two statements before it in the same block.
 * It stores the single suitable anchor's field, local type and Anchor on the anaphor, or else
 * reports that there is none or that there are several. run() sets javac, which every other
 * instance method uses, so run() must come first.
 */
package anaphor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ReferenceType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import com.sun.source.tree.AssignmentTree;
import com.sun.source.tree.BlockTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionStatementTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.ParenthesizedTree;
import com.sun.source.tree.StatementTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.TypeCastTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

/**
 * Passes 2 and 3: a probe, where each anaphor stands as a cast of null to its name, gives the
 * anaphors their types and trees; then each anaphor is anchored in the two statements before
 * its own.
 */
final class Anchoring {
    /** A suitable anchor: its tree, the field that the anaphor stands for ("" for Type 1), its statement. */
    private record Suitable(TreePath path, String field, StatementTree statement) {
    }

    private final Errors errors;
    private Javac javac;
    /**
     * Shared by all anaphors of one run: a second anaphor in a statement that already holds one is
     * reported as "not found".
     */
    private final Set<Tree> statementsWithAnaphor = new HashSet<>();

    Anchoring(Errors errors) {
        this.errors = errors;
    }

    /**
     * Anchors the anaphors of the sources; returns false when javac finds a syntactic error.
     */
    boolean run(List<Source> sources) throws IOException {
        javac = new Javac(sources, Anchoring::probe, List.of("-proc:none"));
        Iterable<? extends CompilationUnitTree> units = javac.task.parse();
        // At this point only parse diagnostics exist, and each one is mapped back to its .jaaa
        // offset.
        for (Diagnostic<? extends JavaFileObject> error : javac.errors()) {
            javac.add(errors, error, true, "Syntactic", error.getMessage(Locale.ROOT));
        }
        if (!errors.isEmpty()) {
            return false;
        }
        // Attribution gives the trees types for getTypeMirror; javac's semantic errors in the
        // probe are not reported.
        javac.task.analyze();
        Map<Anaphor, TreePath> paths = new HashMap<>();
        for (CompilationUnitTree unit : units) {
            find(unit, paths);
        }
        for (Source source : sources) {
            for (Anaphor anaphor : source.anaphors) {
                // An anaphor with no matching probe tree keeps a null anchor and type.
                if (paths.containsKey(anaphor)) {
                    anchor(anaphor, paths.get(anaphor));
                }
            }
        }
        return true;
    }

    private static Edits probe(Source source) {
        Edits edits = new Edits();
        for (Anaphor anaphor : source.anaphors) {
            // For example ".Inner.s" becomes "((Inner.s)null)", so findType can shorten the name
            // to reach a type.
            edits.add(anaphor.dot, anaphor.end, 0, "((" + anaphor.name() + ")null)");
        }
        return edits;
    }

    /** Finds the probe's tree of each anaphor, and the names of the variables that the file declares. */
    private void find(CompilationUnitTree unit, Map<Anaphor, TreePath> paths) {
        Source source = javac.source(unit.getSourceFile());
        Map<Integer, Anaphor> byDot = new HashMap<>();
        // Keyed by dot, because the probe's outer parenthesis starts at the edit's start, and
        // Edits.map sends any offset inside an edit's text to that start.
        source.anaphors.forEach(anaphor -> byDot.put(anaphor.dot, anaphor));
        new TreePathScanner<Void, Void>() {
            @Override
            public Void visitParenthesized(ParenthesizedTree node, Void unused) {
                // Removed, so each anaphor matches one tree; returning null stops the scan from
                // entering the probe's cast.
                Anaphor anaphor = byDot.remove(javac.offset(unit, node, false));
                if (anaphor != null) {
                    paths.put(anaphor, getCurrentPath());
                    return null;
                }
                return super.visitParenthesized(node, unused);
            }

            @Override
            public Void visitVariable(VariableTree node, Void unused) {
                // Fields, parameters and locals are all recorded, so that freeName can avoid every
                // one of them.
                source.declared.add(node.getName().toString());
                return super.visitVariable(node, unused);
            }
        }.scan(unit, null);
    }

    private void anchor(Anaphor anaphor, TreePath path) {
        // Left unanchored when no prefix names a type, or when an anaphor whose name is all type,
        // such as ".Integer", is the left side of an assignment.
        if (!findType(anaphor, path) || path.getParentPath().getLeaf() instanceof AssignmentTree assignment
                && assignment.getVariable() == path.getLeaf() && anaphor.typeEnd == anaphor.end) {
            return;
        }
        TreePath statement = path;
        // Climbs until the parent is a block. When no block encloses the anaphor, the climb
        // reaches the compilation unit, whose parent is null, and the search then finds no
        // candidates.
        while (statement.getParentPath() != null && !(statement.getParentPath().getLeaf() instanceof BlockTree)) {
            statement = statement.getParentPath();
        }
        if (statement.getParentPath() != null && !statementsWithAnaphor.add(statement.getLeaf())) {
            errors.add(anaphor.source, anaphor.dot, true, "Semantic", anaphor.head() + " not found");
            return;
        }
        List<Suitable> suitable = suitable(anaphor, statement);
        String cannot = "Cannot anchor indirect anaphor " + anaphor.head() + ": ";
        if (suitable.isEmpty()) {
            errors.add(anaphor.source, anaphor.dot, false, "Semantic", cannot + "no suitable anchor found");
        } else if (suitable.size() > 1) {
            StringBuilder message = new StringBuilder(cannot + "more than 1 suitable anchor:");
            // Each anchor goes on its own line; Errors indents the lines that follow the first.
            suitable.forEach(s -> message.append('\n').append(describe(s.path)));
            errors.add(anaphor.source, anaphor.dot, false, "Semantic", message.toString());
        } else {
            Suitable anchor = suitable.get(0);
            CompilationUnitTree unit = path.getCompilationUnit();
            Tree leaf = anchor.path.getLeaf();
            anaphor.field = anchor.field.isEmpty() ? null : anchor.field;
            // For Type 1, the local has the anaphor's written type; for Type 2, it has the
            // candidate's type as javac prints it.
            anaphor.localType = anchor.field.isEmpty() ? anaphor.typeName() : javac.trees.getTypeMirror(anchor.path).toString();
            // A declaration is anchored by its name, with zero offsets. Any other anchor keeps its
            // expression's and statement's .jaaa offsets. whole records whether the expression is
            // an expression statement on its own.
            anaphor.anchor = leaf instanceof VariableTree variable
                    ? new Anchor(variable.getName().toString(), 0, 0, 0, false)
                    : new Anchor(null, javac.offset(unit, leaf, false), javac.offset(unit, leaf, true),
                            javac.offset(unit, anchor.statement, false),
                            anchor.path.getParentPath().getLeaf() instanceof ExpressionStatementTree);
        }
    }

    /**
     * Gives the anaphor the type that the longest prefix of its name names; false when none does.
     */
    private boolean findType(Anaphor anaphor, TreePath path) {
        CompilationUnitTree unit = path.getCompilationUnit();
        // The probe is (( name )null), and this takes the cast's type tree.
        Tree name = ((TypeCastTree) ((ParenthesizedTree) path.getLeaf()).getExpression()).getType();
        // Tries the whole name, then drops its last selected part each time, so for ".Inner.s" it
        // tries Inner.s and then Inner.
        for (;;) {
            TypeMirror type = javac.trees.getTypeMirror(new TreePath(path, name));
            if (type != null && type.getKind() == TypeKind.DECLARED) {
                anaphor.type = type;
                // The probe's "((" stands where the anaphor's dot was.
                anaphor.typeEnd = anaphor.dot - 1 + (int) (javac.trees.getSourcePositions().getEndPosition(unit, name)
                        - javac.trees.getSourcePositions().getStartPosition(unit, path.getLeaf()));
                return true;
            } else if (name instanceof MemberSelectTree select) {
                name = select.getExpression();
            } else {
                return false;
            }
        }
    }

    /**
     * The candidates that suit the anaphor in the two statements before its own statement in
     * their block, in source order.
     */
    private List<Suitable> suitable(Anaphor anaphor, TreePath statement) {
        List<Suitable> suitable = new ArrayList<>();
        TreePath block = statement.getParentPath();
        // Without an enclosing block there are no statements before, and so no candidates.
        List<? extends StatementTree> statements = block == null ? List.of() : ((BlockTree) block.getLeaf()).getStatements();
        int taken = 0;
        // Walks back from the anaphor's statement and counts only real statements, at most two.
        for (int i = statements.indexOf(statement.getLeaf()) - 1; i >= 0 && taken < 2; i--) {
            StatementTree before = statements.get(i);
            if (javac.trees.getSourcePositions().getEndPosition(statement.getCompilationUnit(), before) < 0) {
                continue; // synthetic, such as an implicit super()
            }
            taken++;
            for (TreePath candidate : Candidates.in(new TreePath(block, before))) {
                String field = field(javac.trees.getTypeMirror(candidate), anaphor.type);
                if (field != null) {
                    suitable.add(new Suitable(candidate, field, before));
                }
            }
        }
        // Candidates were gathered from the nearer statement first; sorting by position lists them
        // in source order.
        suitable.sort(Comparator.comparingInt(s -> position(s.path)));
        return suitable;
    }

    /**
     * How a candidate of type candidate suits an anaphor of type type: "" when it is its value
     * (Type 1), the name of its one public non-static field of that type (Type 2), else null.
     */
    private String field(TypeMirror candidate, TypeMirror type) {
        // Type 1 needs a reference type, not an error type, that can be assigned to the anaphor's
        // type; primitives never qualify.
        if (candidate instanceof ReferenceType && candidate.getKind() != TypeKind.ERROR
                && javac.task.getTypes().isAssignable(candidate, type)) {
            return "";
        }
        if (candidate.getKind() != TypeKind.DECLARED) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        TypeElement element = (TypeElement) javac.task.getTypes().asElement(candidate);
        // getAllMembers includes inherited fields, and asMemberOf applies the type arguments, so a
        // field T value of a Box<Integer> counts as Integer.
        for (Element member : javac.task.getElements().getAllMembers(element)) {
            if (member.getKind() == ElementKind.FIELD && member.getModifiers().contains(Modifier.PUBLIC)
                    && !member.getModifiers().contains(Modifier.STATIC) && javac.task.getTypes()
                            .isAssignable(javac.task.getTypes().asMemberOf((DeclaredType) candidate, member), type)) {
                fields.add(member.getSimpleName().toString());
            }
        }
        // Zero fields, or more than one, makes the candidate unsuitable.
        return fields.size() == 1 ? fields.get(0) : null;
    }

    /** Where an anchor starts in its file: for a method invocation, at the method's name. */
    private int position(TreePath anchor) {
        CompilationUnitTree unit = anchor.getCompilationUnit();
        if (anchor.getLeaf() instanceof MethodInvocationTree invocation) {
            ExpressionTree method = invocation.getMethodSelect();
            String name = method instanceof MemberSelectTree select ? select.getIdentifier().toString() : method.toString();
            // An invocation's tree starts at its receiver, so the name's start is taken as the
            // select's end minus the name's length; for example, "list.get" ending at 20 gives 17.
            return javac.offset(unit, method, true) - name.length();
        }
        return javac.offset(unit, anchor.getLeaf(), false);
    }

    /** "line L:C: anchor in statement", the statement being the nearest one around the anchor. */
    private String describe(TreePath anchor) {
        CompilationUnitTree unit = anchor.getCompilationUnit();
        Source source = javac.source(unit.getSourceFile());
        int start = position(anchor);
        TreePath around = anchor.getParentPath();
        // Climbs to the nearest enclosing statement; candidates always come from inside a
        // statement.
        while (!(around.getLeaf() instanceof StatementTree)) {
            around = around.getParentPath();
        }
        return "line " + source.line(start) + ":" + source.column(start) + ": "
                + source.text.substring(start, javac.offset(unit, anchor.getLeaf(), true)) + " in "
                + reindent(source.text.substring(javac.offset(unit, around.getLeaf(), false), javac.offset(unit, around.getLeaf(), true)));
    }

    /** The text with its lines indented two spaces per block level. */
    private static String reindent(String text) {
        StringBuilder out = new StringBuilder();
        int depth = 0;
        // Each stripped line is indented by the depth before it, one level less when it starts
        // with '}'; for example "{", "x();", "}" get 0, 1 and 0 levels.
        for (String line : text.split("\n")) {
            line = line.strip();
            int closing = line.startsWith("}") ? 1 : 0;
            out.append('\n').append("  ".repeat(Math.max(depth - closing, 0))).append(line);
            depth += line.chars().filter(c -> c == '{').count() - line.chars().filter(c -> c == '}').count();
        }
        // Drops the leading newline.
        return out.substring(1);
    }
}
