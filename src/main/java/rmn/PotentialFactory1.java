package rmn;

/** Array-based version of the PotentialFactory base class. */
public class PotentialFactory1 extends PotentialFactory {

  /** Construct a <code>PotentialFactory</code> given a potential array. */
  public PotentialFactory1(double[] pot_weights) {
    // The base constructor leaves m_weights null, and it is set just below.
    super();
    m_weights = new Matrix1(pot_weights);
  }

  /** Construct a <code>PotentialFactory</code> given the size of the potential array. */
  public PotentialFactory1(int size) {
    super();
    // Allocates a weight array of the given size.
    m_weights = new Matrix1(size);
  }

}
