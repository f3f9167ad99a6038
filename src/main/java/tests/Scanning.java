package tests;

import java.io.File;

import org.junit.Test;

/**
 * The scan for anaphors, on the texts where a dot starts none.
 */
public class Scanning extends TestsContainer
{
    @Override
    protected String getTestDir() {
        return "tests" + File.separator + getTestPackage() + File.separator;
    }
    @Override
    protected String getTestPackage() {
        return "scanning";
    }

    /**
     * Comments, string and char literals, "..." and a float literal such as .5 hold no anaphor.
     */
    @Test
    public void test01NoAnaphorInCommentsLiteralsAndVarargs() throws Exception {
        runPositiveTestAndAssertEquals(1, "Only .String is an anaphor", "Wrong IA value", ".Long.0.5");
    }
}
