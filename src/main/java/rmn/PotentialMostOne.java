package rmn;

public class PotentialMostOne extends Potential
{
  public PotentialMostOne(PotentialFactory pf)
  { super(pf);
  }

  /**
   * true runs max-product and false runs sum-product.
   */
  public boolean sendMsgToVars(boolean bMax)
  { if (bMax) return sendMsgToVarsMax();
    return sendMsgToVarsSum();
  } // sendMsgToVars(bMax)
 
  // Max-Product BP
  public boolean sendMsgToVarsMax()
  { // Compute messages from potential to each variable
    boolean bConverged = true;
    for (int i = 0; i < m_vars.length; i++)
    { // Make a partial product of positive channels:
      // State 1 of variable i is allowed only when every other variable is in state 0, so msg[1]
      // is the product of their state-0 messages.
      double[] msg = new double[2];
      msg[1] = 1;
      for (int j = 0; j < m_vars.length; j++)
        if (j != i)
        { double[] oldMsg = m_vars[j].getOldMessage(this);
          msg[1] *= oldMsg[0]; }
      // Make a maximum:
      msg[0] = 1;
      // State 0 of variable i allows all others at 0, or exactly one at 1. This starts with the
      // all-zero case, then keeps the best single-one case.
      for (int j = 0; j < m_vars.length; j++)
        if (j != i)
        { double[] oldMsg = m_vars[j].getOldMessage(this);
          msg[0] *= oldMsg[0]; }
      for (int j = 0; j < m_vars.length; j++)
      { if (j == i) continue;
        double d = m_vars[j].getOldMessage(this)[1];
        for (int k = 0; k < m_vars.length; k++)
          if (k != i && k != j)
            d *= m_vars[k].getOldMessage(this)[0];
        if (d > msg[0]) msg[0] = d;
      } // j
      // Send normalized message:
      MathUtils.normalize(msg);
      setMessage(i, msg);
      // Check for convergence:
      if (!MathUtils.approxeq(getMessage(i), getOldMessage(i), FactorGraph.TOLERANCE))
        bConverged = false;
    } // i
    return bConverged;
  } // sendMsgToVarsMax()

  // Sum-Product BP
  public boolean sendMsgToVarsSum()
  { // Compute messages from potential to each variable
    boolean bConverged = true;
    for (int i = 0; i < m_vars.length; i++)
    { // Make a partial product of positive channels:
      double[] msg = new double[2];
      msg[1] = 1;
      for (int j = 0; j < m_vars.length; j++)
        if (j != i)
        { double[] oldMsg = m_vars[j].getOldMessage(this);
          msg[1] *= oldMsg[0]; }
      // Make the sum:
      msg[0] = 0;
      // Each j term leaves variable j free, so it covers both "all zero" and "only j is 1".
      for (int j = 0; j < m_vars.length; j++)
      { if (j == i) continue;
        double d = 1;
        for (int k = 0; k < m_vars.length; k++)
          if (k != i && k != j)
            d *= m_vars[k].getOldMessage(this)[0];
        msg[0] += d;
      } // j
      // The n-1 terms count the all-zero case n-1 times, so n-2 copies are removed. This is exact
      // only when each incoming message sums to 1. With others at a and b in state 0, the result
      // is a+b-ab.
      msg[0] -= (m_vars.length-2) * msg[1];
      // Send normalized message:
      MathUtils.normalize(msg);
      setMessage(i, msg);
      // Check for convergence:
      if (!MathUtils.approxeq(getMessage(i), getOldMessage(i), FactorGraph.TOLERANCE))
        bConverged = false;
    } // i
    return bConverged;
  } // sendMsgToVarsSum()

} // class PotentialMostOne
