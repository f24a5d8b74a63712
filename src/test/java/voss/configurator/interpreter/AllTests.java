/*
 * Builds a JUnit 3 suite from six test classes of the interpreter package for a runner to call
 * through suite().
 */
package voss.configurator.interpreter;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {


  public static void main (String[] args) {
    return ;
  }

  public static Test suite () {
    TestSuite suite = new TestSuite("Test for voss.configurator.interpreter");
    
    // Each class is wrapped in its own TestSuite, so all of its test methods are collected.
    suite.addTest(new TestSuite(LiteralInterpreterTest.class));
    suite.addTest(new TestSuite(RegexTypeTest.class));
    suite.addTest(new TestSuite(SequentialInterpreterTest.class));
    suite.addTest(new TestSuite(TemplateCompilerTest.class));
    suite.addTest(new TestSuite(VariableInterpreterTest.class));
    suite.addTest(new TestSuite(VariableExpanderTest.class));
    
    return suite;
  }
}
