package anaphor;

import java.util.ArrayList;
import java.util.List;

import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

/**
 * The candidate anchors in a statement, at any depth: method invocations, class instance
 * creations and local variable declarations. A declaration's initializer is the same object as
 * the declared variable, and the arguments of this(...) and super(...) are never candidates.
 */
final class Candidates extends TreePathScanner<Void, Void> {
    private final List<TreePath> found = new ArrayList<>();
    private Tree initializer;

    static List<TreePath> in(TreePath statement) {
        Candidates candidates = new Candidates();
        candidates.scan(statement, null);
        return candidates.found;
    }

    @Override
    public Void visitMethodInvocation(MethodInvocationTree node, Void unused) {
        String name = node.getMethodSelect().toString();
        if (name.equals("this") || name.equals("super")) {
            return null;
        }
        add(node);
        return super.visitMethodInvocation(node, unused);
    }

    @Override
    public Void visitNewClass(NewClassTree node, Void unused) {
        add(node);
        return super.visitNewClass(node, unused);
    }

    @Override
    public Void visitVariable(VariableTree node, Void unused) {
        add(node);
        initializer = node.getInitializer();
        return super.visitVariable(node, unused);
    }

    private void add(Tree node) {
        if (node != initializer) {
            found.add(getCurrentPath());
        }
    }
}
