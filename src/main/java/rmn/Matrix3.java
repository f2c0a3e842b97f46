package rmn;

import java.lang.reflect.Method;
import java.util.Arrays;

/** 3-dimensional matrix.
 * Matrix are implemented as Java arrays.
 */
public class Matrix3 implements Matrix {
    /** The matrix representing the potential function */
    public double[][][] m_matrix;

  /** Empty constructor. */
  public Matrix3(){};

  /** Allocate a n0 x n1 x n2 matrix. */
  public Matrix3(int n0, int n1, int n2) {
    // Java zero-fills new arrays, so every cell starts at 0.0 and all rows have the same lengths.
    m_matrix = new double[n0][n1][n2];
  };

  /** Bind to an already existing matrix. */
  public Matrix3(double[][][] matrix) {
    // Keeps the caller's array reference without copying it, so writes through either side are
    // seen by both.
    m_matrix = matrix;
  };

  /** Allocate and fill from another Matrix3 */
  public Matrix3(Matrix3 mat){
    // Deep copy: each innermost row is allocated at the source row's own length, so even uneven
    // rows are copied in full.
    m_matrix = new double[mat.m_matrix.length][][];
    for(int i=0; i<m_matrix.length; i++) {
      m_matrix[i] = new double[mat.m_matrix[i].length][];
      for(int j=0; j<m_matrix[i].length; j++) {
    m_matrix[i][j] = new double[mat.m_matrix[i][j].length];
    System.arraycopy(mat.m_matrix[i][j],0,m_matrix[i][j],0,m_matrix[i][j].length);
      }
    }
  }

  /** Allocate anew and copy contents. */
  public Matrix getCopy() {
    return new Matrix3(this);
  }

  /** Allocate a new matrix with the same dimensions. */
  public Matrix newMatrix() {
    Matrix3 ret = new Matrix3();
    // Same shape as this matrix, but every cell is 0.0 because new Java arrays are zero-filled.
    ret.m_matrix = new double[m_matrix.length][][];
    for(int i=0; i<m_matrix.length; i++) {
      ret.m_matrix[i] = new double[m_matrix[i].length][];
      for(int j=0; j<m_matrix[i].length; j++) {
    ret.m_matrix[i][j] = new double[m_matrix[i][j].length];
      }
    }
    return ret;
  }

  /** Fill with a given value. */
  public void fill(double value) {
    for(int i=0; i<m_matrix.length; i++) {
      for(int j=0; j<m_matrix[i].length; j++) {
    Arrays.fill(m_matrix[i][j],value);
      }
    }
  }


  /** Dimension of the matrix. */
  public int size() { return 3; };

  /** Returns the dimensions of the matrix. */
  public int[] getDimensions() {
    int[] ret = new int[size()];
    ret[0] = m_matrix.length;
    // Only the first row of each level is measured, so the matrix is assumed rectangular. An empty
    // first dimension makes this throw.
    ret[1] = m_matrix[0].length;
    ret[2] = m_matrix[0][0].length;
    return ret;
  }

  /** Increment the appropriate cell. */
  public void inc(int[] indexes) {
    assert(indexes.length==size()) : indexes.length;
    m_matrix[indexes[0]][indexes[1]][indexes[2]]++;
  }

  /** this *= exp((mat1 - mat2)/50). */
  public void add_sub(Matrix mat1, Matrix mat2) {
    // Both arguments must be Matrix3, otherwise the cast throws ClassCastException.
    Matrix3 m1 = (Matrix3)mat1;
    Matrix3 m2 = (Matrix3)mat2;
    int[] dims = getDimensions();
    for(int i=0; i<dims[0]; i++) {
      for(int j=0; j<dims[1]; j++) {
    for(int k=0; k<dims[2]; k++) {
      // Example: true count 100 and inferred count 50 give d = 1, so the cell is multiplied by e
      // (about 2.718). Equal counts leave the cell unchanged.
      double d = (m1.m_matrix[i][j][k] - m2.m_matrix[i][j][k])/50;
      m_matrix[i][j][k] *= Math.exp(d);
    }
      }
    }
  };

