/*
 * Contract for potential tables of any rank, so message code can scale, divide and marginalise a
 * table along one variable's axis without knowing its shape.
 */
package rmn;

import java.io.Serializable;

public interface Matrix extends Serializable

{
  ///////////////////////////////////////////////////////////////
  // Main functions
  ///////////////////////////////////////////////////////////////
 public int size(); // no. of dimensions of a matrix.
 public int[] getDimensions();
 public Matrix getCopy();
 public Matrix newMatrix();
 public void fill(double d);
 public void inc(int[] index);
 
 public void add_sub(Matrix newM, Matrix oldM);
 public void dotProduct(Matrix m2);
 /**
  * pos picks the axis the message runs along, and msg length must equal that dimension.
  */
 public void dotProduct(double[] msg, int pos);
 public void dotQuotient(double[] msg, int pos); 
 public double[] marginalize(int pos, boolean bMax);
 public String toString();
}
