/*
 * Pairs a resolved activity with a mutable float weight so that entries can be ranked, and ties
 * equality, hashing and ordering to that weight alone.
 */
package com.mivorio.dev315366.app302322;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {
   final ActivityChooserModel owner;
   public final ResolveInfo resolveInfo;
   public float weight;

   public ResolveInfoWeight(ActivityChooserModel owner, ResolveInfo resolveInfo) {
      this.owner = owner;
      this.resolveInfo = resolveInfo;
   }

   /**
    * For non-negative weights the raw int bits rise with the value, so subtracting this entry's
    * bits from the other's puts heavier entries first; weights 2.0 against 1.0 give a negative
    * result.
    */
   public final int compareTo(Object other) {
      return Float.floatToIntBits(((ResolveInfoWeight)other).weight) - Float.floatToIntBits(this.weight);
   }

   public final boolean equals(Object obj) {
      boolean eq = true;
      if (this != obj) {
         if (obj == null) {
            eq = false;
         } else if (this.getClass() != obj.getClass()) {
            eq = false;
         } else {
            ResolveInfoWeight other = (ResolveInfoWeight)obj;
            // Only the weight is compared, so two different activities with equal weights are
            // equal.
            if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
               eq = false;
            }

            return eq;
         }
      }

      return eq;
   }

   public final int hashCode() {
      return 31 + Float.floatToIntBits(this.weight);
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append("resolveInfo:").append(this.resolveInfo.toString());
      // BigDecimal prints the float's exact binary value.
      builder.append("; weight:").append(new BigDecimal(this.weight));
      builder.append("]");
      return builder.toString();
   }
}
