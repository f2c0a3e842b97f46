package rmn;

/** Matrix-based version of the PotentialFactory base class. */
public class PotentialFactory2 extends PotentialFactory {

  /** Construct a <code>PotentialFactory</code> given a potential matrix. */
  public PotentialFactory2(double[][] pot_weights) {
    // The base constructor leaves m_weights null, and it is set just below.
    super();
    m_weights = new Matrix2(pot_weights);
  }

  /** Construct a <code>PotentialFactory</code> given dimensions. */
  public PotentialFactory2(int n_var1, int n_var2) {
    super();
    // Allocates an n_var1 x n_var2 weight table.
    m_weights = new Matrix2(n_var1,n_var2);
  }

}
