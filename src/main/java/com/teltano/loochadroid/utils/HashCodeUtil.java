package com.teltano.loochadroid.utils;

import java.lang.reflect.Array;

/**
 * Collected methods which allow easy implementation of <code>hashCode</code>.
 */
public final class HashCodeUtil {

  /**
   * Combines two <code>int</code> into a new <code>int</code> hash
   * value.
   *  
   * @param aSeed an <code>int</code> which is the previously 
   * calculated accumulated hash value.
   * @param aInt the <code>int</code> to be added to the hash value.
   */
  public static int combineHash( int aSeed, int aInt ) {
    // Multiply-then-add makes the result depend on order, so combining 1 then 2 gives
    // 37*(37*s+1)+2, unlike 2 then 1.
    return scaleHash( aSeed ) + aInt;
  }

  /**
   * Combines two <code>int</code> into a new <code>int</code> hash
   * value.
   *  
   * @param aSeed an <code>int</code> which is the previously 
   * calculated accumulated hash value.
   * @param aLong the <code>long</code> to be added to the hash value.
   */
  public static int combineHash( int aSeed, long aLong ) {
    // Folds the high 32 bits into the low 32 by XOR, the same folding Long.hashCode uses, so no
    // bits are simply dropped by the cast.
    return scaleHash( aSeed ) + (int)(aLong ^ (aLong >>> 32));
  }

  /**
   * Combines two <code>int</code> into a new <code>int</code> hash
   * value.
   *  
   * @param aSeed an <code>int</code> which is the previously 
   * calculated accumulated hash value.
   * @param aObject the object to be added to the hash value.
   */
  public static int combineHash( int aSeed, Object aObject ) {
    // A null still advances the seed by one scaling step, so null and a missing element hash
    // differently.
    if ( aObject == null ){
      aSeed = combineHash( aSeed, 0 );
    }
    else if ( ! isArray( aObject ) ){
      aSeed = combineHash( aSeed, aObject.hashCode() );
    }
    else {
      // Arrays are walked element by element via reflection so primitive and nested arrays hash by
      // content, not identity.
      int length = Array.getLength( aObject );
      for ( int idx = 0; idx < length; ++idx ) {
        Object item = Array.get( aObject, idx );
        //recursive call!
        aSeed = combineHash( aSeed, item );
      }
    }
    return aSeed;
  }
  
  private static int scaleHash(int result) {
    // Overflow wraps silently; that is fine for a hash and keeps every result within int.
    return result * 37;
  }

  private static boolean isArray( Object aObject ) {
    return aObject.getClass().isArray();
  }
}
