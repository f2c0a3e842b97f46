package rmn;

import java.util.Vector;

public class Variable implements Comparable
{ String m_strID;   // identifier
  int m_nCard;      // cardinality
  double[/*m_nCard*/] m_marginal;
  boolean m_bHidden;// if true, then the variable is hidden (not observed)
  int m_nTrueVal;   // true value, or -1 if not observed
  int m_nInfVal;    // inferred value, or -1 if not yet inferred
  double m_conf;  // confidence: 1=absolutely sure, 0=absolutely unsure
  Vector/*Potential*/      m_vecPots; // Potential objects attached to this variable
  // BP arrays:
  double[][] m_msgVarToPot; // messages to each Potential: [p][m_nCard]
  double[][] m_oldVarToPot; // copies of the messages (for checking convergence)

  public Variable(String strID, int nCard)
  { m_strID = strID;
    m_nCard = nCard;
    m_bHidden = true;
    m_nInfVal = m_nTrueVal = -1;
    m_conf = 0;
    m_vecPots = new Vector();
  } // Variable()


  // Create BP arrays.
  public void allocateMessages()
  { m_msgVarToPot = new double[m_vecPots.size()][m_nCard];
    m_oldVarToPot = new double[m_vecPots.size()][m_nCard];
  } // allocateMessages()

  // Discard BP arrays to save memory.
  public void deallocateMessages()
  { m_msgVarToPot = m_oldVarToPot = null;
  } // deallocateMessages()

  // For reading the graph structure:
  public void setObserved(int nValue)
  { m_nInfVal = nValue;
    m_nTrueVal = nValue;
    m_bHidden = false;
  } // setObserved(value)

  public void setArgmax()
  { // assign the "most-marginalized" state to m_nInfVal
    // Starting at 0 with a strict > keeps the lowest index on ties. If no marginal is positive,
    // m_nInfVal keeps its previous value.
    double dMax = 0;
    for (int i = 0; i < m_nCard; i++)
      if (m_marginal[i] > dMax)
      { m_nInfVal = i;
        dMax = m_marginal[i]; }
    m_conf = dMax;
    assert (m_nInfVal != -1);
    // An observed variable must come out at its true value.
    if (!isHidden())
      assert(m_nInfVal == m_nTrueVal);
  } // setArgmax

  public void setConfMarginal()
  { // assign the largest marginal to m_conf
    m_conf = 0;
    for (int i = 0; i < m_nCard; i++)
      if (m_marginal[i] > m_conf)
        m_conf = m_marginal[i];
  } // setConfMarginal

  public boolean isHidden()
  { return m_bHidden;
  } // isHidden

  public void setInfHidden() // make value hidden only if hidden by nature
  { if (isHidden())
      m_nInfVal = -1;
  } // setInfHidden()

  public boolean isInfHidden()
  { return m_nInfVal == -1;
  } // isInfHidden

  public void setTrueValue(int nTrueVal)
  { m_nTrueVal = nTrueVal;
  } // setTrueValue(value)
  public int getTrueValue()
  { return m_nTrueVal;
  } // getTrueValue()
 
  public void setInfValue(int nInfVal)
  { m_nInfVal = nInfVal;
  } // setInfValue(value)
  public int getInfValue()
  { return m_nInfVal;
  } // getInfValue()

  public void attachPotential(Potential p)
  { m_vecPots.add(p);
  } // attachPotential(p)

  /**
   * Orders variables by ID, and o must be a Variable.
   */
  public int compareTo(Object o)
  { Variable v = (Variable)o;
    return m_strID.compareTo(v.m_strID);
  } // compareTo(o)

  // =========================================== BP methods
  public void initMessages()
  { for (int p = 0; p < m_vecPots.size(); p++)
    { initMessage(m_msgVarToPot[p]);
      // PotentialOr and PotentialMostOne read messages as summing to 1, as every sent one does.
      MathUtils.normalize(m_msgVarToPot[p]); }
  } // initMessages()

