/*
 * Matrix over a single double array, used for one-variable tables. Every axis-based operation
 * reduces to elementwise work on that array, with pos allowed only as 0. marginalize returns a
 * copy, since there is no other axis to sum or maximise out.
 */
package rmn;

import java.util.Arrays;

public class Matrix1 implements Matrix

{
  ///////////////////////////////////////////////////////////////
  // Public members
  ///////////////////////////////////////////////////////////////

  public double[] m_matrix;

  ///////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////

  public Matrix1()

  { }

  /**
   * Entries start at 0.0, the Java default.
   */
  public Matrix1(int len)
  {  m_matrix = new double[len]; 
  }
  
  /**
   * The given array is wrapped without copying, so later edits through either reference affect
   * both.
   */
  public Matrix1(double[] m)
  {  m_matrix = m; 
  }  


  /**
   * Deep copy: the new array is independent of m1's.
   */
  public Matrix1(Matrix1 m1)
  {   m_matrix = new double[m1.m_matrix.length]; 
      
      System.arraycopy
      (m1.m_matrix,0,m_matrix,0,m1.m_matrix.length);
  }

  ///////////////////////////////////////////////////////////////
  // Matrix1::getCopy
  ///////////////////////////////////////////////////////////////
 public Matrix getCopy()
 {
  return new Matrix1(this);
 }

 /**
  * Same length as this, every entry 0.0.
  */
 public Matrix newMatrix()
 {  return new Matrix1(m_matrix.length);
 }

 public void fill(double d)

 {  Arrays.fill(m_matrix,d);
 }

  /////////////////////////////////////////////////////////
  // Matrix1::size
  /////////////////////////////////////////////////////////
 public int size()
 {
  return 1;
 }

  /////////////////////////////////////////////////////////
  // Matrix1::getDimensions
  /////////////////////////////////////////////////////////
 public int[] getDimensions()
 { int[] l = new int[size()];
   l[0] = m_matrix.length;
   return l;
 }

  ///////////////////////////////////////////////////
  // Matrix1::inc
  ///////////////////////////////////////////////////
 public void inc(int[] location) 
 {  assert location.length==size():location.length;
    // One count is added at index location[0]; an index outside the array throws.
    m_matrix[location[0]] += 1;
 }

  //////////////////////////////////////////////////////////////////
  //
  // add_sub()
  //     scales this by exp((newMessage - oldMessage) / 50)
  //
  //////////////////////////////////////////////////////////////////
 public void add_sub(Matrix newMessage, Matrix oldMessage)
 {  Matrix1 nM = (Matrix1) newMessage;  
        Matrix1 oM = (Matrix1) oldMessage;
    
    assert nM.m_matrix.length==m_matrix.length:nM.m_matrix.length;
    assert oM.m_matrix.length==m_matrix.length:oM.m_matrix.length;
    
    // Each entry is multiplied by exp((new - old) / 50): a difference of 50 scales by e (about
    // 2.718), equal entries leave it unchanged, and -50 scales by about 0.368. Both arguments must
    // be Matrix1 of this length, or the casts fail.
    for (int i=0; i < m_matrix.length; i++) 
    {  double d = (nM.m_matrix[i] - oM.m_matrix[i])/50.0;
       
      m_matrix[i] = m_matrix[i] * Math.exp(d);
      assert !Double.isNaN(m_matrix[i]):d;
      assert !Double.isInfinite(m_matrix[i]):d;
    }
 }


  //////////////////////////////////////////////////////////////////
  //
  // Matrix1::dotProduct()
  //
  //////////////////////////////////////////////////////////////////
 public void dotProduct(Matrix m) 
 {  Matrix1 m2 = (Matrix1) m;
     
    assert m2.m_matrix.length==m_matrix.length:m2.m_matrix.length;
    for (int i=0; i<m_matrix.length; i++)
    {   m_matrix[i] = m_matrix[i] * m2.m_matrix[i];
        assert !Double.isNaN(m_matrix[i]);
        assert !Double.isInfinite(m_matrix[i]);
    }
 }

 ///////////////////////////////////////////////////
 // Matrix1::dotProduct
 ///////////////////////////////////////////////////
 public void dotProduct(double[] msg, int pos)
 {
   // With one axis, pos must be 0 and the message is applied entry by entry.
   assert pos < size() : pos;
   assert msg.length==m_matrix.length:msg.length;
   for (int i = 0; i < m_matrix.length; i++) 
   {  m_matrix[i] = m_matrix[i] * msg[i];
      assert !Double.isNaN(m_matrix[i]);
      assert !Double.isInfinite(m_matrix[i]);
   }
 }
 
 ///////////////////////////////////////////////////
 // Matrix1::dotQuotient
 ///////////////////////////////////////////////////
 public void dotQuotient(double[] msg,int pos)
 {
      assert pos < size():pos;
      assert msg.length==m_matrix.length:msg.length;
      for (int i=0; i<m_matrix.length; i++) 
      { m_matrix[i] = m_matrix[i] / msg[i];
        assert msg[i]!=0;
      }
 }
 
 ///////////////////////////////////////////////////
 // Matrix1::marginalize
 ///////////////////////////////////////////////////

 public double[] marginalize(int pos, boolean bMax)
 {
    
    assert pos < size():pos;
    // The copy is returned whatever bMax is, since a one-axis table has nothing to combine.
    double[] res = new double[m_matrix.length];      
      System.arraycopy(m_matrix, 0, res, 0, m_matrix.length);
      return res;
 }

  ///////////////////////////////////////////////////
  // Matrix1::toString
  ///////////////////////////////////////////////////
 public String toString() 
    { String s = new String();
    // Entries are joined by single spaces, with a trailing space after the last.
    for (int i=0;i<m_matrix.length; i++) 
        {    s = s + String.valueOf(m_matrix[i]) + " ";}
    
    return (s);
    }
}
