package rmn;

public class PotentialOr extends Potential
{ 
  public PotentialOr(PotentialFactory pf)
  { super(pf);
  }

  /**
   * m_vars[0] is S and the rest are parents. m_matrix[s][c] weights S=s against c, the OR of the
   * parents.
   */
  public boolean sendMsgToVars(boolean bMax)
  { boolean bConverged = true;

    // compute messages from potential to each variable
    double[][] m_matrix = ((Matrix2)getWeightMatrix()).m_matrix;

    // variable S
    Variable v = m_vars[0];
    double[] msg = v.newMessage();
    double prodPi = 1;
    for (int i = 1; i < m_vars.length; i++)
    { double[] oldMsg = m_vars[i].getOldMessage(this);
      prodPi *= oldMsg[0]; } // i
    // This treats each parent's message as summing to 1, so it is the chance that some parent is
    // 1; under max-product it is the best product with some parent at 1.
    double prodOneMinusPi = bMax ? maxSomeOne(0) : 1 - prodPi;
    msg[0] = sumOrMax(bMax, prodPi * m_matrix[0][0], prodOneMinusPi * m_matrix[0][1]);
    msg[1] = sumOrMax(bMax, prodPi * m_matrix[1][0], prodOneMinusPi * m_matrix[1][1]);
    MathUtils.normalize(msg);
    setMessage(0, msg);
    // check for convergence
    if (!MathUtils.approxeq(getMessage(0), getOldMessage(0), FactorGraph.TOLERANCE))
        bConverged = false;
    // Parents
    double[] fromS = v.getOldMessage(this);
    for (int i = 1; i < m_vars.length; i++)
    { Variable pi = m_vars[i];
      double[] oldMsg = pi.getOldMessage(this);
      double prodWihIn1 = 0;
      // Dividing out this parent avoids the inner loop, for example 0.4/0.5 = 0.8. A zero state-0
      // entry would divide by zero, so the product is then rebuilt.
      if (oldMsg[0] != 0)
        // OR is linear in pi, so take out pi of product:
        prodWihIn1 = prodPi / oldMsg[0];
      else // take the slow route
      { prodWihIn1 = 1;
        for (int j = 1; j < m_vars.length; j++)
          if (j != i)
            prodWihIn1 *= m_vars[j].getOldMessage(this)[0];
      } // long way
      double prodWihIn2 = bMax ? maxSomeOne(i) : 1 - prodWihIn1;
      msg = pi.newMessage();
      msg[0] = sumOrMax(bMax, sumOrMax(bMax, prodWihIn1 * fromS[0] * m_matrix[0][0],
                                       prodWihIn2 * fromS[0] * m_matrix[0][1]),
                        sumOrMax(bMax, prodWihIn1 * fromS[1] * m_matrix[1][0],
                                       prodWihIn2 * fromS[1] * m_matrix[1][1]));
      // With this parent at 1 the OR is 1 whatever the others are, so only column 1 appears.
      msg[1] = sumOrMax(bMax, sumOrMax(bMax, prodWihIn1 * fromS[0] * m_matrix[0][1],
                                       prodWihIn2 * fromS[0] * m_matrix[0][1]),
                        sumOrMax(bMax, prodWihIn1 * fromS[1] * m_matrix[1][1],
                                       prodWihIn2 * fromS[1] * m_matrix[1][1]));
      MathUtils.normalize(msg);
      setMessage(i, msg);
      // check for convergence
      if (!MathUtils.approxeq(getMessage(i), getOldMessage(i), FactorGraph.TOLERANCE))
        bConverged = false;
    } // pi

    return bConverged;
  } // sendMsgToVars(bMax)

  // The sum of a and b for sum-product, the larger for max-product.
  static double sumOrMax(boolean bMax, double a, double b)
  { return bMax ? MathUtils.max(a, b) : MathUtils.sum(a, b);
  } // sumOrMax(bMax,a,b)

  // The largest product of the parents' old messages, leaving out parent skip, over the states
  // where some parent is 1.
  double maxSomeOne(int skip)
  { double prod = 1, ratio = 0;
    for (int j = 1; j < m_vars.length; j++)
      if (j != skip)
      { double[] oldMsg = m_vars[j].getOldMessage(this);
        double best = Math.max(oldMsg[0], oldMsg[1]);
        prod *= best;
        ratio = Math.max(ratio, oldMsg[1] / best); }
    return prod * ratio;
  } // maxSomeOne(skip)

} // class PotentialOr
