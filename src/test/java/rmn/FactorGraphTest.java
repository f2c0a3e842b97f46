/*
 * Checks factor-graph inference against results worked out by hand or by enumerating every joint
 * state. Each test builds variables, attaches potentials through add and calls allocateMessages
 * before any inference call. It then checks the marginals, the MPE values, or the count tables
 * filled by computeTrueCounts and computeInfCounts. The demo test instead captures what
 * FactorGraph.main prints and parses it. The last test turns inference off on one factory and
 * checks that its potential is left out of both marginals and counts.
 */
package rmn;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Inference in FactorGraph: the demo, sum-product, MPE and setInference. */
public class FactorGraphTest {

  static final double EPS = 1e-9;

  /** Attaches a new potential of pf to vars in fg. */
  static void add(FactorGraph fg, PotentialFactory pf, Variable... vars) {
    // Each call takes a fresh potential from the factory, and the order of vars sets the axis
    // order of its table: w2[i][j] below is indexed by a, then b.
    fg.addEdges(pf.newInstance(), vars);
  }

  @Test
  public void demoPrintsMarginalsAndMPE() {
    // System.out is swapped for a buffer and restored in the finally block, so an exception thrown
    // by main cannot leave later tests printing into the buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf));
    try {
      FactorGraph.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    List<double[]> marginals = new ArrayList<>();
    List<String> mpe = new ArrayList<>();
    // A marginal line keeps the numbers after " has marginal " as doubles, and an MPE line keeps
    // its value as a string; any other printed line is ignored.
    for (String line : buf.toString().split("\n")) {
      if (line.contains(" has marginal "))
        marginals.add(Arrays.stream(line.split(" has marginal ")[1].trim().split(" "))
                      .mapToDouble(Double::parseDouble).toArray());
      else if (line.contains(" has MPE "))
        mpe.add(line.split(" has MPE ")[1].trim());
    }
    // var4 = sum over var3 of P(var3) * c4[0][var3][var4], normalized: 0.415625 and 0.434375.
    double[][] expected = { {0.375, 0.625}, {1, 0}, {0.4375, 0.5625},
                            {0.415625 / 0.85, 0.434375 / 0.85} };
    // The demo must print exactly four marginals, compared in printing order with expected.
    assertEquals(4, marginals.size());
    for (int i = 0; i < 4; i++)
      assertArrayEquals(expected[i], marginals.get(i), EPS);
    assertEquals(Arrays.asList("1", "0", "1", "1"), mpe);
  }

  @Test
  public void sumProductOnTreeMatchesBruteForce() {
    double[] w1 = {1, 2, 3};
    double[][] w2 = { {1, 2}, {3, 1}, {2, 2} };
    double[][][] w3 = { { {1, 2}, {3, 4} }, { {2, 1}, {1, 3} } };
    Variable a = new Variable("a", 3), b = new Variable("b", 2);
    Variable c = new Variable("c", 2), d = new Variable("d", 2);
    FactorGraph fg = new FactorGraph();
    add(fg, new PotentialFactory1(w1), a);
    add(fg, new PotentialFactory2(w2), a, b);
    add(fg, new PotentialFactory3(w3), b, c, d);
    // setConfMarginal fills each m_marginal and sets each variable's conf from it; the messages it
    // needs must be allocated first.
    fg.allocateMessages();
    fg.setConfMarginal();

    // m holds unnormalised marginals per variable and z the total weight; both are divided through
    // afterwards.
    double[][] m = {new double[3], new double[2], new double[2], new double[2]};
    double z = 0;
    for (int i = 0; i < 3; i++)
      for (int j = 0; j < 2; j++)
        for (int k = 0; k < 2; k++)
          for (int l = 0; l < 2; l++) {
            // The weight of one joint state is the product of its three potentials, e.g. a=2, b=0,
            // c=1, d=1 gives 3 * 2 * 4 = 24.
            double w = w1[i] * w2[i][j] * w3[j][k][l];
            m[0][i] += w; m[1][j] += w; m[2][k] += w; m[3][l] += w; z += w;
          }
    Variable[] vars = {a, b, c, d};
    for (int v = 0; v < 4; v++) {
      for (int s = 0; s < m[v].length; s++)
        m[v][s] /= z;
      assertArrayEquals(m[v], vars[v].m_marginal, EPS);
    }
    // a's marginal works out to 24, 74 and 102 over z = 200, i.e. 0.12, 0.37 and 0.51, so conf is
    // the largest entry, at state 2.
    assertEquals(m[0][2], a.getConf(), EPS);
  }

  @Test
  public void mpeAndExactMpeGiveBruteForceBestWithEvidence() {
    double[] w1 = {0.3, 0.7};
    double[][] w2 = { {0.9, 0.1}, {0.2, 0.8} };
    double[][] w3 = { {0.6, 0.4}, {0.3, 0.7} };
    double[][] w4 = { {0.5, 0.1}, {0.2, 0.9} };
    Variable a = new Variable("a", 2), b = new Variable("b", 2);
    Variable c = new Variable("c", 2), d = new Variable("d", 2);
    // d is fixed to 0 before the graph is built, so the enumeration below runs over a, b and c
    // only.
    d.setObserved(0);
    FactorGraph fg = new FactorGraph();
    add(fg, new PotentialFactory1(w1), a);
    add(fg, new PotentialFactory2(w2), a, b);
    add(fg, new PotentialFactory2(w3), b, c);
    add(fg, new PotentialFactory2(w4), c, d);
    fg.allocateMessages();

    // Without evidence the best is 1,1,1,1; with d = 0 it is 1,1,0.
    int[] best = null;
    // Any positive weight beats -1, and the strict comparison keeps the first state on a tie.
    double bestW = -1;
    for (int i = 0; i < 2; i++)
      for (int j = 0; j < 2; j++)
        for (int k = 0; k < 2; k++) {
          // With d = 0, state 1,1,0 weighs 0.7 * 0.8 * 0.3 * 0.5 = 0.084. That narrowly beats
          // 0,0,0 at 0.081 and 1,1,1 at 0.0784.
          double w = w1[i] * w2[i][j] * w3[j][k] * w4[k][0];
          if (w > bestW) { bestW = w; best = new int[] {i, j, k, 0}; }
        }
    Variable[] vars = {a, b, c, d};
    fg.setMPE();
    for (int v = 0; v < 4; v++)
      assertEquals(best[v], vars[v].getInfValue());
    // setInfHidden resets hidden variables to -1, so setExactMPE below cannot pass by reusing
    // setMPE's values.
    fg.setInfHidden();
    assertEquals(-1, a.getInfValue());
    fg.setExactMPE();
    for (int v = 0; v < 4; v++)
      assertEquals(best[v], vars[v].getInfValue());
  }

  @Test
  public void mpeOfFourWayPotentialWithObservedVariable() {
    // Cell (i,j,k,l) holds (7 * (i + 2j + 4k + 8l) mod 16) + 1, so every cell differs. The best
    // overall is (1,0,0,1); with j observed at 1 it is (0,1,0,0), of weight 15.
    double[][][][] w = new double[2][2][2][2];
    // Bit 0 of n selects i, bit 1 j, bit 2 k and bit 3 l; n = 2 sets only j and gets (14 mod 16) +
    // 1.
    for (int n = 0; n < 16; n++)
      w[n & 1][(n >> 1) & 1][(n >> 2) & 1][n >> 3] = (7 * n) % 16 + 1;
    Variable[] vars = { new Variable("w", 2), new Variable("x", 2),
                        new Variable("y", 2), new Variable("z", 2) };
    vars[1].setObserved(1);
    FactorGraph fg = new FactorGraph();
    add(fg, new PotentialFactory4(w), vars);
    fg.allocateMessages();
    fg.setMPE();
    int[] expected = {0, 1, 0, 0};
    for (int v = 0; v < 4; v++)
      assertEquals(expected[v], vars[v].getInfValue());
  }

  @Test
  public void inferenceOffLeavesFactoryOutOfMarginalsAndCounts() {
    PotentialFactory1 prior = new PotentialFactory1(new double[] {1, 3});
    PotentialFactory1 other = new PotentialFactory1(new double[] {2, 1});
    Variable a = new Variable("a", 2);
    a.setTrueValue(1);
    FactorGraph fg = new FactorGraph();
    add(fg, prior, a);
    add(fg, other, a);
    fg.allocateMessages();

    // With prior switched off, a's marginal comes from other alone: {2, 1} normalised.
    prior.setInference(false);
    fg.beliefPropagation(false);
    assertArrayEquals(new double[] {2.0 / 3, 1.0 / 3}, a.m_marginal, EPS);
    prior.setInference(true);
    fg.beliefPropagation(false);
    // With both potentials on, the product is {1 * 2, 3 * 1} = {2, 3}, which normalises to 0.4 and
    // 0.6.
    assertArrayEquals(new double[] {0.4, 0.6}, a.m_marginal, EPS);

    // The true value 1 and the inferred value 0 differ, so true counts and inferred counts land in
    // different cells.
    a.setInfValue(0);
    prior.setLearning(true);
    other.setLearning(true);
    prior.setInference(false);
    fg.computeTrueCounts();
    fg.computeInfCounts();
    // Counts are only gathered for factories with learning on; the disabled prior's tables stay
    // all zero while other's do not.
    assertArrayEquals(new double[] {0, 0}, ((Matrix1) prior.m_matTrue).m_matrix, 0);
    assertArrayEquals(new double[] {0, 0}, ((Matrix1) prior.m_matInf).m_matrix, 0);
    assertArrayEquals(new double[] {0, 1}, ((Matrix1) other.m_matTrue).m_matrix, 0);
    assertArrayEquals(new double[] {1, 0}, ((Matrix1) other.m_matInf).m_matrix, 0);
    prior.setInference(true);
    fg.computeTrueCounts();
    fg.computeInfCounts();
    // Once re-enabled, the prior's tables show one count each, since it was skipped on the earlier
    // call.
    assertArrayEquals(new double[] {0, 1}, ((Matrix1) prior.m_matTrue).m_matrix, 0);
    assertArrayEquals(new double[] {1, 0}, ((Matrix1) prior.m_matInf).m_matrix, 0);
  }
}
