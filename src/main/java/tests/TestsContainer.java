package tests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Assert;

import anaphor.Main;

/**
 * The base of the acceptance suites. Case id is the file
 * getTestDir() + "test" + id + File.separator + "Test" + id + ".jaaa", holding the class
 * tests.&lt;package&gt;.test&lt;id&gt;.Test&lt;id&gt;, which the compiler compiles into a fresh folder
 * under target/; a positive case's value is what test() returns on a new instance.
 */
public abstract class TestsContainer
{
    private ClassLoader testClassLoader;

    /** The folder of the suite's cases, ending with a separator. */
    protected abstract String getTestDir();

    /** The package under tests that holds the suite's case packages. */
    protected abstract String getTestPackage();

    /**
     * Compiles the case, which must fail with exactly the expected error text.
     */
    protected void runNegativeTest(int id, String message, String expectedErrors) throws Exception {
        runNegativeTest(String.format("%02d", id), message, expectedErrors);
    }

    protected void runNegativeTest(String id, String message, String expectedErrors) throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        Assert.assertFalse(message, compile(id, errors));
        Assert.assertEquals(message, expectedErrors, errors.toString(StandardCharsets.UTF_8));
    }

    /**
     * Compiles the case, which must succeed, and returns the value of its test().
     */
    protected Object runPositiveTest(int id, String message) throws Exception {
        return runPositiveTest(String.format("%02d", id), message);
    }

    protected Object runPositiveTest(String id, String message) throws Exception {
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        if (!compile(id, errors)) {
            Assert.fail(message + "\n" + errors.toString(StandardCharsets.UTF_8));
        }
        Object instance = newInstanceOfTestClass(id);
        return instance.getClass().getMethod("test").invoke(instance);
    }

    protected void runPositiveTestAndAssertEquals(int id, String message, String valueMessage, Object expected) throws Exception {
        Assert.assertEquals(valueMessage, expected, runPositiveTest(id, message));
    }

    protected void runPositiveTestAndAssertEquals(String id, String message, String valueMessage, Object expected) throws Exception {
        Assert.assertEquals(valueMessage, expected, runPositiveTest(id, message));
    }

    /** A new instance of the case's class, loaded by the case's class loader. */
    protected Object newInstanceOfTestClass(int id) throws Exception {
        return newInstanceOfTestClass(String.format("%02d", id));
    }

    protected Object newInstanceOfTestClass(String id) throws Exception {
        String name = "tests." + getTestPackage() + ".test" + id + ".Test" + id;
        return getTestClassLoader().loadClass(name).getDeclaredConstructor().newInstance();
    }

    /** The class loader of the case compiled last. */
    protected ClassLoader getTestClassLoader() {
        return testClassLoader;
    }

    private boolean compile(String id, ByteArrayOutputStream errors) throws Exception {
        Path target = Files.createDirectories(Path.of("target", "cases"));
        Path classes = Files.createTempDirectory(target, getTestPackage() + "-test" + id + "-");
        String file = getTestDir() + "test" + id + File.separator + "Test" + id + ".jaaa";
        boolean compiled = Main.compile(new String[] {"-d", classes.toString(), file},
                new PrintStream(errors, true, StandardCharsets.UTF_8));
        testClassLoader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader());
        return compiled;
    }
}
