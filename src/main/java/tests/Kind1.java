package tests;

import java.io.File;

import org.junit.Assert;
import org.junit.Test;

/**
 * Cases live under tests/kind1/. Ids map to directories as seen in the error paths, for example
 * case 33 maps to tests/kind1/test33/Test33.jaaa.
 */
public class Kind1 extends TestsContainer
{
    @Override
    protected String getTestDir() {
        // Built from getTestPackage() so the two stay in step. Where the separator is "/", this
        // yields "tests/kind1/", ending with the separator.
        return "tests" + File.separator + getTestPackage() + File.separator;
    }
    @Override
    protected String getTestPackage() {
        return "kind1";
    }


    /**
     * Tests indirect anaphora of Type 1 anchored in a method access.
     */
    @Test
    public void test01AnchorInMethodAccess() throws Exception {
        runPositiveTestAndAssertEquals(1,
                "Failed to compile IA anchored in method access","Wrong IA value",10);
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a method access
     * within dot.
     */
    @Test
    public void test02AnchorInMethodAccessWithinDot() throws Exception {
        runPositiveTestAndAssertEquals(2,
                "Failed to compile IA anchored in method access within dot","Wrong IA value",2);
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a method access
     * initializing a variable.
     */
    @Test
    public void test03AnchorInMethodAccessInitializingAVariable() throws Exception {
        runPositiveTestAndAssertEquals(3,
                "Failed to compile IA anchored in a method access that initializes a variable",
                "Wrong IA value",
                "The integer is 3");
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a method access
     * upon the result of another method access.
     */
    @Test
    public void test04AnchorInMethodAccessUponTheResultOfAMethodAccess() throws Exception {
        // The case returns a Class object, which must equal Integer.class.
        runPositiveTestAndAssertEquals(4,
                "Failed to compile IA anchored in a method access on the result of a method access",
                "Wrong IA value",
                Integer.class
                );
    }

    /**
     * Tests indirect anaphora used as argument of a method access.
     */
    @Test
    public void test05AnchorInArgumentOfMethodAccess() throws Exception {
        runPositiveTestAndAssertEquals(5,"Failed to compile IA anchored in an argument to a method access","Wrong IA value","05");
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a class instance
     * expression.
     */
    @Test
    public void test20AnchorInClassInstanceExpr() throws Exception {
        runPositiveTestAndAssertEquals(20,"Failed to compile IA anchored in class instance","Wrong IA value",
                "The integer is 20");
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a class instance
     * expression within dot.
     */
    @Test
    public void test21AnchorInClassInstanceExprWithinDot() throws Exception {
        runPositiveTestAndAssertEquals(21,"Failed to compile IA anchored in class instance","Wrong IA value",
                "The integer is 21");
    }

    /**
     * Tests indirect anaphora of Type 1 anchored in a class instance
     * expression initializing a variable.
     */
    @Test
    public void test22AnchorInClassInstanceExprInitializingAVariable() throws Exception {
        runPositiveTestAndAssertEquals(22,
                "Failed to compile IA anchored in a class instance expression that initializes a variable",
                "Wrong IA value",
                "The integer is 22");
    }

    /**
     * Tests indirect anaphora of Type 1 inside a constructor.
     */
    @Test
    public void test30IAInConstructor() throws Exception {
        runPositiveTestAndAssertEquals(30,"Failed to use indirect anaphor in constructor","Wrong IA value",30);
    }

    /**
     * Tests indirect anaphora of Type 1 inside a static initializer.
     */
    @Test
    public void test31IAInStaticInitializer() throws Exception {
        runPositiveTestAndAssertEquals(31,"Failed to use indirect anaphor in static initializer","Wrong IA value",31);
    }

    /**
     * Tests indirect anaphora of Type 1 inside an instance
     * initializer.
     */
    @Test
    public void test32IAInInstanceInitializer() throws Exception {
        runPositiveTestAndAssertEquals(32,"Failed to use indirect anaphor in instance initializer","Wrong IA value",32);
    }

    /*
     * Test use of indirect anaphor in constructor when the anchor is
     * in the instance initializer expression. Currently, such an
     * anchor should be ignored by the JAaa anchoring algorithm and
     * compilation should fail with " no suitable anchor found".
     */
    @Test
    public void test33IAInConstructorNoInterferenceWithInstanceInitializer() throws Exception {
        // Anchors in the instance initializer are not candidates for an anaphor in the constructor
        // on line 11, so this must end with the no-anchor error.
        String expectedErrors = "Errors:\n"
                + "tests/kind1/test33/Test33.jaaa:11:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
        runNegativeTest(33,"Use of indirect anaphor in constructor should have failed for the anchor is in the instance initializer",
                expectedErrors);
    }

    /**
     * Tests an indirect anaphor in the middle of a chain of non-static
     * field access used to disambiguate the return value of a method
     * invocation.
     */
    @Test
    public void test40IAQualifyingDoubleAccessToNonStaticField() throws Exception {
        runPositiveTestAndAssertEquals(40,"Failed to use indirect anaphor to qualify chain of method access","Wrong IA value","40");
    }

    /**
     * Tests an indirect anaphor in the middle of a chain of non-static
     * method access used to disambiguate the return value of a method
     * invocation.
     */
    @Test
    public void test41IAQualifyingDoubleAccessToNonStaticMethod() throws Exception {
        runPositiveTestAndAssertEquals(41,"Failed to use indirect anaphor to qualify chain of method access","Wrong IA value",2);
    }

    /**
     * Tests an indirect anaphor in the middle of a chain of non-static
     * field access inside a static inner class used to disambiguate
     * the return value of a method invocation.
     */
    @Test
    public void test42IAQualifyingAccessToNonStaticFieldOfStaticInnerClass() throws Exception {
        runPositiveTestAndAssertEquals(42,"Failed to use IA to qualify access to a non-static field of a static inner class",
                "Wrong IA value","42");
    }

    /**
     * Tests an indirect anaphor with a chain of non-static fields of a
     * static inner class used to disambiguate the return value of a
     * method invocation.
     */
    @Test
    public void test43IAQualifyingAccessToChainOfNonStaticFieldsOfStaticInnerClass() throws Exception {
        runPositiveTestAndAssertEquals(43,"Failed to use IA to qualify access to a chain of non-static fields of a static inner class",
                "Wrong IA value","43");
    }

    /**
     * Tests an indirect anaphor with a chain of non-static fields of a
     * non-static inner class.
     */
    @Test
    public void test44IAQualifyingAccessToNonStaticFieldOfNonStaticInnerClass() throws Exception {
        runPositiveTestAndAssertEquals(44,"Failed to use IA to qualify access to a chain of non-static fields of a non-static inner class",
                "Wrong IA value",44);
    }

    /**
     * Tests an indirect anaphor that triggers the usage of a non-static method of
     * static inner class.
     */
    @Test
    public void test45IAQualifyingAccessToNonStaticMethodOfStaticInnerClass() throws Exception {
        runPositiveTestAndAssertEquals(45,"Failed to use IA to qualify access to a non-static method of a static inner class",
                "Wrong IA value","45");
    }

    /**
     * Tests an indirect anaphor that triggers the usage of a non-static method of
     * a non-static inner class.
     */
    @Test
    public void test46IAQualifyingAccessToNonStaticMethodOfNonStaticInnerClass() throws Exception {
        runPositiveTestAndAssertEquals(46,"Failed to use IA to qualify access to a non-static method of a non-static inner class",
                "Wrong IA value","46");
    }

    /**
     * Tests that an indirect anaphor that refers to a static inner
     * class cannot be anchored to an instance of its outer class.
     */
    @Test
    public void test47aIAQualifyingAccessToNonStaticFieldOfStaticInnerClassWithAnchorOfEnclosingClass() throws Exception {
        // Two errors on the same line, in this order. First comes the failed anchoring. Then a
        // type error follows because the unresolved .Inner is typed as Inner and cannot be the
        // String return value. The message uses the dotted name Test47a.Inner, not the binary name
        // with $.
        String expectedErrors = "Errors:\n"
                + "tests/kind1/test47a/Test47a.jaaa:6:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Inner: no suitable anchor found\n"
                + "tests/kind1/test47a/Test47a.jaaa:6:\n"
                + "  Semantic Error: return value must be an instance of java.lang.String which tests.kind1.test47a.Test47a.Inner is not\n";
        runNegativeTest("47a", "It should not be possible to anchor an IA referring to an inner class in an instance of its outer class",
                expectedErrors);
    }

        /**
         * Tests that an indirect anaphor that refers to a non-static
         * inner class cannot be anchored to an instance of its outer
         * class.
         */
    @Test
    public void test47bIAQualifyingAccessToNonStaticFieldOfNonStaticInnerClassWithAnchorOfEnclosingClass() throws Exception {
        String expectedErrors = "Errors:\n"
                + "tests/kind1/test47b/Test47b.jaaa:6:\n"
                + "  Semantic Error: Cannot anchor indirect anaphor .Inner: no suitable anchor found\n"
                + "tests/kind1/test47b/Test47b.jaaa:6:\n"
                + "  Semantic Error: return value must be an instance of java.lang.String which tests.kind1.test47b.Test47b.Inner is not\n";
        runNegativeTest("47b",
                "It should not be possible to anchor an IA referring to an inner class in an instance of its outer class",expectedErrors);
    }

    /**
     * Tests that an exception thrown after an indirect anaphor has
     * correct line numbers in the stack trace.
     */
    @Test
    public void test60LineNumbersInSubsequentExceptionsCorrespondToSourceCode() throws Exception {
        // Format is "File line N: class.method". Line 11 is the .jaaa source line, so the
        // anaphor's expansion must not shift later line numbers.
        runPositiveTestAndAssertEquals(60,
                "An exception thrown after an indirect anaphor should have correct line numbers",
                "Wrong stack trace details",
                "Test60.jaaa line 11: tests.kind1.test60.Test60.test");
    }

    /**
     * Tests that an exception thrown by the generated local variable
     * declaration of an indirect anaphor has correct line number in
     * the stack trace.
     */
    @Test
    public void test61LineNumbersInExceptionIncludingAnchorInStackTrace() throws Exception {
        // The exception comes from the generated local declaration, yet line 8 of the source file
        // must be reported.
        runPositiveTestAndAssertEquals(61,
                "An exception thrown by the local variable declaration of the anchor should have correct line numbers",
                "Wrong stack details",
                "Test61.jaaa line 8: tests.kind1.test61.Test61.test");
    }

    /**
     * Tests that there is no collision with existing variable names
     * when the internally used local variable is created.
     */
    @Test
    public void test80AvoidCollisionWithExistingName() throws Exception {
        // The value 80 is expected only if the generated local's name stays distinct from the
        // case's own variables.
        runPositiveTestAndAssertEquals(80,
                "There should be a no name collision when creating the internally used local variable",
                "Wrong IA value",
                80);
    }

    /**
     * Tests that there is no interference with existing local
     * variables.
     */
    @Test
    public void test81NoInterferenceWithExistingVariable() throws Exception {
        runPositiveTestAndAssertEquals(81,
                "There should be a no interference with existing local variables",
                "Wrong IA value",
                81);
    }


    /**
     * Tests that the local variable declaration generated by an
     * indirect anaphor expansion cannot be accessed outside of the
     * enclosing block where the indirect anaphor occurs.
     */
    @Test
    public void test82NoVarAccessCanReferToGeneratedVariable() throws Exception {
        // The generated local is named $anchor$0. Referring to it at 7,7 must fail as an unknown
        // name, so user code cannot reach the generated declaration.
        String expectedErrors = "Errors:\n"
                + "tests/kind1/test82/Test82.jaaa:7,7:\n"
                + "  Semantic Error: no field named $anchor$0\n";
        runNegativeTest(82,
                "It should not be possible to access the internally used local variable",expectedErrors);
    }

    /**
     * Tests that indirect anaphor cannot be used in the left-hand
     * side operand of an assignment expression.
     */
    @Test
    public void test90NoIALeftHandSideOperandOfAssignment() throws Exception {
        // Only the line is given. A bare anaphor is not a variable and cannot be assigned to. As a
        // qualifier of a field or method access it may appear on the left (tests 94 and 95).
        String expectedErrors = "Errors:\n"
                + "tests/kind1/test90/Test90.jaaa:6:\n"
                + "  Semantic Error: left hand side is not a variable\n";
        runNegativeTest(90,
                "Indirect anaphor must not be the left-hand side operand of an assignment",expectedErrors);
    }

    /**
     * Tests that indirect anaphor can be used in the right-hand side
     * operand of an assignment expression.
     */
    @Test
    public void test91IARightHandSideOperandOfAssignment() throws Exception {
        runPositiveTestAndAssertEquals(91,
                "Failed to compile IA that is the right-hand side operand of an assignment",
                "Wrong IA value",
                91);
    }

    /**
     * Tests that an indirect anaphor can be an initial value of a
     * VariableDeclaration.
     */
    @Test
    public void test92IAInitialValueOfVariableDeclaration() throws Exception {
        runPositiveTestAndAssertEquals(92,
                "Failed to compile IA as initial value of VariableDeclaration",
                "Wrong IA value",
                92);
    }

    /**
     * Tests that an indirect anaphor can be an initial value of a
     * VarDecl.
     */
    @Test
    public void test93IAInitialValueOfVarDecl() throws Exception {
        Object[] result = (Object[])runPositiveTest(93,
                "Failed to compile IA as initial value of VarDecl");
        // Elements are compared with equals. The literal 93 autoboxes to Integer, so the second
        // element must be an Integer, not a Long or Short.
        Assert.assertArrayEquals("Wrong IA value",
        		new Object[]{"void",93,"-"},result);
    }

    /**
     * Tests that an indirect anaphor as part of a field access can be
     * used in the left-hand side operand of an assignment.
     */
    @Test
    public void test94IAPartOfFieldAccessOnLeftHandSideOfAssignment() throws Exception {
        runPositiveTestAndAssertEquals(94,
                "Failed to compile IA as part of field access that is the left-hand side operand of an assignment",
                "Wrong IA value",
                94);
    }

    /**
     * Tests that an indirect anaphor as part of a method access can be
     * used in the left-hand side operand of an assignment.
     */
    @Test
    public void test95IAPartOfMethodAccessOnLeftHandSideOfAssignment() throws Exception {
        runPositiveTestAndAssertEquals(95,
                "Failed to compile IA as part of method access that is the left-hand side operand of an assignment",
                "Wrong IA value",
                95);
    }

    /**
     * Tests that an indirect anaphor can be used as an argument in a
     * method access.
     */
    @Test
    public void test96IAAsArgumentInMethodAccess() throws Exception {
        runPositiveTestAndAssertEquals(96,
                "Failed to compile IA used as argument in method access",
                "Wrong IA value",
                96);
    }
}
