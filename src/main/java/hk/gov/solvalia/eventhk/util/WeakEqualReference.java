/*
 * Makes a weak reference whose equality and hash code follow its referent, so two references to
 * equal objects match each other in hash-based collections. Once the referent is cleared, identity
 * is all that remains.
 */
package hk.gov.solvalia.eventhk.util;

import java.lang.ref.WeakReference;

public class WeakEqualReference<T> extends WeakReference<T>{

	private static final String TAG = "WeakEqualReference";
	
	public WeakEqualReference(T referent) {
		super(referent);
	}
	
	@Override
	public boolean equals(Object o) {
		// WeakReference does not override equals, so this first check is reference identity.
		boolean result = super.equals(o);
		if (result == false) {
			if (o instanceof WeakEqualReference<?>) {
				Debug.log(TAG, "equals: " + this.get() + "/" + ((WeakEqualReference<?>)o).get());
				WeakEqualReference<T> ref = (WeakEqualReference<T>)o;
				T thisObj = this.get();				
				if (thisObj !=null) {
					result = thisObj.equals(ref.get());
				}
			}
			else {
				T thisObj = this.get();				
				// A plain object is compared only when it has exactly the referent's class.
				if (thisObj !=null && o != null && thisObj.getClass().equals(o.getClass())) {
					Debug.log(TAG, "equals: " + this.get().toString() + "/" + o.toString());
					result = thisObj.equals(o);
				}
			}
		}
			
		return result;
	}
	
	@Override
	public int hashCode() {
		Debug.log(TAG, "hashCode: " + (this.get() != null? this.get().toString(): "null"));
		T thisObj = this.get();
		if (thisObj != null) {
			return thisObj.hashCode();
		} else {
			// When the referent is cleared, this falls back to the identity hash.
			return super.hashCode();
		}
	}
}
