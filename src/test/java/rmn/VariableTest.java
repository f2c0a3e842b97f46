/*
 * Checks how a variable picks its inferred value, which message it sends in each state, and how
 * MathUtils normalises and compares vectors. Two of the tests expect an AssertionError when a rule
 * is broken.
 */
package rmn;

import static org.junit.Assert.*;

import org.junit.Test;

/** Rules of Variable and MathUtils that belief propagation rests on. */
public class VariableTest {

  @Test
  public void argmaxKeepsLowestIndexOnTie() {
    Variable v = new Variable("v", 3);
    v.setMarginal(new double[] {0.2, 0.4, 0.4});
    // 0.4 appears at indices 1 and 2; the lower index wins, and conf is the marginal value at it.
    v.setArgmax();
    assertEquals(1, v.getInfValue());
    assertEquals(0.4, v.getConf(), 0);
  }

  @Test(expected = AssertionError.class)
  public void argmaxOfObservedVariableMustMatchItsValue() {
    Variable v = new Variable("v", 2);
    v.setObserved(0);
    v.setMarginal(new double[] {0.3, 0.7});
    // Variable v is observed at 0 but its marginal peaks at 1, so setArgmax must fail.
    v.setArgmax();
  }

  @Test
  public void messageIsOneHotOnlyWithInferredValue() {
    Variable v = new Variable("v", 3);
    // A variable with no inferred value sends all ones, and one with an inferred value sends a
    // one-hot vector. setInfHidden clears a hidden variable but leaves an observed one at its
    // observed value.
    assertArrayEquals(new double[] {1, 1, 1}, v.newMessage(), 0);
    v.setInfValue(2);
    assertArrayEquals(new double[] {0, 0, 1}, v.newMessage(), 0);
    v.setInfHidden();
    assertArrayEquals(new double[] {1, 1, 1}, v.newMessage(), 0);
    v.setObserved(1);
    v.setInfHidden();
    assertArrayEquals(new double[] {0, 1, 0}, v.newMessage(), 0);
  }

  @Test
  public void normalizeScalesToOneAndRejectsZeroSum() {
    double[] v = {2, 6};
    // normalize works in place; the sum is 8, giving 2/8 and 6/8.
    MathUtils.normalize(v);
    assertArrayEquals(new double[] {0.25, 0.75}, v, 0);
    try {
      MathUtils.normalize(new double[] {0, 0});
      fail("a zero sum must trip the assertion");
    } catch (AssertionError expected) {
    }
  }

  @Test
  public void approxeqHoldsAtExactlyTheTolerance() {
    // The differences 0.25 and 0 pass at a tolerance of 0.25, so the bound is inclusive. In the
    // second pair the gap of 0.5 in one element fails the whole comparison.
    assertTrue(MathUtils.approxeq(new double[] {0.5, 1}, new double[] {0.75, 1}, 0.25));
    assertFalse(MathUtils.approxeq(new double[] {0.5, 1}, new double[] {0.75, 1.5}, 0.25));
  }
}