  /**
   * This keys on the inferred value, not m_bHidden. Any variable with an inferred value, hidden or
   * not, gets a one-hot message at that value; otherwise it gets all ones.
   */
  public void initMessage(double[] array)
  { if (isInfHidden())
      for (int i = 0; i < m_nCard; i++)
        array[i] = 1;
    else
    { for (int i = 0; i < m_nCard; i++)
        array[i] = 0;
      array[getInfValue()] = 1;
    } // else (observed)
  } // initMessage(array)

  public double[] newMessage()
  { double[] array = new double[m_nCard];
    initMessage(array);
    return array;
  } // newMessage()

  /**
   * Matches by identity and returns null when p is not attached.
   */
  public double[] getMessage(Potential p)
  { for (int i = 0; i < m_vecPots.size(); i++)
      if (m_vecPots.get(i) == p)
        return m_msgVarToPot[i];
    return null;
  } // getMessage(p)
  public double[] getOldMessage(Potential p)
  { for (int i = 0; i < m_vecPots.size(); i++)
      if (m_vecPots.get(i) == p)
        return m_oldVarToPot[i];
    return null;
  } // getOldMessage(p)

  public double[] getMessage(int n)
  { return m_msgVarToPot[n];
  } // getMessage(n)
  public double[] getOldMessage(int n)
  { return m_oldVarToPot[n];
  } // getOldMessage(n)

  /**
   * This copies into the existing row, so the caller may reuse msg. Its length must equal m_nCard.
   */
  public void setMessage(int n, double[] msg)
  { assert(msg.length == m_nCard) : msg.length;
    System.arraycopy(msg, 0, m_msgVarToPot[n], 0, m_nCard);
  } // setMessage(n,msg)

  /**
   * Convergence checks compare against these copies, so this must run before a round of sends.
   */
  public void backupMessages()
  { for (int i = 0; i < m_vecPots.size(); i++)
      for (int j = 0; j < m_nCard; j++)
        m_oldVarToPot[i][j] = m_msgVarToPot[i][j];
  } // backupMessages()

  public void setMarginal(double[] array)
  { m_marginal = new double[m_nCard];
    for (int i = 0; i < m_nCard; i++)
      m_marginal[i] = array[i];
  } // setMarginal(array)

  // =========================================== Convenient methods
  public String getID()
  { return m_strID;
  } // getID()
  public double getConf()
  { return m_conf;
  } // getConf()
  public void setConf(double conf)
  { m_conf = conf;
  } // setConf(conf)

  public boolean isAttached()
  { return m_vecPots.size() > 0;
  } // isAttached()

  // =========================================== BP methods
  public boolean sendMsgToPots(boolean bMax)
  { boolean bConverged = true;
    // compute messages from variable to each potential
    for (int i = 0; i < m_vecPots.size(); i++)
    { Potential p = (Potential)m_vecPots.get(i);
      // A potential whose factory has m_bInference false gets no new message and adds nothing to
      // others' messages. Its row keeps its previous values.
      if (p.m_pf.m_bInference)
      { double[] msg = newMessage();
        // Each potential's message leaves out that potential's own input.
        for (int j = 0; j < m_vecPots.size(); j++)
          if (j != i)
          { Potential pn = (Potential)m_vecPots.get(j);
            if (pn.m_pf.m_bInference)
            { double[] oldMsg = pn.getOldMessage(this);
              MathUtils.dotProduct(msg, oldMsg); }
          } // for j != i
        // normalize and send
        MathUtils.normalize(msg);
        setMessage(i, msg);
        // check for convergence:
        if (!MathUtils.approxeq(getMessage(i), getOldMessage(i), FactorGraph.TOLERANCE))
          bConverged = false;
      } // if (p.m_pf.m_bInference)
    } // for i
    return bConverged;
  } // sendMsgToPots()


} // Variable
