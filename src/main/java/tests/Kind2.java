/*
 * Runs the kind2 indirect-anaphor cases through the TestsContainer helpers, identifying each case
 * by its number. Negative cases compare the compiler's full error text, and positive cases pass an
 * expected value to compare against. getTestDir builds the case directory from getTestPackage, so
 * the two stay in step.
 */
package tests;

import java.io.File;

import org.junit.Test;

public class Kind2 extends TestsContainer
{
    @Override
	protected String getTestDir() {
		// With a '/' separator this yields "tests/kind2/", matching the paths in the expected
		// error strings.
		return "tests" + File.separator + getTestPackage() + File.separator;
	}
	@Override
	protected String getTestPackage() {
		return "kind2";
	}

    /**
     * It should not be possible to anchor in a non-existent field.
     */
	@Test
	public void test01ReadNonExistentField() throws Exception {
		String expectedErrors = "Errors:\n"
				+ "tests/kind2/test01/Test01.jaaa:6:\n"
				+ "  Semantic Error: Cannot anchor indirect anaphor .Integer: no suitable anchor found\n";
		runNegativeTest(1,"It should not be possible to anchor in a non-existent field",
				expectedErrors);
	}

    /**
     * It should be possible to anchor in public field from a
     * variableDeclaration.
     */
	@Test
	public void test02ReadPublicFieldFromVariableDeclaration() throws Exception {
		runPositiveTestAndAssertEquals(2,"Should have referred to public field","Wrong IA value",2);
	}


    /**
     * Testing referential ambiguity using two alternative anchors.
     */
        @Test
        public void test10ReferentialAmbiguity() throws Exception {
            // Each candidate anchor is listed with its position and the whole enclosing block, so
            // editing the case source or the error format changes this string.
            String expectedErrors = "Errors:\n"
                    + "tests/kind2/test10/Test10.jaaa:9:\n"
                    + "  Semantic Error: Cannot anchor indirect anaphor .Integer: more than 1 suitable anchor:\n"
                    + "  line 7:7: Test10 a = new Test10(); in {\n"
                    + "    Test10 a = new Test10();\n"
                    + "    Test10 b = new Test10();\n"
                    + "    return .Integer;\n"
                    + "  }\n"
                    + "  line 8:7: Test10 b = new Test10(); in {\n"
                    + "    Test10 a = new Test10();\n"
                    + "    Test10 b = new Test10();\n"
                    + "    return .Integer;\n"
                    + "  }\n";
            runNegativeTest(10,"Referential ambiguity expected",expectedErrors);
        }


    /**
     * Testing the prevented referential ambiguity when anchoring in
     * localVariableDeclarationWithInitialization.
     */
        @Test
        public void test11PreventedReferentialAmbiguityWhenAnchoringInLocalVariableDeclarationWithInitializer() throws Exception {
            // Anchoring must succeed here, and the boxed 11 is compared against the result.
            runPositiveTestAndAssertEquals(11,"Referential unambiguity could not be prevented","Wrong IA value",Integer.valueOf(11));
    }

}
