package rmn;

/** The most one logical fonction: a variable arity
 * potential function.
 */
public class PotentialFactoryMostOne extends PotentialFactory {

  /** Construct a PotentialFactoryMostOne with the given potential matrix. */
  public PotentialFactoryMostOne(double[][] pot_weights) {
    // The implicit super() runs first and leaves the factory in inference mode with no counts.
    m_weights = new Matrix2(pot_weights);
  }

  /** Construct a PotentialFactoryMostOne with predefined potential matrix. */
  public PotentialFactoryMostOne() {
    // Only cell (1,1) gets weight 0, so that joint state contributes nothing. The other three
    // cells get weight 1.
    m_weights = new Matrix2(2,2);
    ((Matrix2)m_weights).m_matrix[0][0] = 1;
    ((Matrix2)m_weights).m_matrix[0][1] = 1;
    ((Matrix2)m_weights).m_matrix[1][0] = 1;
    ((Matrix2)m_weights).m_matrix[1][1] = 0;
  }

 /** Instanciate a new PotentialMostOne. */
  public Potential newInstance() {
      // Counts the instance as the base class does, but builds a PotentialMostOne.
      m_nPots++;
      return new PotentialMostOne(this);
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
