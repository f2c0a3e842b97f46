package rmn;

/** The OR logical fonction: a variable arity
 * potential function.
 */
public class PotentialFactoryOr extends PotentialFactory {

  /** Construct a PotentialFactoryOr with the given potential matrix. */
  public PotentialFactoryOr(double[][] pot_weights) {
    m_weights = new Matrix2(pot_weights);
  }

  /** Construct a PotentialFactoryOr with predefined potential matrix. */
  public PotentialFactoryOr() {
    // The diagonal cells get weight 1 and the off-diagonal cells get weight 0, so only states
    // where both indexes are equal contribute.
    m_weights = new Matrix2(2,2);
    ((Matrix2)m_weights).m_matrix[0][0] = 1;
    ((Matrix2)m_weights).m_matrix[0][1] = 0;
    ((Matrix2)m_weights).m_matrix[1][0] = 0;
    ((Matrix2)m_weights).m_matrix[1][1] = 1;
  }

 /** Instanciate a new PotentialOr. */
  public Potential newInstance() {
      // Counts the instance as the base class does, but builds a PotentialOr.
      m_nPots++;
      return new PotentialOr(this);
  }

  /** Tell if we deal with a potential function supporting variable arity. */
  public boolean hasVariableArity() {
    // Reports variable arity.
    return true;
  };

  /** No-op: the weights are fixed, so learning keeps them. */
  public void initWeights() {
  }

  /** No-op: counts are not kept. */
  public void incTrueCounts(int[] indexes) {
  }

  /** No-op: counts are not kept. */
  public void incInfCounts(int[] indexes) {
  }
}
