/*
 * Static helpers for the in-place vector arithmetic of message passing: elementwise product and
 * quotient, copying, normalising to sum 1 and tolerance comparison. They also include a reflective
 * lookup of the sum or max combiner that Matrix2.marginalize invokes once per cell. A zero divisor
 * or a failed lookup ends the process through System.exit(1).
 */
package rmn;

import java.lang.reflect.Method;

class MathUtils 
{
  ///////////////////////////////////////////////////////////////
  // MathUtils::dotProduct
  ///////////////////////////////////////////////////////////////

  public static void dotProduct(double[] lhs, double[] rhs)
  {    assert lhs.length==rhs.length:rhs.length;
   // Results are written into lhs: [0.5, 0.2] times [0.4, 1.0] leaves lhs as [0.2, 0.2].
   for(int i=0; i<lhs.length; i++)
        {   lhs[i] = lhs[i] * rhs[i];
            assert !Double.isNaN(lhs[i]):rhs[i];
            assert !Double.isInfinite(lhs[i]):rhs[i];
        }
  }

  ///////////////////////////////////////////////////////////////
  // MathUtils::dotQuotient
  ///////////////////////////////////////////////////////////////

  public static void dotQuotient(double[] lhs, double[] rhs)
  {    assert lhs.length==rhs.length:rhs.length;
   // A zero divisor stops the JVM with status 1 at that entry, after earlier entries have already
   // been divided in place.
   for(int i=0; i<lhs.length; i++)
        {   if (rhs[i]==0)
        {  System.out.println("Quotient by zero!");
           System.exit(1);
        }
            assert !Double.isNaN(lhs[i]):lhs[i];
            assert !Double.isNaN(rhs[i]):rhs[i];
        lhs[i] /= rhs[i]; 
            assert !Double.isNaN(lhs[i]):rhs[i];
            assert !Double.isInfinite(lhs[i]):rhs[i];
        }
  }
  
  ///////////////////////////////////////////////////////////////
  // MathUtils::clone
  ///////////////////////////////////////////////////////////////

  public static double[] clone(double[] arg)
  {
    double[] ret = new double[arg.length];    
    System.arraycopy(arg,0,ret,0,arg.length);
    return ret;
  }

  ///////////////////////////////////////////////////////////////
  // MathUtils::normalize
  ///////////////////////////////////////////////////////////////

  public static void normalize(double[] v)

  {
    double sum = 0;
    for(int i=0; i<v.length; i++)
    {
            sum = sum + v[i];
    }
    // The printout runs even with assertions disabled, while the three asserts below stop the run
    // only when assertions are enabled.
    if ((Double.isNaN(sum)) || (Double.isInfinite(sum)) || (sum==0))
    {  
      for(int i=0; i<v.length; i++)
        System.out.println("v[" + i + "] = " + v[i]);
        }
    assert !Double.isNaN(sum);
    assert !Double.isInfinite(sum);
    assert sum!=0;
    for(int i=0; i<v.length; i++)
    {
        // Example: [1, 3] sums to 4 and becomes [0.25, 0.75].
        v[i] = v[i] / sum;
      assert !Double.isNaN(v[i]);
      assert !Double.isInfinite(v[i]);
    }
  }

  ///////////////////////////////////////////////////////////////
  // MathUtils::approxeq
  ///////////////////////////////////////////////////////////////

  public static boolean approxeq(double[] lhs, double[] rhs, double tolerance)

  {
    assert lhs.length==rhs.length:rhs.length;
    // Arrays match when every pair differs by at most tolerance: with 1e-3, [0.5, 0.5] and
    // [0.5004, 0.4996] match, and two empty arrays always match.
    for(int i=0; i<lhs.length; i++)
    {
      double diff = Math.abs(lhs[i]-rhs[i]);
      if (diff > tolerance) return false;
    }
    return true;
  }
    

  ///////////////////////////////////////////////////////////////
  // MathUtils::getSumOrMax
  ///////////////////////////////////////////////////////////////

  public static Method getSumOrMax(boolean bMax)
  { Class c;
  Method functor=null;
   try { c = Class.forName("rmn.MathUtils");
             // sum is looked up first and replaced by max when bMax is true; both are static, so
             // callers invoke the result with a null target.
             functor = c.getMethod("sum",new Class[] { Double.TYPE, Double.TYPE });
             if (bMax)
             functor = c.getMethod("max",new Class[] { Double.TYPE, Double.TYPE });
      } catch(Exception e)
        { System.err.println(e);
          System.exit(1);
        }
  return functor;
  }

  ///////////////////////////////////////////////////////////////
  // MathUtils::sum
  ///////////////////////////////////////////////////////////////

  public static double sum(double i1, double i2)
  { double ret = i1+i2;
    assert !Double.isNaN(ret):i1;
    assert !Double.isInfinite(ret):i1;
    // With assertions enabled, a NaN or infinite sum fails above, reporting i1.
    return (i1 + i2);
  }

  ///////////////////////////////////////////////////////////////
  // MathUtils::max
  ///////////////////////////////////////////////////////////////

  public static double max(double i1, double i2)
  {  if (i1 > i2) return i1;
     else
             return i2;
  }
}