  /** Multiply element by element with another matrix of the same size. */
  public void dotProduct(Matrix mat) {
    Matrix3 mat3 = (Matrix3)mat;
    int[] mainDims = getDimensions();
    int[] otherDims = mat3.getDimensions();
    for(int i=0; i<mainDims.length; i++) {
      // The shape check runs only when assertions are enabled.
      assert(otherDims[i] == mainDims[i]) : otherDims[i];
    }
    for(int i=0; i<mainDims[0]; i++) {
      for(int j=0; j<mainDims[1]; j++) {
    for(int k=0; k<mainDims[2]; k++) {
      m_matrix[i][j][k] *= mat3.m_matrix[i][j][k];
    }
      }
    }
  }

  /** Multiply this matrix by a vector along given dimension. */
  public void dotProduct(double[] vec, int dimension) {
    assert(dimension<size()) : dimension;
    int[] dims = getDimensions();
    assert(vec.length==dims[dimension]) : vec.length;
    // Cell (i,j,k) is scaled by the entry of vec at that cell's index along the chosen axis.
    // Example: with dimension 1, cell (2,0,3) is multiplied by vec[0].
    int[] pos = {0,0,0};
    for(pos[0]=0; pos[0]<dims[0]; pos[0]++) {
      for(pos[1]=0; pos[1]<dims[1]; pos[1]++) {
    for(pos[2]=0; pos[2]<dims[2]; pos[2]++) {
      m_matrix[pos[0]][pos[1]][pos[2]] *= vec[pos[dimension]];
    }
      }
    }
  }

  /** Divide this matrix by a vector along given dimension. */
  public void dotQuotient(double[] vec, int dimension) {
    assert(dimension<size()) : dimension;
    int[] dims = getDimensions();
    assert(vec.length==dims[dimension]) : vec.length;
    int[] pos = {0,0,0};
    for(pos[0]=0; pos[0]<dims[0]; pos[0]++) {
      for(pos[1]=0; pos[1]<dims[1]; pos[1]++) {
    for(pos[2]=0; pos[2]<dims[2]; pos[2]++) {
      // A zero entry in vec gives Infinity, or NaN for 0/0, by IEEE rules. No exception is thrown.
      m_matrix[pos[0]][pos[1]][pos[2]] /= vec[pos[dimension]];
    }
      }
    }
  }


  /** Sum or maximize along dimension. */
  public double[] marginalize(int dimension, boolean max) {
    assert(dimension<size()) : dimension;
    Method aggr = MathUtils.getSumOrMax(max);
    int[] dims = getDimensions();
    double[] ret = new double[dims[dimension]];
    // The running value starts at 0 for both sum and max.
    Arrays.fill(ret,0);
    try{
      int[] pos = {0,0,0};
      for(pos[0]=0; pos[0]<dims[0]; pos[0]++) {
    for(pos[1]=0; pos[1]<dims[1]; pos[1]++) {
      for(pos[2]=0; pos[2]<dims[2]; pos[2]++) {
        Object[] margs = {new Double(ret[pos[dimension]]),
              new Double(m_matrix[pos[0]][pos[1]][pos[2]])};
        // The aggregate is called as a static method with two Double arguments, the running value
        // first, and must return a Double.
        ret[pos[dimension]] = ((Double)aggr.invoke(null,margs)).doubleValue();
      }
    }
      }
    } catch(Exception e) {
      System.err.println(e);
      // Any reflection failure ends the whole JVM with status 1.
      System.exit(1);
    }
    return ret;
  }

  /** Dumps the matrix into a String. */
  public String toString() {
    String ret = new String();
    for(int i=0; i<m_matrix.length; i++) {
      for(int j=0; j<m_matrix[i].length; j++) {
    for(int k=0; k<m_matrix[i][j].length; k++) {
      // Cells are separated by spaces. Each (i,j) row ends with a newline, and a blank line
      // follows each i slice.
      ret += m_matrix[i][j][k]+" ";
    }
    ret += "\n";
      }
      ret += "\n";
    }
    return ret;
  }

}
