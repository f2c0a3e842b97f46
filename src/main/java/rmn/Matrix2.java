/*
 * Matrix over a two-dimensional double array, used for tables over two variables, with axis 0 as
 * rows and axis 1 as columns. Scaling and division by a message use place[pos] to pick, for each
 * cell, that message's row or column entry. marginalize walks every cell and folds it into the
 * result slot for its row or column with sum or max, found by reflection through MathUtils.
 * Dimensions come from the row count and the length of row 0, so rows are expected to share a
 * length.
 */
package rmn;

import java.lang.reflect.Method;
import java.util.Arrays;

public class Matrix2 implements Matrix

{
  ///////////////////////////////////////////////////////////////
  // Public members
  ///////////////////////////////////////////////////////////////

  public double[][] m_matrix;

  ///////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////

  public Matrix2()
 
  { }

  public Matrix2(int row, int col) 
  {  m_matrix = new double[row][col];  }
  
  /**
   * The given array is kept itself, not copied.
   */
  public Matrix2(double[][] m) 
  {  m_matrix = m;  }

  /**
   * Copying row by row keeps ragged row lengths and shares no row with m1.
   */
  public Matrix2(Matrix2 m1)
  {   m_matrix = new double[m1.m_matrix.length][];      
      for (int i=0; i<m_matrix.length; i++)
      {  m_matrix[i] = 
        new double[m1.m_matrix[i].length]; 
        
         System.arraycopy
         (m1.m_matrix[i],0,m_matrix[i],0,m1.m_matrix[i].length);
      }
  }
      
  ///////////////////////////////////////////////////////////////
  // Matrix2::getCopy
  ///////////////////////////////////////////////////////////////
 public Matrix getCopy()
 {
  return new Matrix2(this);
 }

 public Matrix newMatrix()
 {  Matrix2 ret = new Matrix2();
    // Same row count and row lengths as this, all entries 0.0.
    ret.m_matrix = new double[m_matrix.length][];
    for (int i=0; i<m_matrix.length; i++)
    {  ret.m_matrix[i] = new double[m_matrix[i].length];
    }
    return ret; 
 }

 public void fill(double d)

  {  for (int i=0; i<m_matrix.length; i++)
     {  Arrays.fill(m_matrix[i],d);
     }
 }

   /////////////////////////////////////////////////////////
   // Matrix2::size
   /////////////////////////////////////////////////////////
 public int size()
 {
    return 2;
 }

    /////////////////////////////////////////////////////////
    // Matrix2::getDimensions
    /////////////////////////////////////////////////////////
 public int[] getDimensions()
 { int[] l = new int[size()];
       l[0] = m_matrix.length;
       // Column count is read from row 0, so a matrix with no rows throws here.
       l[1] = m_matrix[0].length;
       return l;
 }

   ///////////////////////////////////////////////////
   // Matrix2::inc
   ///////////////////////////////////////////////////
 public void inc(int[] location) 
 {  assert location.length==size():location.length;
        // One count is added at row location[0], column location[1].
        m_matrix[location[0]][location[1]] += 1;
 }

  //////////////////////////////////////////////////////////////////
  //
  // Matrix2::add_sub()
  //     scales this by exp((nM - oM) / 50)
  //
  //////////////////////////////////////////////////////////////////
 public void add_sub(Matrix nM1, Matrix oM1)
 {
   Matrix2 nM = (Matrix2) nM1;
   Matrix2 oM = (Matrix2) oM1; 
 
   // Bounds come from this matrix, so nM and oM must be at least as large. Each cell is scaled by
   // exp((new - old) / 50), so a difference of 25 multiplies it by about 1.649.
   int[] dim = getDimensions();
   for (int i=0; i < dim[0]; i++) 
   {
    for (int j=0; j < dim[1]; j++) 
    {  
       double d = (nM.m_matrix[i][j] - oM.m_matrix[i][j])/50.0;
       
       m_matrix[i][j] = m_matrix[i][j] * Math.exp(d);
       assert !Double.isNaN(m_matrix[i][j]):d;
       assert !Double.isInfinite(m_matrix[i][j]):d;
    }
   }
 }

