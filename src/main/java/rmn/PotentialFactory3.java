package rmn;

/** Matrix-based version of the PotentialFactory base class. */
public class PotentialFactory3 extends PotentialFactory {

  /** Construct a <code>PotentialFactory</code> with a potential matrix. */
  public PotentialFactory3(double[][][] pot_weights) {
    super();
    // The base constructor leaves m_weights null. The new weights share the caller's array.
    m_weights = new Matrix3(pot_weights);
  }

  /** Construct a <code>PotentialFactory</code> given dimensions. */
  public PotentialFactory3(int n_var1, int n_var2, int n_var3) {
    super();
    // The cells start at 0.0; initWeights sets them to 1.
    m_weights = new Matrix3(n_var1,n_var2,n_var3);
  }

}
