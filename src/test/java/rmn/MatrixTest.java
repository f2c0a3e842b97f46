/*
 * Tests the table operations of Matrix1 to Matrix4 on tables whose axes all differ in length, so
 * an operation applied along the wrong axis shows up as a wrong length or value. cell reads a
 * table's backing array directly and head trims a four-index list to the table's arity, so one
 * loop covers all four classes.
 */
package rmn;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

/** The table operations of Matrix1 to Matrix4. */
public class MatrixTest {

  static final double EPS = 1e-12;

  /** Tables of arity 1 to 4 whose axes all differ in length: 2, 3, 4, 5. */
  static Matrix[] tables() {
    return new Matrix[] { new Matrix1(2), new Matrix2(2, 3), new Matrix3(2, 3, 4),
                          new Matrix4(2, 3, 4, 5) };
  }

  /** The cell of m at idx, read from its array. */
  static double cell(Matrix m, int... idx) {
    if (m instanceof Matrix1) return ((Matrix1) m).m_matrix[idx[0]];
    if (m instanceof Matrix2) return ((Matrix2) m).m_matrix[idx[0]][idx[1]];
    if (m instanceof Matrix3) return ((Matrix3) m).m_matrix[idx[0]][idx[1]][idx[2]];
    return ((Matrix4) m).m_matrix[idx[0]][idx[1]][idx[2]][idx[3]];
  }

  /** The first n entries of idx. */
  static int[] head(int n, int... idx) {
    return Arrays.copyOf(idx, n);
  }

  @Test
  public void dotProductAndMarginalizeAlongEachAxis() {
    for (Matrix m : tables()) {
      // cells is the product of the axis lengths, e.g. 2 * 3 * 4 * 5 = 120 for the four-way table.
      int n = m.size();
      int[] dims = m.getDimensions();
      int cells = 1;
      for (int len : dims) cells *= len;
      for (int d = 0; d < n; d++) {
        double[] vec = new double[dims[d]];
        for (int i = 0; i < vec.length; i++) vec[i] = i + 1;
        // dotProduct scales the table in place, so it is refilled with ones before each axis.
        m.fill(1);
        m.dotProduct(vec, d);
        // Cell (1,2,3,4) lies at index d + 1 along axis d.
        assertEquals(n + ":" + d, d + 2, cell(m, head(n, 1, 2, 3, 4)), EPS);
        assertEquals(n + ":" + d, 1, cell(m, head(n, 0, 0, 0, 0)), EPS);
        double[] sum = m.marginalize(d, false);
        double[] max = m.marginalize(d, true);
        for (int i = 0; i < vec.length; i++) {
          // Each slice along axis d holds cells / dims[d] cells of value vec[i]; for the three-way
          // table along axis 1 that is 24 / 3 = 8 cells of i + 1.
          assertEquals(vec[i] * cells / dims[d], sum[i], EPS);
          assertEquals(vec[i], max[i], EPS);
        }
        if (n > 1) {
          int e = (d + 1) % n;
          double[] other = m.marginalize(e, true);
          assertEquals(dims[e], other.length);
          // Along any other axis, every entry's maximum is the largest entry of vec, which is
          // dims[d].
          assertEquals(dims[d], other[0], EPS);
        }
      }
    }
  }

  @Test
  public void incAddSubAndIndependentCopy() {
    for (Matrix m : tables()) {
      int n = m.size();
      // hit and miss differ in every position, so they are always distinct cells.
      int[] hit = head(n, 1, 0, 1, 0), miss = head(n, 0, 1, 0, 1);
      Matrix trueCounts = m.newMatrix(), infCounts = m.newMatrix();
      assertEquals(0, cell(trueCounts, hit), 0);
      trueCounts.inc(hit);
      trueCounts.inc(hit);
      infCounts.inc(miss);
      assertEquals(2, cell(trueCounts, hit), 0);
      m.fill(1);
      // add_sub multiplies each cell by exp((true - inferred) / 50): the hit cell gets 2 - 0 and
      // the miss cell 0 - 1. A cell in neither table stays at 1.
      m.add_sub(trueCounts, infCounts);
      assertEquals(n + "", Math.exp(2 / 50.0), cell(m, hit), EPS);
      assertEquals(n + "", Math.exp(-1 / 50.0), cell(m, miss), EPS);
      if (n > 1)
        assertEquals(n + "", 1, cell(m, head(n, 1, 1, 1, 1)), EPS);

      // getCopy gives a table that does not follow later changes to m. dotProduct(Matrix)
      // multiplies cell by cell into the receiver and leaves its argument unchanged.
      Matrix copy = m.getCopy();
      m.fill(7);
      assertEquals(Math.exp(2 / 50.0), cell(copy, hit), EPS);
      copy.dotProduct(m);
      assertEquals(7 * Math.exp(2 / 50.0), cell(copy, hit), EPS);
      assertEquals(7, cell(m, hit), 0);
    }
  }
}
