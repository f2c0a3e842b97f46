/*
 * Trains weights with VotedPerceptron over factor graphs joined in a FactorGraphModel, then checks
 * predictions, the learnt tables and a serialisation round trip. The @Before method rebuilds and
 * trains a fresh model for each test. In it, two graphs take potentials from one
 * PotentialFactory2, so both update a single weight table. The logical-potential test builds its
 * own model and checks that the OR and MostOne tables keep their 0 and 1 entries.
 */
package rmn;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

/** Weight learning over a FactorGraphModel, and saving the learnt weights. */
public class VotedPerceptronTest {

  PotentialFactory2 m_pf;
  FactorGraphModel m_fgm;
  Variable[] m_hidden;

  /** Two graphs x - y where the true y is not x, sharing one table. */
  @Before
  public void trainOnTwoGraphs() {
    m_pf = new PotentialFactory2(2, 2);
    m_fgm = new FactorGraphModel();
    m_hidden = new Variable[2];
    for (int g = 0; g < 2; g++) {
      Variable x = new Variable("x", 2), y = new Variable("y", 2);
      // In graph g, x is observed as g and y's true value is 1 - g, so the learnt table must map x
      // to not x.
      x.setObserved(g);
      y.setTrueValue(1 - g);
      FactorGraph fg = new FactorGraph();
      // Both graphs take their potential from m_pf, so training on either one changes the same
      // table.
      fg.addEdges(m_pf.newInstance(), new Variable[] {x, y});
      m_fgm.addFactorGraph(fg);
      m_hidden[g] = y;
    }
    m_fgm.allocateMessages();
    Vector pfs = new Vector();
    pfs.add(m_pf);
    VotedPerceptron vp = new VotedPerceptron(m_fgm, pfs);
    vp.setIterations(3);
    vp.train();
  }

  @Test
  public void trainingPredictsTrueValues() {
    for (int g = 0; g < 2; g++) {
      FactorGraph fg = m_fgm.getFactorGraph(g);
      // setInfHidden clears values left by training, so the MPE is computed afresh from the learnt
      // weights.
      fg.setInfHidden();
      fg.setMPE();
      assertEquals(1 - g, m_hidden[g].getInfValue());
    }
    // On equal weights graph 0 infers y = 0 instead of 1 once: cell (0,1) gains a count and
    // (0,0) loses one. Graph 1 is right from the start, so its row stays at 1.
    double[][] w = ((Matrix2) m_pf.getWeightMatrix()).m_matrix;
    // One count of difference gives exp(1 / 50), the same rate that add_sub shows in MatrixTest.
    assertEquals(Math.exp(0.02), w[0][1], 1e-12);
    assertEquals(Math.exp(-0.02), w[0][0], 1e-12);
    assertArrayEquals(new double[] {1, 1}, w[1], 0);
  }

  @Test
  public void trainingKeepsTheLogicalTables() {
    // x is the OR's only free parent, so s gives x's true value; the prior alone cannot.
    PotentialFactory1 prior = new PotentialFactory1(2);
    PotentialFactoryOr or = new PotentialFactoryOr();
    PotentialFactoryMostOne one = new PotentialFactoryMostOne();
    FactorGraphModel fgm = new FactorGraphModel();
    Variable[] xs = new Variable[3];
    for (int g = 0; g < 3; g++) {
      Variable s = new Variable("s", 2), x = new Variable("x", 2), y = new Variable("y", 2);
      // Graphs 0 and 1 observe s = 0 and graph 2 observes s = 1, and y is fixed to 0, so under the
      // OR x must equal s.
      s.setObserved(g / 2);
      y.setObserved(0);
      x.setTrueValue(g / 2);
      FactorGraph fg = new FactorGraph();
      FactorGraphTest.add(fg, prior, x);
      FactorGraphTest.add(fg, or, s, x, y);
      FactorGraphTest.add(fg, one, x, y);
      fgm.addFactorGraph(fg);
      xs[g] = x;
    }
    fgm.allocateMessages();
    Vector pfs = new Vector();
    pfs.add(prior); pfs.add(or); pfs.add(one);
    new VotedPerceptron(fgm, pfs).train();
    for (int g = 0; g < 3; g++) {
      fgm.getFactorGraph(g).setInfHidden();
      fgm.getFactorGraph(g).setMPE();
      assertEquals(g / 2, xs[g].getInfValue());
    }
    // The OR and MostOne tables still hold these exact 0 and 1 rows after training.
    assertArrayEquals(new double[] {0, 1}, ((Matrix2) or.getWeightMatrix()).m_matrix[1], 0);
    assertArrayEquals(new double[] {1, 0}, ((Matrix2) one.getWeightMatrix()).m_matrix[1], 0);
  }

  @Test
  public void trainedFactoryReadsBackWithSameWeights() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the stream flushes it, so bytes holds the whole object before it is read back.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(m_pf);
    }
    PotentialFactory2 copy = (PotentialFactory2) new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();
    double[][] w = ((Matrix2) m_pf.getWeightMatrix()).m_matrix;
    double[][] c = ((Matrix2) copy.getWeightMatrix()).m_matrix;
    // The read-back factory has its own weight array, equal entry by entry to the trained one.
    assertNotSame(w, c);
    for (int i = 0; i < 2; i++)
      assertArrayEquals(w[i], c[i], 0);
  }
}
