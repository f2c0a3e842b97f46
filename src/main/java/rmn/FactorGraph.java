/*
 * Builds a factor graph of Variable and Potential objects and runs loopy message passing over it.
 * The results are per-variable marginals or most likely values, and chosen values are also fed
 * into each potential's factory counts. addEdges links both sides of each variable–potential edge
 * and registers them. allocateMessages comes before beliefPropagation, which initialises messages
 * and alternates variable-to-potential and potential-to-variable sends until every send reports
 * success or a round cap is reached, then multiplies incoming messages into normalised marginals.
 * Potentials whose factory has m_bInference false are skipped in sending, marginals and counts.
 */
package rmn;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class FactorGraph 

{
  static double TOLERANCE = 1e-3;


  ////////////////////////////////////////////
  // Public data
  ////////////////////////////////////////////

  TreeSet   m_setVars;
  /**
   * Potentials are kept in insertion order, so one added twice is stored twice. Variables sit in
   * the TreeSet above, so each is kept once under its ordering, and every loop over them runs in
   * that sorted order.
   */
  Vector    m_vecPots;
  
  ////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////

  public FactorGraph()

  { m_setVars = new TreeSet(); 
    m_vecPots = new Vector();
  }


  ////////////////////////////////////////////
  // FactorGraph::addEdges
  ////////////////////////////////////////////

  public void addEdges(Potential p, Variable[] vars)
  {
    // 1. Add edges in the factor graph.
    for(int i=0; i<vars.length; i++)
      vars[i].attachPotential(p);
    // Links are made in both directions: each variable is told about p, then p receives the
    // variable array in the order given.
    p.attachVariables(vars);
  
    // 2. Add the potential to the list the factor graph knows about,
    // and also add variables.
    m_vecPots.add(p);
    // The TreeSet does not add a variable that compares equal to one already present, so a
    // variable shared by several potentials appears once.
    for(int i=0; i<vars.length; i++)
       m_setVars.add(vars[i]);
  }
  
  ////////////////////////////////////////////
  // FactorGraph::allocateMessages
  ////////////////////////////////////////////

  public void allocateMessages()

  { 
    // Variables come first, then potentials, the same order used for deallocation and backup; main
    // calls this before beliefPropagation.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    ((Variable) it.next()).allocateMessages();
        }
    for(int i=0; i<m_vecPots.size(); i++)
        {    ((Potential) m_vecPots.get(i)).allocateMessages();
        }
  }

  ////////////////////////////////////////////
  // FactorGraph::deallocateMessages
  ////////////////////////////////////////////

  public void deallocateMessages()

  { 
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    ((Variable) it.next()).deallocateMessages();
        }
    for(int i=0; i<m_vecPots.size(); i++)
        {    ((Potential) m_vecPots.get(i)).deallocateMessages();
        }
  }
  

  ////////////////////////////////////////////
  // FactorGraph::backupMessages
  ////////////////////////////////////////////

  public void backupMessages()

  { 
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    ((Variable) it.next()).backupMessages();
        }
    for(int i=0; i<m_vecPots.size(); i++)
        {    ((Potential) m_vecPots.get(i)).backupMessages();
        } 
  }
  
  ////////////////////////////////////////////
  // FactorGraph::beliefPropagation
  ////////////////////////////////////////////

  public boolean beliefPropagation(boolean useMax)

  {
    // 1. Init messages.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    ((Variable) it.next()).initMessages();
        }
    for(int i=0; i<m_vecPots.size(); i++)
        {    ((Potential) m_vecPots.get(i)).initMessages();
        }
    
    boolean bConverge=false; int nIter=0;
    // The round cap is twice the larger of the variable and potential counts, capped at 50. The
    // four-variable, four-potential graph in main gets min(8, 50) = 8 rounds; an empty graph gets
    // 0 and the loop never runs.
    int maxIter = 2*Math.max(m_setVars.size(),m_vecPots.size());
    System.out.println("maxIter = " + maxIter);
    maxIter = Math.min(maxIter,50);  // cap the number of iterations


    // Keep going until either two successive messages are within
    // a certain tolerance (that's convergence), or until we've done
    // given the allotted maximum number of iterations.
    while(!bConverge && (nIter < maxIter))

    // 2. Send messages around.
    // 2.a backup old messages
        { 
    backupMessages();
    // Each round starts assuming convergence, and any send returning false clears it, so a round
    // counts as converged only if every send in both directions returns true.
    bConverge = true;

   // 2.b try to send messages from variables to potentials
   for(Iterator it = m_setVars.iterator(); it.hasNext();)
            { 
          Variable v = (Variable) it.next();
          // The same useMax flag goes to both directions of sending, so one run uses a single mode
          // throughout.
          boolean bRet = v.sendMsgToPots(useMax);
          bConverge = bConverge && bRet;
            }
   
   // 2.c try to send messages from potentials to variables
   for(int i=0; i<m_vecPots.size(); i++)
          {  Potential p = (Potential) m_vecPots.get(i);
                 // Potentials whose factory has m_bInference false send nothing here and are also
                 // left out of the marginal product below.
                 if (!p.m_pf.m_bInference) continue;
             boolean bRet = p.sendMsgToVars(useMax);
             bConverge = bConverge && bRet;
          }

   // Make sure we do at least one message passing round. Ideally, we'd
         // run until convergence, and then run exactly one further round (because
         // the marginals are computed from the messages sent in the next
         // round, recall).
         if (nIter==0) bConverge = false;
      
         // Round 0 is forced to count as not converged, so whenever maxIter is 2 or more at least
         // two rounds run, and never more than 50.
         nIter++;
        }
    
    System.out.println("Stopped after "+nIter+" iterations!");
    
    // Marginals are computed from the messages that were
    // sent last.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
    { 
       Variable v = (Variable) it.next();
       // Each marginal starts from a fresh newMessage array and is multiplied in place by the
       // message each inference potential last sent to this variable.
       double[] marginal = v.newMessage();
       
       for(int i=0; i<v.m_vecPots.size(); i++)
       {
         Potential p = (Potential) v.m_vecPots.get(i);
         if (!p.m_pf.m_bInference) continue;
         MathUtils.dotProduct(marginal,p.getMessage(v));
       }
   // Normalising makes the entries sum to 1: a product of [0.1, 0.4] sums to 0.5 and becomes [0.2,
   // 0.8]; a zero sum reaches the checks in MathUtils.normalize.
   MathUtils.normalize(marginal);
   v.setMarginal(marginal);
    }

    // True is returned in every case, converged or not.
    return true;
  }
  
  
  ////////////////////////////////////////////
  // FactorGraph::setExactMPE
  ////////////////////////////////////////////

  public void setExactMPE()

  { 
    // 1. Try infering one variable.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {
      // A full beliefPropagation(true) run, starting again from initMessages, precedes each
      // variable's setArgmax, so n variables cost n runs.
      beliefPropagation(true);
            Variable v = (Variable) it.next();
            v.setArgmax();
        }
  }
  

  ////////////////////////////////////////////
  // FactorGraph::setMPE
  ////////////////////////////////////////////

  public void setMPE()

  { 
    // 1. Infer values of all variables.
    beliefPropagation(true);
    // One max-mode run, after which every variable picks its value through setArgmax; setExactMPE
    // instead re-runs propagation before each variable.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    Variable v = (Variable) it.next();
            v.setArgmax();
        }
  }
  

  ////////////////////////////////////////////
  // FactorGraph::setConfMarginal
  ////////////////////////////////////////////

  public void setConfMarginal()

  { 
    // 1. Infer marginals for all variables.
    beliefPropagation(false);
    // Sum mode (useMax false) gives marginals, after which setConfMarginal is called on every
    // variable.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
        {    Variable v = (Variable) it.next();
            v.setConfMarginal();
        }
  }
  
  ////////////////////////////////////////////
  // FactorGraph::setInfHidden
  ////////////////////////////////////////////

  public void setInfHidden()

  { 
    // No propagation happens here; setInfHidden is called on every variable in set order.
    for(Iterator it = m_setVars.iterator(); it.hasNext();)
    {    
      Variable v = (Variable) it.next();
          v.setInfHidden();
    }
  }
  
  ////////////////////////////////////////////
  // FactorGraph::computeTrueCounts
  ////////////////////////////////////////////

  public void computeTrueCounts()

  { 
    for(int i=0; i<m_vecPots.size(); i++)
        {    
          Potential p = (Potential) m_vecPots.get(i);
          if (!p.m_pf.m_bInference) continue;
          // vals[j] holds the true value of the potential's j-th variable, so order follows
          // p.m_vars: variables with true values 1 and 0 give incTrueCounts({1, 0}).
          int[] vals = new int[p.m_vars.length];
          for(int j=0; j<p.m_vars.length; j++)
        vals[j] = p.m_vars[j].getTrueValue();
          p.m_pf.incTrueCounts(vals);
        }
  }
  
  ////////////////////////////////////////////
  // FactorGraph::computeInfCounts
  ////////////////////////////////////////////

  public void computeInfCounts()

  { 
    for(int i=0; i<m_vecPots.size(); i++)
        {    
          Potential p = (Potential) m_vecPots.get(i);
          if (!p.m_pf.m_bInference) continue;
          // Same walk as computeTrueCounts, but each variable contributes getInfValue, and the
          // tuple goes to incInfCounts.
          int[] vals = new int[p.m_vars.length];
          for(int j=0; j<p.m_vars.length; j++)
        vals[j] = p.m_vars[j].getInfValue();
          p.m_pf.incInfCounts(vals);
        }
  }
  

  ////////////////////////////////////////////
  // FactorGraph::getSetVars
  ////////////////////////////////////////////
  
  public TreeSet getSetVars()  {   return m_setVars;  }
  
  
  ////////////////////////////////////////////
  // FactorGraph::main
  ////////////////////////////////////////////

  public static void main(String[] args)

  {
    // Create domains.
    double[] c1 = { 0.5, 0.5 };
    // Each factory is built from a table and newInstance yields a Potential; table nesting matches
    // the variables attached later: one for p1, two for p2 and p3, three for p4.
    Potential p1 = (new PotentialFactory1(c1)).newInstance();
    
    double[][] c2 = { { 0.5,  0.5 }, { 0.5, 0.5 } };
    Potential p2 = (new PotentialFactory2(c2)).newInstance();
    
    double[][] c3 = { { 0.25,  0.35 }, { 0.45, 0.55 } };
    Potential p3 = (new PotentialFactory2(c3)).newInstance();
    
    double[][][] c4 = { { { 0.5,  0.35 },  { 0.35, 0.5 } },
                                 { { 0.35,  0.5 }, { 0.5, 0.35 } } };
    Potential p4 = (new PotentialFactory3(c4)).newInstance();
    
    // Create a factor graph.
    Variable v1 = new Variable("var1",2);  
    // All four variables take two values, and v2 is fixed to 0 through setObserved.
    Variable v2 = new Variable("var2",2);  v2.setObserved(0);
    Variable v3 = new Variable("var3",2);
    Variable v4 = new Variable("var4",2);

    FactorGraph fg = new FactorGraph();

    Variable[] vars;
    vars = new Variable[1];
    vars[0] = v1;
    fg.addEdges(p1, vars);
    
    vars = new Variable[2];
    vars[0] = v1; vars[1] = v2;
    fg.addEdges(p2, vars);
    
    vars = new Variable[2];
    vars[0] = v1; vars[1] = v3;
    fg.addEdges(p3, vars);
    
    vars = new Variable[3];
    vars[0] = v2; vars[1] = v3; vars[2] = v4;
    // p4 joins v2, v3 and v4, closing the loop v1–p2–v2–p4–v3–p3–v1, so propagation here is
    // iterative rather than a single pass.
    fg.addEdges(p4, vars);
    
    // Messages are allocated once; the sum-mode run gives marginals, and setMPE below re-runs
    // propagation in max mode.
    fg.allocateMessages();
    fg.beliefPropagation(false);
    
    int n=0;
    // The printed number n+1 follows the TreeSet's ordering of Variable, not creation order.
    for(Iterator it = fg.m_setVars.iterator(); it.hasNext(); n++)
    {   
      Variable v = (Variable) it.next();
          System.out.print("Variable " + (n+1) + " has marginal ");
          for (int j=0; j<v.m_nCard; j++)
        System.out.print(v.m_marginal[j]+" ");
          System.out.println();
    }
    
    fg.setMPE();
    n=0;
    for(Iterator it = fg.m_setVars.iterator(); it.hasNext(); n++)
    {   
      Variable v = (Variable) it.next();
          System.out.println("Variable " + (n+1) + " has MPE " + v.getInfValue());
    }
  }
}
