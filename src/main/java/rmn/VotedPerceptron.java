package rmn;

import java.util.Vector;

public class VotedPerceptron
{ public static int MAX_ITERATIONS = 50;
  int m_T;
  FactorGraphModel m_fgm; // factor graph model
  Vector/*PotentialFactory*/ m_vecPF; // vector of all potential factories in the factor graph model

  public VotedPerceptron(FactorGraphModel fgm, Vector vecPF)
  { m_T = MAX_ITERATIONS;
    m_fgm = fgm; m_vecPF = vecPF;
  } // ~VotedPerceptron(fgm)

  public void setIterations(int T)
  { m_T = T;
  } // setIterations(T)

  public boolean train()
  { setLearning(true);
    initWeights();
    for (int t = 0; t < m_T; t++)
      { System.out.println("VotedPerceptron iteration t = " + t);
      for (int i = 0; i < m_fgm.size(); i++)
        { System.out.println("\tFactorGraph fg = " + i);
        // Counts are reset per graph, so each update reflects one graph only.
        initCounts();
        FactorGraph fg = m_fgm.getFactorGraph(i);
        // Clears inferred values of hidden variables, so initMessage gives them all-ones messages.
        // Otherwise the last prediction would act as evidence.
        fg.setInfHidden();
        fg.computeTrueCounts();
        fg.setMPE();
        fg.computeInfCounts();
        // Weights change after every graph, so later graphs in the same pass see the updated
        // weights.
        updateWeights(); // update weights
      } // i
    } // t
    setLearning(false);
    return true;
  } // train()

  public void setLearning(boolean bLearning)
  { for (int i = 0; i < m_vecPF.size(); i++)
    { PotentialFactory pf = (PotentialFactory) m_vecPF.get(i);
      pf.setLearning(bLearning);
    } // for i
  } // setLearning(bLearning)

  protected void initWeights()
  { for (int i = 0; i < m_vecPF.size(); i++)
    { PotentialFactory pf = (PotentialFactory)m_vecPF.get(i);
      pf.initWeights();
    } // for i
  } // initWeights()

  protected void initCounts()
  { for (int i = 0; i < m_vecPF.size(); i++)
    { PotentialFactory pf = (PotentialFactory)m_vecPF.get(i);
      pf.initCounts();
    } // for i
  } // initCounts()

  protected void updateWeights()
  { for (int i = 0; i < m_vecPF.size(); i++)
    { PotentialFactory pf = (PotentialFactory) m_vecPF.get(i);
      pf.updateWeights();
    } // for i
  } // updateWeights()
} // class VotedPerceptron
