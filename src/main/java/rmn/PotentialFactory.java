package rmn;

import java.io.Serializable;

/** Manages shared potential functions.
 * This class factorise potential functions:
 * - memory management
 * - processing of selective message backup,
 * - EM updates
 */
public class PotentialFactory implements Serializable {

    /** The weight matrix/array/table.*/
    protected Matrix m_weights;

    /** The "true" counts during learning. */
    protected Matrix m_matTrue;

    /** The "inferred" counts during learning. */
    protected Matrix m_matInf;

    /** Number of potentials created. */
    int m_nPots;

    /** Switch in inference mode? / learning mode. */
    boolean m_bInference;

    /** Default constructor. */
    public PotentialFactory(){
      m_weights = null;
      m_nPots = 0;
      m_bInference=true;
      m_matTrue = null;
      m_matInf = null;
    }

    /** Construct the <code>PotentialFactory</code> with a potential function. */
    public PotentialFactory(Matrix weights) {
      m_weights = weights;
      m_nPots = 0;
      m_bInference=true;
      m_matTrue = null;
      m_matInf = null;
    }


    /** Allocate a new Potential. */
    public Potential newInstance() {
      // Counts every instance ever created. Nothing decrements it.
      m_nPots++;
      return new Potential(this);
    }

    /** Get potential function. */
    public Matrix getWeightMatrix() {
      return m_weights;
    }

    /** Create new weight matrix.*/
    public Matrix newWeightMatrix() {
      return m_weights.newMatrix();
    }

    /** Get arity of the underlying potential function. */
    public int size() {
      return m_weights.size();
    }

    /** Get number of potentials. */
    public int instanceCount() {
      return m_nPots;
    }


    /** Switch in or out of inference mode. */
    public void setInference(boolean bInf) {
      m_bInference = bInf;
    }

    /** Switch in or out of learning mode. */
    public void setLearning(boolean bLearn) {
      if(bLearn) {
    // The count matrices take the shape of the weights, so m_weights must be set before learning
    // is switched on. Switching learning off discards the counts.
    m_matTrue = m_weights.newMatrix();
    m_matInf = m_weights.newMatrix();
    initCounts();
      } else {
    m_matTrue = null;
    m_matInf = null;
      }
    }

    /** Init weights. */
    public void initWeights() {
      m_weights.fill(1.0);
    }

    /** Init counts. */
    public void initCounts() {
      // Learning mode must be on, otherwise the count matrices are null and this throws.
      m_matTrue.fill(0.0);
      m_matInf.fill(0.0);
    }

    /** Increment count corresponding to the true value. */
    public void incTrueCounts(int[] indexes) {
      m_matTrue.inc(indexes);
    }

    /** Increment count corresponding to the inferred value. */
    public void incInfCounts(int[] indexes) {
      m_matInf.inc(indexes);
    }


    /** Update weights. */
    public void updateWeights() {
      // Requires learning mode. For Matrix3 and Matrix4 each weight becomes weight * exp((true -
      // inferred) / 50), so cells whose counts agree keep their weight.
      m_weights.add_sub(m_matTrue,m_matInf);
    }


    /** Tell if we deal with a potential function supporting variable arity. */
    public boolean hasVariableArity() {
      return false;
    }
}