 ///////////////////////////////////////////////////
 // Matrix2::dotProduct
 ///////////////////////////////////////////////////
 public void dotProduct(Matrix m1) 
 {  Matrix2 m = (Matrix2) m1;
 
    int[] dim1 = getDimensions();
    int[] dimm = m.getDimensions();
    // Both tables must have the same shape, checked only with assertions on.
    for (int i=0; i<dim1.length; i++)
    {   assert dimm[i] == dim1[i]:dimm[i];
    }

    for (int i=0; i<dim1[0]; i++) 
    {   for (int j=0; j<dim1[1]; j++)
    {  m_matrix[i][j] = m_matrix[i][j] * m.m_matrix[i][j];
       assert !Double.isNaN(m_matrix[i][j]):m.m_matrix[i][j];
       assert !Double.isInfinite(m_matrix[i][j]):m.m_matrix[i][j];
    }}
 }

 ///////////////////////////////////////////////////
 // Matrix2::dotProduct
 ///////////////////////////////////////////////////
 public void dotProduct(double[] msg, int pos)
 {
    assert pos < size():pos;
    int[] dim1 = getDimensions();
        assert msg.length == dim1[pos]:msg.length;
    
    int[] place = new int[2];
    place[0] =0;
    while (place[0] < dim1[0])
    {
     place[1] = 0; 
     while (place[1] < dim1[1]) 
     {  
       // place holds the current row and column, so msg[place[pos]] picks the row's factor when
       // pos is 0 and the column's when pos is 1. With pos 1 and msg [2, 3], column 0 is doubled
       // and column 1 tripled.
       m_matrix[place[0]][place[1]] = 
            m_matrix[place[0]][place[1]] * msg[place[pos]];
        assert !Double.isNaN(m_matrix[place[0]][place[1]]);
        assert !Double.isInfinite(m_matrix[place[0]][place[1]]);

        place[1]++;       
     }
         
         place[0]++;
     }
 }

 ///////////////////////////////////////////////////
 // Matrix2::dotQuotient
 ///////////////////////////////////////////////////
 public void dotQuotient(double[] msg, int pos)
 {
    assert pos < size():pos;
    int[] dim1 = getDimensions();
        assert msg.length == dim1[pos]:msg.length;
    
    int[] place = new int[2];
      place[0] =0;
    while (place[0] < dim1[0])
    {
     place[1] = 0; 
     while (place[1] < dim1[1]) 
     {  
        // Same cell walk as dotProduct, dividing by the row or column factor instead.
        m_matrix[place[0]][place[1]] = 
            m_matrix[place[0]][place[1]] / msg[place[pos]];
        assert msg[place[pos]]!=0;
        assert !Double.isNaN(m_matrix[place[0]][place[1]]);
        assert !Double.isInfinite(m_matrix[place[0]][place[1]]);
        
        place[1]++;       
     }
         
         place[0]++;
     }
 }

 ///////////////////////////////////////////////////
 // Matrix2::marginalize
 ///////////////////////////////////////////////////
 public double[] marginalize(int pos, boolean bMax)

 {
    assert pos < size():pos;

        // Looked up once per call, after which every cell pays a reflective invoke with boxed
        // Double arguments.
        Method f=MathUtils.getSumOrMax(bMax);
    int[] dim = getDimensions();
    
    // One slot per value of the kept axis, each starting at 0, so in max mode a slot never ends
    // below 0.
    double[] ret = new double[dim[pos]];
        Arrays.fill(ret,0);
    try {

    // Compute each entry.
    int[] place = new int[2];
        place[0] =0;  // row
    while (place[0]<dim[0])
    {
      place[1] = 0; //col
      while (place[1] < dim[1]) 
      {  Object obj[] = new Object[2];
         obj[0] = new Double(ret[place[pos]]);
         obj[1] = new Double(m_matrix[place[0]][place[1]]);
         // Cell (i, j) folds into slot i when pos is 0 and slot j when pos is 1: for [[1, 2], [3,
         // 4]], pos 0 with sum gives [3, 7], pos 1 gives [4, 6], and pos 0 with max gives [2, 4].
         ret[place[pos]] = (Double) f.invoke(null,obj);
         assert !Double.isNaN(ret[place[pos]]);
         assert !Double.isInfinite(ret[place[pos]]);
         place[1]++;       
      }
         
         place[0]++;
    }
    } catch(Exception e)
    { System.err.println(e);
      // Any reflective failure prints the exception and ends the process with status 1.
      System.exit(1);
    }
    return ret;
 }

  ///////////////////////////////////////////////////
  // Matrix2::toString
  ///////////////////////////////////////////////////
 public String toString()
    { String s = new String();
    // Each row becomes one line of space-separated values.
    for (int i=0;i<m_matrix.length; i++) 
    {  for (int j=0;j<m_matrix[i].length; j++)
        {    s = s + String.valueOf(m_matrix[i][j]) + " ";}
            s = s + "\n";
    }
    return (s);
    }
}
