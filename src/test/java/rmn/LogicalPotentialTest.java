package rmn;

import static org.junit.Assert.*;

import org.junit.Test;

/** PotentialOr and PotentialMostOne inside a factor graph. */
public class LogicalPotentialTest {

  static final double EPS = 1e-9;

  @Test
  public void orMarginalFromPriorsAndMpeUnderEvidence() {
    Variable s = new Variable("s", 2), x = new Variable("x", 2), y = new Variable("y", 2);
    FactorGraph fg = new FactorGraph();
    FactorGraphTest.add(fg, new PotentialFactory1(new double[] {0.4, 0.6}), x);
    FactorGraphTest.add(fg, new PotentialFactory1(new double[] {0.3, 0.7}), y);
    FactorGraphTest.add(fg, new PotentialFactoryOr(), s, x, y);
    fg.allocateMessages();
    fg.beliefPropagation(false);
    // s is 0 only when both parents are: 0.4 * 0.3.
    assertArrayEquals(new double[] {0.12, 0.88}, s.m_marginal, EPS);

    // The priors favour 1, but s = 0 forces both parents to 0.
    s.setObserved(0);
    fg.setMPE();
    assertEquals(0, s.getInfValue());
    assertEquals(0, x.getInfValue());
    assertEquals(0, y.getInfValue());
  }

  @Test
  public void mostOneMarginalsAndMpe() {
    // With priors 1:2, 1:3 and 1:4 the allowed states 000, 100, 010, 001 weigh 1, 2, 3, 4.
    Variable[] vars = { new Variable("a", 2), new Variable("b", 2), new Variable("c", 2) };
    FactorGraph fg = new FactorGraph();
    for (int i = 0; i < 3; i++)
      FactorGraphTest.add(fg, new PotentialFactory1(new double[] {1, i + 2}), vars[i]);
    FactorGraphTest.add(fg, new PotentialFactoryMostOne(), vars);
    fg.allocateMessages();
    fg.beliefPropagation(false);
    assertArrayEquals(new double[] {0.8, 0.2}, vars[0].m_marginal, EPS);
    assertArrayEquals(new double[] {0.7, 0.3}, vars[1].m_marginal, EPS);
    assertArrayEquals(new double[] {0.6, 0.4}, vars[2].m_marginal, EPS);

    fg.setMPE();
    assertEquals(0, vars[0].getInfValue());
    assertEquals(0, vars[1].getInfValue());
    assertEquals(1, vars[2].getInfValue());
  }
}
