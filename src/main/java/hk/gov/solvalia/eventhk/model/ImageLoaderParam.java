package hk.gov.solvalia.eventhk.model;

/**
 * Parameters for loading an image.
 */
public class ImageLoaderParam {

	/**
	 * URL of the image to be loaded.
	 */
	public String   url;
	
	/**
	 * Cache key for the image loaded; two params are equal
	 * when their cache keys are equal.
	 */
	public String   cacheKey;
	
	
	@Override
	public String toString() {
		return "ImageLoaderParam: " + url;
	}
	
	/**
	 * Equality depends on cacheKey alone and ignores url. A null cacheKey equals only the same
	 * instance.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (other == null || !(other instanceof ImageLoaderParam)) return false;
		if (cacheKey != null && cacheKey.equals(((ImageLoaderParam) other).cacheKey)) return true;
		return false;
	}

	/**
	 * Follows equals: equal cache keys give equal hashes.
	 */
	@Override
	public int hashCode() {
		return cacheKey != null ? cacheKey.hashCode() : super.hashCode();
	}
}
