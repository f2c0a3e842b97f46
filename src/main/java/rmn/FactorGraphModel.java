/*
 * Keeps a list of FactorGraph objects in insertion order and forwards message allocation,
 * deallocation, belief propagation and MPE to each in turn.
 */
package rmn;

import java.util.Vector;

public class FactorGraphModel 

{
  /**
   * Graphs are stored as added; adding the same graph twice makes every forwarded call run on it
   * twice.
   */
  Vector    m_vecFGraphs;

  public FactorGraphModel()

  { m_vecFGraphs = new Vector();
  }


  public int size() {  return m_vecFGraphs.size(); }
  
  /**
   * Index i follows insertion order; an out-of-range index throws from Vector.get.
   */
  public FactorGraph getFactorGraph(int i)
      {  return (FactorGraph) m_vecFGraphs.get(i); }
  

   ////////////////////////////////////////////
   // FactorGraphModel::addFactorGraph
   ////////////////////////////////////////////

   public void addFactorGraph(FactorGraph f)

   {    m_vecFGraphs.add(f);
   }

  ////////////////////////////////////////////
  // FactorGraphModel::allocateMessages
  ////////////////////////////////////////////

  public void allocateMessages()

  { 
    for(int i=0; i<m_vecFGraphs.size(); i++)
        {    ((FactorGraph) m_vecFGraphs.get(i)).allocateMessages();
        }
  }


  ////////////////////////////////////////////
  // FactorGraphModel::deallocateMessages
  ////////////////////////////////////////////

  public void deallocateMessages()

  { 
    for(int i=0; i<m_vecFGraphs.size(); i++)
        {    ((FactorGraph) m_vecFGraphs.get(i)).deallocateMessages();
        }
  }
  
  
  ////////////////////////////////////////////
  // FactorGraphModel::beliefPropagation
  ////////////////////////////////////////////

  public boolean beliefPropagation(boolean useMax)

  {   
    // Each graph's own return value is discarded, so this returns true regardless of convergence.
    for(int i=0; i<m_vecFGraphs.size(); i++)
        {    ((FactorGraph) m_vecFGraphs.get(i)).beliefPropagation(useMax);
        }
    return true;
  }
  

  ////////////////////////////////////////////
  // FactorGraphModel::setMPE
  ////////////////////////////////////////////

  public boolean setMPE()

  { for(int i=0; i<m_vecFGraphs.size(); i++)
        {    ((FactorGraph) m_vecFGraphs.get(i)).setMPE();
        }
    // True in every case; each graph runs its own max-mode propagation before its variables pick
    // values.
    return true;
  }
}
