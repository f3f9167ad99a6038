package tests;

import java.util.Vector;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test names a case directory under getTestDir(). The case number shows up in the expected
 * error paths; for example, case 2 reports from tests/general/test02/Test02.jaaa. An expected
 * error text starts with "Errors:\n". Each error then adds a "path:line:" line and a message line
 * indented by two spaces, and every line ends with a newline.
 */
public class General extends TestsContainer
{
    @Override
	protected String getTestDir() {
		// Uses a literal "/", matching the "/" separators in the expected error paths below.
		return "tests/general/";
	}
	@Override
	protected String getTestPackage() {
		return "general";
	}

    /**
     * An indirect anaphor must refer to a type or a typed expression.
     */
    @Test
    public void test02NoLiterals() throws Exception {
        // Semantic errors give only the line ("Test02.jaaa:6:"). Syntactic errors, as in test11
        // and test18, add a column ("6,48").
        String expectedErrors = "Errors:\n"
                + "tests/general/test02/Test02.jaaa:6:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Class: no suitable anchor found\n";
        runNegativeTest(2, "Literals should not work as anchors",expectedErrors);
    }

    /**
     * An indirect anaphor must refer to a type or a non-void expression.
     */
    @Test
    public void test03NoVoidMethodAccess() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test03/Test03.jaaa:8:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .System: no suitable anchor found\n";
        runNegativeTest(3, "MethodAccess to methods returning void should not work as anchors",expectedErrors);
    }

    /**
     * An indirect anaphor must refer to a type or an expression of
     * type reference.
     */
    @Test
    public void test04NoPrimitiveAnchor() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test04/Test04.jaaa:8:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Long: no suitable anchor found\n";
        runNegativeTest(4, "Expressions with primitive result should not work as anchors",expectedErrors);
    }

    /**
     * The arguments of an explicit constructor invocation must not
     * be considered as possible anchors.
     */
    @Test
    public void test05NoArgumentOfExplicitConstructorInvocationAsAnchor() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test05/Test05.jaaa:11:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(5, "Arguments of explicit constructor invocations should not work as anchors",expectedErrors);
    }

    /**
     * Method parameters must not work as anchor.
     */
    @Test
    public void test06NoParameterAsAnchor() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test06/Test06.jaaa:7:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(6, "Method parameters should not work as anchors",expectedErrors);
    }

    /**
     * An anaphor must not be a cataphor.
     */
    @Test
    public void test07NotCataphoric() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test07/Test07.jaaa:5:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(7, "Anaphors cannot be cataphors",expectedErrors);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Integer.
     */
    @Test
    public void test10IAWithTypeInteger() throws Exception {
        // The int argument 10 is both the case number and the expected value.
        runPositiveTestAndAssertEquals(10,".Integer should work as indirect anaphor","Wrong IA value",10);
    }

    /**
     * An indirect anaphor must not be allowed to be a pronoun that
     * refers to an anchor expression of type long.
     */
    @Test
    public void test11NoPrimitiveIA() throws Exception {
        // Rejection happens in the parser. The message is a syntactic error at column 48 of line
        // 6, where "long" appears, not an anchoring failure.
        String expectedErrors = "Errors:\n"
                + "tests/general/test11/Test11.jaaa:6,48:\n"
                + "  Syntactic Error: unexpected token \"long\"\n";
        runNegativeTest(11,"Primitive types cannot be used in indirect anaphors",expectedErrors);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Integer.
     */
    @Test
    public void test12IAWithTypeJavaLangInteger() throws Exception {
        runPositiveTestAndAssertEquals(12,".java.lang.Integer should work as indirect anaphor","Wrong IA value",12);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Vector.
     */
    @Test
    public void test13IAWithTypeJavaUtilVector() throws Exception {
        // Vector.equals follows the List contract, so an empty Vector matches any empty List the
        // case returns, whatever its element type.
        runPositiveTestAndAssertEquals(13,".java.util.Vector should work as indirect anaphor","Wrong IA value",new Vector());
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Vector when the type Vector has
     * been imported.
     */
    @Test
    public void test14IAWithImportedTypeVector() throws Exception {
        runPositiveTestAndAssertEquals(14,".Vector should work as indirect anaphor when Vector has been imported","Wrong IA value",new Vector());
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Vector<String>.
     */
    @Test
    public void test15IAWithImportedTypeVectorWithTypeParameterString() throws Exception {
        // The type argument String is erased at run time, so a raw empty Vector is an equal
        // expected value.
        runPositiveTestAndAssertEquals(15,".Vector<String> should work as indirect anaphor","Wrong IS value",new Vector());
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of type Vector<String>.
     */
    @Test
    public void test16IAWithTypeJavaUtilVectorWithTypeParameterString() throws Exception {
        runPositiveTestAndAssertEquals(16,".java.util.Vector<String> should work as indirect anaphor","Wrong IS value",new Vector());
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of the same class as the indirect
     * anaphor's line of code.
     */
    @Test
    public void test17aIAWithTypeOfSameClass() throws Exception {
        // Case ids with a letter suffix such as "17a" are passed as strings.
        Object result = runPositiveTest("17a","The same class should work as indirect anaphor");
        // assertEquals uses equals(), and Object.equals is identity. A fresh instance therefore
        // matches the result only if the test class defines its own equals.
        Assert.assertEquals("Wrong IS value",
                newInstanceOfTestClass("17a"), result);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of the enclosing class as the indirect
     * anaphor's line of code.
     */
    @Test
    public void test17bIAWithTypeOfEnclosingClass() throws Exception {
        Object result = runPositiveTest("17b","The enclosing class should work as indirect anaphor");
        Assert.assertEquals("Wrong IS value",
                newInstanceOfTestClass("17b"), result);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of an inner class of the class of the
     * indirect anaphor's line of code.
     */
    @Test
    public void test17cIAWithTypeOfInnerClass() throws Exception {
        Object result = runPositiveTest("17c","The inner class should work as indirect anaphor");
        // The binary name uses $ for the nested class. newInstance needs a no-argument
        // constructor, which a non-static inner class lacks because its constructor takes the
        // enclosing instance, so Inner has to be a static nested class here.
        Assert.assertEquals("Wrong IS value",
        		getTestClassLoader().loadClass("tests.general.test17c.Test17c$Inner").newInstance(), result);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an anchor expression of a type different from that of the
     * class of the indirect anaphor's line of code but defined in the
     * same file.
     */
    @Test
    public void test17dIAWithTypeDefinedInSameFile() throws Exception {
        Object result = runPositiveTest("17d","Type from same file should work as indirect anaphor");
        // Other is a separate top-level type in Test17d's file, so its binary name has no $ part.
        Assert.assertEquals("Wrong IS value",
        		getTestClassLoader().loadClass("tests.general.test17d.Other").newInstance(), result);
    }

    /**
     * Indirect anaphors using array types are not supported yet and
     * must be rejected with a syntax error.
     */
    @Test
    public void test18IAWithArrayType() throws Exception {
        // Column 22 points at the "]" of the array brackets, so the parser rejects array types
        // before any anchoring is tried.
        String expectedErrors = "Errors:\n"
                + "tests/general/test18/Test18.jaaa:6,22:\n"
                + "  Syntactic Error: unexpected token \"]\"\n";
        runNegativeTest(18,"Indirect anaphors cannot yet use array types",expectedErrors);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that
     * refers to an anchor expression of a parameterized type.
     */
    @Test
    public void test19aIAWithParameterizedType() throws Exception {
        runPositiveTestAndAssertEquals("19a","Parameterized Types should work as IAs","Wrong IA value",0);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that
     * refers to an anchor expression of a type unknown in the code.
     */
    public void test19bIAWithUnknownType() throws Exception {
    }

    /**
     * Indirect anaphor that would have referred to two different
     * anchors with type Integer must not be accepted.
     */
    @Test
    public void test20ReferentialUnambiguityWRTReturnTypes() throws Exception {
        // The anaphor is on line 7. Both candidates, on lines 5 and 6, lie within the two
        // preceding statements (see test31) and both return Integer, so anchoring is refused
        // instead of picking one. Each candidate is listed as "line L:C: expression in statement".
        String expectedErrors = "Errors:\n"
                + "tests/general/test20/Test20.jaaa:7:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: more than 1 suitable anchor:\n"
                + "  line 5:15: decode(\"0\") in Integer.decode(\"0\");\n"
                + "  line 6:15: decode(\"9\") in Integer.decode(\"9\");\n";
        runNegativeTest(20,"Referential unambiguity wrt. return types expected",expectedErrors);
    }

    /**
     * Anchor expressions in the same statement of an indirect anaphor
     * must be ignored.
     */
    @Test
    public void test30IgnoreExpressionsInSameStatement() throws Exception {
        // An anchor inside the anaphor's own statement is skipped, so this ends with the no-anchor
        // message instead of resolving.
        String expectedErrors = "Errors:\n"
                + "tests/general/test30/Test30.jaaa:7:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .PrintStream: no suitable anchor found\n";
        runNegativeTest(30,"Expressions in same statement as indirect anaphor must be ignored",expectedErrors);
    }

    /**
     * Anchor expressions that are not in the two statements
     * preceeding the indirect anaphor must be ignored.
     */
    @Test
    public void test31IgnoreExpressionInThirdLastVariableDeclaration() throws Exception {
        // The anaphor is on line 10. An anchor three statements back lies outside the window of
        // two preceding statements.
        String expectedErrors = "Errors:\n"
                + "tests/general/test31/Test31.jaaa:10:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(31,"Expressions farther than two statements ahead must be ignored",expectedErrors);
    }

    /**
     * The anchor expression in the second last statement of an
     * indirect anaphor must be used as anchor.
     */
    @Test
    public void test32AnchorToExpressionInSecondLastStatement() throws Exception {
        // Compared by equals, so the expected sentence must match the case's output character for
        // character.
        runPositiveTestAndAssertEquals(32,"Should have anchored to expression in second last statement","Wrong IA value",
                "The system knowns 5 pieces of meat.");
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to a direct superclass of the anchor expression type required
     * by the indirect anaphor type.
     */
    @Test
    public void test40IAWithDirectSuperclassOfAnchorType() throws Exception {
        runPositiveTestAndAssertEquals(40,"Direct superclass of anchor should work as indirect anaphor","Wrong IA value",40);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an indirect superclass of the anchor expression type required
     * by the indirect anaphor type.
     */
    @Test
    public void test41IAWithIndirectSuperclassOfAnchorType() throws Exception {
        runPositiveTestAndAssertEquals(41,"Indirect superclass of anchor should work as indirect anaphor","Wrong IA value",41);
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an implementor of the interface type required by the
     * indirect anaphor type.
     */
    @Test
    public void test42IAWithInterfaceImplementedByAnchorType() throws Exception {
        runPositiveTestAndAssertEquals(42,"Interface implemented by anchor should work as indirect anaphor","Wrong IA value","42");
    }

    /**
     * An indirect anaphor must be allowed to be a pronoun that refers
     * to an interface implemented by a superclass of the anchor type.
     */
    @Test
    public void test43IAWithInterfaceImplementedBySuperclassOfAnchorType() throws Exception {
        runPositiveTestAndAssertEquals(43,"Interface implemented by superclass of anchor should work as indirect anaphor","Wrong IA value","43");
    }

    /**
     * An indirect anaphor must not be allowed to be a pronoun that
     * refers to an extended class of the anchor type.
     */
    @Test
    public void test44IAWithSubclassOfAnchorType() throws Exception {
        // Compatibility only runs one way. The anchor type may be the anaphor type's subclass or
        // implementor (tests 40 to 43), never its superclass or sibling (tests 44 and 45).
        String expectedErrors = "Errors:\n"
                + "tests/general/test44/Test44.jaaa:8:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .SubclassOfCN: no suitable anchor found\n";
        runNegativeTest(44,"Subclass of anchor type should not work as IA",expectedErrors);
    }

    /**
     * An indirect anaphor must not be allowed to be a pronoun that
     * refers to a sibling of the anchor type required by the indirect
     * anaphor.
     */
    @Test
    public void test45IAWithSiblingOfAnchorType() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test45/Test45.jaaa:6:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Long: no suitable anchor found\n";
        runNegativeTest(45,"Subclass of anchor type should not work as IA",expectedErrors);
    }

    /**
     * Anchoring must have failed when in a Type 1 IA the anchor type
     * is not implemented in any of the anchors in the preceding
     * lines.
     */
    @Test
    public void test50Type1IANotAnchoredForLackOfAnchors() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/general/test50/Test50.jaaa:5:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(50,"Anchoring should have failed",expectedErrors);
    }

    /**
     * Anchoring must have worked when in a Type 1 IA the anchor type
     * is implemented in a single anchor in the preceding lines.
     */
    @Test
    public void test51Type1IAAnchoredInSingleAnchor() throws Exception {
        runPositiveTestAndAssertEquals(51,"Anchoring should have worked","Wrong IA value",51);
    }

    /**
     * A second anchor that suits the indirect anaphor must have been
     * used.
     */
    @Test
    public void test52TwoType1IAsAnchoredInOneAnchor() throws Exception {
        runPositiveTestAndAssertEquals(52, "Should have anchored the expression","Wrong IA value",52);
    }

    /**
     * No anchoring must have occurred when in a Type 1 IA the anchor
     * type is implemented in three different anchor expressions in
     * the preceding statements.
     */
    @Test
    public void test53ThreeType1IAsAnchoredInOneAnchor() throws Exception {
        // Three candidate anchors produce the no-anchor message, not the "more than 1 suitable
        // anchor" message seen in test20.
        String expectedErrors = "Errors:\n"
                + "tests/general/test53/Test53.jaaa:8:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(53, "Anchoring should have failed",expectedErrors);
    }

    /**
     * Autonomous indirect anaphors are supported.
     */
    @Test
    public void test60AutonomousIA() throws Exception {
        runPositiveTestAndAssertEquals(60,"Anchoring should have worked","Wrong IA value",60);
    }

    /**
     * An indirect anaphor must be converted so that it still works
     * when it is enclosed by a method access expression.
     */
    @Test
    public void test61IAInMethodAccess() throws Exception {
        runPositiveTestAndAssertEquals(61,"Anchoring should have worked","Wrong IA value","61");
    }

    /**
     * An indirect anaphor must be converted so that it still works
     * when it is enclosed by a chained method access expression.
     */
    @Test
    public void test62IAInChainedMethodAccess() throws Exception {
        char[] result = (char[])runPositiveTest(62,"Anchoring should have worked");
        // assertArrayEquals compares element by element; assertEquals on two arrays would compare
        // references and fail for an equal copy.
        Assert.assertArrayEquals("Wrong IA value",
        		new char[]{'6','2'}, result);
    }

    /**
     * Two indirect anaphors must be converted so that they still work
     * and different anchors can be used to resolve them when they are
     * in a chained method access expression. However, this has not
     * been implemented yet.
     */
    @Test
    public void test63TwoIAsChainedInChainedMethodAccess() throws Exception {
        // Two anaphors in one chain are not resolved. The error is ".Integer not found" with
        // column 34, a different message from the anchoring failures above.
        String expectedErrors = "Errors:\n"
                + "tests/general/test63/Test63.jaaa:6,34:\n"
                + "  Semantic Error: .Integer not found\n";
        runNegativeTest(63,"Anchoring should have failed",expectedErrors);
    }

    /**
     * An indirect anaphor must be converted so that it still works
     * when it is enclosed by a chained method access expression that
     * ends with a field access.
     */
    @Test
    public void test64IAAndFieldAccessInChainedMethodAccess() throws Exception {
        runPositiveTestAndAssertEquals(64,"Anchoring and field resolution should have worked","Wrong return value","64");
    }

}
