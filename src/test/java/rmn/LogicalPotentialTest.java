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
  public void orWithPriorOnOutputUnderMaxProductAndEvidence() {
    // Weights s * x * y over the states where s is the OR: 000 .21, 110 .14, 101 .09, 111 .06.
    Variable s = new Variable("s", 2), x = new Variable("x", 2), y = new Variable("y", 2);
    FactorGraph fg = new FactorGraph();
    FactorGraphTest.add(fg, new PotentialFactory1(new double[] {0.5, 0.5}), s);
    FactorGraphTest.add(fg, new PotentialFactory1(new double[] {0.6, 0.4}), x);
    FactorGraphTest.add(fg, new PotentialFactory1(new double[] {0.7, 0.3}), y);
    FactorGraphTest.add(fg, new PotentialFactoryOr(), s, x, y);
    fg.allocateMessages();
    // Sum-product marginals favour s = 1 (0.58), but the best state is 000.
    fg.setMPE();
    assertEquals(0, s.getInfValue());
    assertEquals(0, x.getInfValue());
    assertEquals(0, y.getInfValue());

    // With s = 1 seen, x is 0 in 101 only: .09 / .29.
    s.setObserved(1);
    fg.setInfHidden();
    fg.beliefPropagation(false);
    assertArrayEquals(new double[] {0.09 / 0.29, 0.2 / 0.29}, x.m_marginal, EPS);
    fg.setMPE();
    assertEquals(1, x.getInfValue());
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
