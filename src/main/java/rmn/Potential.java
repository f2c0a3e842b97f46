package rmn;

import java.util.Arrays;

/** Potential function over a cluster of variables. */
public class Potential {

  /** The owner <code>PotentialFactory</code> */
  PotentialFactory m_pf;

    /** The variables attached to the potential. */
  Variable[] m_vars;

  /** Messages from the potential to each of its variables. */
  double[][] m_msgPotToVar;

    /** Old, previous, messages from the potential to each of its variables. */
  double[][] m_oldPotToVar;

  /** Construct a Potential from a <code>PotentialFactory</code> */
  public Potential(PotentialFactory pf) { m_pf = pf; };


   /** Allocate memory to store the messages. */
  public void allocateMessages() {
    // Each message has one slot per value of its variable. attachVariables must run first, or
    // m_vars is null.
    m_msgPotToVar = new double[m_vars.length][];
    m_oldPotToVar = new double[m_vars.length][];
    for(int i=0; i<m_vars.length; i++) {
      m_msgPotToVar[i] = new double[m_vars[i].m_nCard];
      m_oldPotToVar[i] = new double[m_vars[i].m_nCard];
    }
  }


  /** Dealloate messages to favor garbage collection when we are not using a Potential. */
  public void deallocateMessages() {
    m_msgPotToVar = null;
    m_oldPotToVar = null;
  }


  /** Attach potential to variables. */
  public void attachVariables(Variable[] vars) {
    // Copies the array of references, so later changes to the caller's array do not affect this
    // potential. The Variable objects themselves are shared.
    m_vars = new Variable[vars.length];
    for(int i=0; i<m_vars.length; i++) {
      m_vars[i] = vars[i];
    }
  }

  /** Get message for given variables. */
  public double[] getMessage(Variable var) {
    for(int i=0; i<m_vars.length; i++) {
      // The first variable comparing equal wins. If none matches, null is returned.
      if(m_vars[i].compareTo(var) == 0) {
    return m_msgPotToVar[i];
      }
    }
    return null; // Variable is not attached to the potential.
  }

   /** Get message for given variables. */
  public double[] getOldMessage(Variable var) {
    for(int i=0; i<m_vars.length; i++) {
      if(m_vars[i].compareTo(var) == 0) {
    return m_oldPotToVar[i];
      }
    }
    return null; // Variable is not attached to the potential.
  }


  /** Get message for given variables. */
  public double[] getMessage(int ith) {
    return m_msgPotToVar[ith];
  }

   /** Get message for given variables. */
  public double[] getOldMessage(int ith) {
    return m_oldPotToVar[ith];
  }


  /** Set message for given variable. */
  public void setMessage(int ith, double[] message) {
    assert(message.length==m_vars[ith].m_nCard) : message.length;
    // Copies the values into the existing buffer, so the caller may reuse its array.
    // allocateMessages must have run first.
    System.arraycopy(message,0,m_msgPotToVar[ith],0,message.length);
  }


  /** Init messages. */
  public void initMessages() {
    for(int i=0; i<m_vars.length; i++) {
      // All-ones messages leave the products in Variable.sendMsgToPots unchanged in the first
      // round.
      Arrays.fill(m_msgPotToVar[i],1.0);
    }
  }


  /** Create new weight matrix.*/
  public Matrix newWeightMatrix() {
    Matrix res = m_pf.newWeightMatrix();
    res.fill(1.0);
    return res;
  }


  /** Get potential function matrix. */
  public Matrix getWeightMatrix() {
    return m_pf.getWeightMatrix();
  }


  /** Backup current messages so that we can perform a message update. */
  public void backupMessages() {
    for(int i=0; i<m_vars.length; i++) {
      for(int j=0; j<m_vars[i].m_nCard; j++) {
    // Copies values rather than references, so later setMessage calls do not alter the backup.
    m_oldPotToVar[i][j] = m_msgPotToVar[i][j];
      }
    }
  }



  /** Forwards messages to attached variables.
   * @return true if messages have converged
   */
  public boolean sendMsgToVars(boolean doMax) {
    boolean bConverged = true;
    for(int i=0; i<m_vars.length; i++) {
      Variable var = m_vars[i];
      Matrix matTmp = newWeightMatrix(); // will store the sum/max + the messages from other vars
      for(int j=0; j<m_vars.length; j++) {
    if(j != i) {
      // Variable j's message scales axis j, so the order of m_vars must match the axes of the
      // weight matrix. Old messages are used, so every update in a round sees the previous round's
      // values.
      matTmp.dotProduct(m_vars[j].getOldMessage(this),j);
    }
      }
      matTmp.dotProduct(getWeightMatrix());
      // Sums or maximizes over every axis except i, which leaves one value per state of variable
      // i.
      double[] marginal = matTmp.marginalize(i,doMax);
      MathUtils.normalize(marginal);
      setMessage(i,marginal);
      // The comparison is against the backup, so backupMessages must run before each round.
      if(!MathUtils.approxeq(getMessage(i),getOldMessage(i),FactorGraph.TOLERANCE))
    bConverged=false;
    }
    return bConverged;
  }

}
